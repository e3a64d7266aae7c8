package com.torrerio.services.components;

/**
 * Raised when a map operation of the Map component or one of its providers fails.
 */
public class MapException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Unchecked; unlike ImageException and PlotException, it has no constructor that takes only a
     * cause.
     */
    public MapException(String message) {
        super(message);
    }

    public MapException(String message, Throwable cause) {
        super(message, cause);
    }
}
