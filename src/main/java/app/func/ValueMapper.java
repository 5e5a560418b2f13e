/*
 * Single-method function converting a value of one type into another; lambda-friendly.
 */
package app.func;

@FunctionalInterface
public interface ValueMapper<T, R> {
    R apply(T value);
}
