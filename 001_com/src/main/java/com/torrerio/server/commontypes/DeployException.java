/*
 * Unchecked deploy failure that carries a DeployErrorType, so callers can tell failure kinds apart
 * without parsing the message.
 */
package com.torrerio.server.commontypes;

public class DeployException extends RuntimeException {
    private static final long serialVersionUID = -8277946147812685119L;
    /**
     * Stored as given, so it is null if the thrower passed null.
     */
    private DeployErrorType errorType;

    public DeployException(DeployErrorType errorType, String message) {
        super(message);
        this.errorType = errorType;
    }

    public DeployException(DeployErrorType errorType, String message, Throwable cause) {
        super(message, cause);
        this.errorType = errorType;
    }

    public DeployErrorType getErrorType() {
        return this.errorType;
    }
}
