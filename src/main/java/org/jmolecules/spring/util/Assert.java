/*
 * Argument checks for the public API: each method tests one condition and throws
 * IllegalArgumentException carrying the caller's message unchanged.
 */
package org.jmolecules.spring.util;

import org.jspecify.annotations.Nullable;

/**
 * Argument checks that throw an {@link IllegalArgumentException} with the given message on failure.
 */
public final class Assert {

	private Assert() {}

	/**
	 * Asserts that the given object is not {@literal null}.
	 */
	public static void notNull(@Nullable Object object, String message) {

		if (object == null) {
			throw new IllegalArgumentException(message);
		}
	}

	/**
	 * Asserts that the given array is neither {@literal null} nor empty.
	 */
	public static void notEmpty(@Nullable Object @Nullable [] array, String message) {

		// An empty varargs call arrives as a zero-length array and fails here.
		if (array == null || array.length == 0) {
			throw new IllegalArgumentException(message);
		}
	}

	/**
	 * Asserts that the given {@link String} is not {@literal null} and contains a non-whitespace character.
	 */
	public static void hasText(@Nullable String text, String message) {

		// isBlank also rejects the empty string and one of only spaces, such as " ".
		if (text == null || text.isBlank()) {
			throw new IllegalArgumentException(message);
		}
	}
}
