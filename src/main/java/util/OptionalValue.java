/*
 * Wraps a value that may be null; isPresent is a plain null check on the public field.
 */
package util;

/**
 * A value that may be absent, for streams that cannot carry null.
 */
public final class OptionalValue<T> {
    public final T value;

    public OptionalValue(T value) {
        this.value = value;
    }

    public boolean isPresent() {
        return value != null;
    }
}
