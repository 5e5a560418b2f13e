/*
 * Holds two final references and derives equality, hashing and text from the element values alone;
 * either element may be null.
 */
package app.common;

import java.util.Objects;

/**
 * Immutable pair of two values.
 */
public class Pair<F, S> {

	/**
	 * Stores references to first object.
	 */
	public final F first;

	/**
	 * Stores references to second object.
	 */
	public final S second;

	/**
	 * Creates pair with specified elements.
	 */
	public Pair(F first, S second) {
		this.first = first;
		this.second = second;
	}

	/**
	 * Compares this pair with another object and returns true, if another object is instance of
	 * same class (also true if argument is instance of subclass) and pair first and second
	 * elements are equal.
	 */
	@Override
	public boolean equals(Object o) {
		// A raw instanceof check, so element types are not compared. Only the element values
		// decide equality.
		if (o instanceof Pair) {
			Pair other = (Pair) o;
			// Objects.equals treats two nulls as equal, so Pair(null, null) equals any other
			// Pair(null, null).
			return Objects.equals(other.first, this.first)
					&& Objects.equals(other.second, this.second);
		}
		return false;
	}

	/**
	 * Computes hash code from the elements.
	 *
	 * @return hash code value.
	 */
	@Override
	public int hashCode() {
		// XOR of the two element hashes, with null counting as 0. Pair(a, b) and Pair(b, a)
		// therefore collide, and any pair whose two elements are equal hashes to 0.
		return (first == null ? 0 : first.hashCode()) ^ (second == null ? 0 : second.hashCode());
	}

	/**
	 * Returns the string representation of the pair.
	 */
	@Override
	public String toString() {
		// Elements print with one space between them, so Pair("a", null) prints Pair{a null}.
		return new StringBuilder("Pair{").append(first).append(" ").append(second).append("}").toString();
	}

}
