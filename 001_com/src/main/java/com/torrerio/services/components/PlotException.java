package com.torrerio.services.components;

/**
 * Raised when a plotting operation of its component or provider fails.
 */
public class PlotException extends RuntimeException {

    /**
     * Unchecked, so methods throwing it need not declare it and callers need not catch it.
     */
    private static final long serialVersionUID = 1L;

    public PlotException(String message) {
        super(message);
    }

    public PlotException(Throwable cause) {
        super(cause);
    }

    public PlotException(String message, Throwable cause) {
        super(message, cause);
    }
}
