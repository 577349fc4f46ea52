/*
 * Small static helpers; the private constructor keeps the class from being instantiated.
 */
package util;

/**
 * String helpers.
 */
public final class StringUtils {
    private StringUtils() {
    }

    /**
     * Returns prefix followed by the text of value, e.g. ("x", "Received: ") gives "Received: x".
     */
    public static String concat(Object value, String prefix) {
        return prefix + value;
    }
}
