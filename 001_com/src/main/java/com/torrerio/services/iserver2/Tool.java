package com.torrerio.services.iserver2;

/**
 * Number parsing of the request parameters of the older JavaScript client API's handlers
 * ({@code handler.CommonHandler}, {@code handler.MapHandler}): the text is trimmed and parsed; a
 * text that is not a number throws {@link NumberFormatException}.
 */
public final class Tool {

    private Tool() {
    }

    public static int parseInt(String text) {
        // Surrounding whitespace is removed first; a null text throws NullPointerException.
        return Integer.parseInt(text.trim());
    }

    public static double parseDouble(String text) {
        return Double.parseDouble(text.trim());
    }
}
