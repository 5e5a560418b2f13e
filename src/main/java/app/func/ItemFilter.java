/*
 * Single-method predicate deciding whether an item passes; usable as a lambda.
 */
package app.func;

@FunctionalInterface
public interface ItemFilter<T> {
    boolean test(T item);
}
