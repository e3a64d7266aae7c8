package com.torrerio.services.wms;

/**
 * A failure while the WMS servlet sets itself up (its XML encoders); the servlet keeps the message
 * and reports it on each request instead of stopping.
 */
public class InitException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * message is the text each later request reports.
     */
    public InitException(String message) {
        super(message);
    }

    public InitException(String message, Throwable cause) {
        super(message, cause);
    }
}
