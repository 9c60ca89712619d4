package com.calravel.commons.lang;

import java.util.Collection;

public final class LangUtils {

    private LangUtils() {
    }

    /**
     * Null counts as empty; whitespace does not.
     */
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    /**
     * Null and empty collections both give false.
     */
    public static boolean isNotEmpty(Collection<?> c) {
        return c != null && !c.isEmpty();
    }

    /** Argument check: throws IllegalArgumentException with {@code message} when false. */
    public static void require(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    /** State check: throws AssertionError with {@code message} when false. */
    public static void assertion(boolean condition, String message) {
        // AssertionError is an Error, so catch (Exception) blocks do not catch it.
        if (!condition) {
            throw new AssertionError(message);
        }
    }
}
