package com.torrerio.services.util;

/**
 * An exception for XML serialize errors.
 */
public class XMLSerializeException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    /**
     * Constructs an exception.
     */
    public XMLSerializeException() {
        super();
    }

    /**
     * Constructs an exception.
     *
     * @param throwable the cause of the exception.
     */
    public XMLSerializeException(Throwable throwable) {
        // XMLRecord wraps a Writer's IOException in this unchecked exception; the original is
        // available from getCause().
        super(throwable);
    }

    /**
     * Constructs an exception.
     *
     * @param msg the detail message.
     */
    public XMLSerializeException(String msg) {
        super(msg);
    }

}
