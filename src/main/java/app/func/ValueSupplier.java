/*
 * Single-method source that yields a value each time it is called.
 */
package app.func;

@FunctionalInterface
public interface ValueSupplier<T> {
    T get();
}
