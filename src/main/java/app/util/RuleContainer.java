package app.util;

/**
 * Marks a group of rules of one type.
 */
public interface RuleContainer {
}
