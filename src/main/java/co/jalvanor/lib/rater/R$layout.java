/*
 * Empty final class; no members of any kind are declared here.
 */
package co.jalvanor.lib.rater;

public final class R$layout {
}
