/*
 * Unchecked exception that XMLRecord throws in place of its writer's IOExceptions; it carries
 * either a cause or a message.
 */
package com.torrerio.services.util;

public class XMLSerializeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public XMLSerializeException() {
        super();
    }

    public XMLSerializeException(Throwable cause) {
        super(cause);
    }

    public XMLSerializeException(String message) {
        super(message);
    }
}
