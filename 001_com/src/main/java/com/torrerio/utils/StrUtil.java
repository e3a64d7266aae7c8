package com.torrerio.utils;

/**
 * String helpers.
 */
public class StrUtil {

    private StrUtil() {
    }

    /**
     * Whether both are null or hold the same characters, case ignored when asked.
     */
    public static boolean equals(CharSequence first, CharSequence second, boolean ignoreCase) {
        if (first == null || second == null) {
            // null equals only null.
            return first == second;
        }
        if (ignoreCase) {
            return first.toString().equalsIgnoreCase(second.toString());
        }
        // contentEquals compares with any CharSequence, e.g. a StringBuilder "ab" equals the
        // String "ab".
        return first.toString().contentEquals(second);
    }
}
