package com.torrerio.services.providers;

/**
 * Unchecked exception for failures while opening a map, so callers need not declare it. The
 * constructors only pass the message and cause to RuntimeException.
 */
class MapOpeningException extends RuntimeException {

    /**
     * serialVersionUID long
     */
    private static final long serialVersionUID = -8769962095809985543L;

    /**
     *  Initializes a newly created {@code MapOpeningException} object with no detail message. The cause is not initialized.
     */
    public MapOpeningException() {
        super();
    }

    /**
     *Constructs a new runtime exception with the specified detail message. The cause is not initialized.
     * @param message the detail message. The detail message is saved for later retrieval by the Throwable.getMessage() method.
     */
    public MapOpeningException(String message) {
        super(message);
    }

    /**
     * Construct a new runtime exception with the specified detail message and cause.  Note that the detail message associated with cause is not automatically incorporated into the new runtime exception's detail message.
     * @param message the detail message. The detail message is saved for later retrieval by the Throwable.getMessage() method.
     * @param cause
     */
    public MapOpeningException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * 根据指定的异常构造一个异常
     * @param cause
     */
    public MapOpeningException(Throwable cause) {
        super(cause);
    }
}
