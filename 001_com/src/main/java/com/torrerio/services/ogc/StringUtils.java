package com.torrerio.services.ogc;

/**
 * String helpers of the OGC filter readers and parsers.
 */
public final class StringUtils {
    private StringUtils() {
    }

    /**
     * The given text as a regular expression that matches exactly that text, for a request path
     * placed inside a larger pattern: each regular expression character gets a backslash before it,
     * so a path without such characters comes back unchanged (callers also look it up as text).
     */
    public static String regParaValidate(String text) {
        // E.g. "a.b" becomes "a\.b"; in the replacement, the doubled backslash gives one literal
        // backslash before the captured character.
        return text.replaceAll("([\\\\.\\[\\]{}()*+?^$|])", "\\\\$1");
    }

    /**
     * Replaces, in place, each occurrence of pattern by replacement, except where escapeChar
     * stands before it: such an escaped occurrence is kept as the plain pattern and loses its
     * escape character. Used to turn the wild card and single character of a PropertyIsLike into
     * the SQL % and _. Nothing changes when pattern is null or empty.
     */
    public static void replace(StringBuffer buffer, String pattern, String replacement, String escapeChar) {
        if (buffer == null || pattern == null || pattern.isEmpty()) {
            return;
        }
        boolean escaping = escapeChar != null && !escapeChar.isEmpty();
        String text = buffer.toString();
        StringBuilder result = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            // The escaped form is checked first. E.g. with escape "!", pattern "*" and replacement
            // "%", "a!*b*" becomes "a*b%".
            if (escaping && text.startsWith(escapeChar, i) && text.startsWith(pattern, i + escapeChar.length())) {
                result.append(pattern);
                i += escapeChar.length() + pattern.length();
            } else if (text.startsWith(pattern, i)) {
                result.append(replacement);
                i += pattern.length();
            } else {
                result.append(text.charAt(i));
                i++;
            }
        }
        // The result replaces the buffer's content, so the caller's own buffer holds it.
        buffer.setLength(0);
        buffer.append(result);
    }
}
