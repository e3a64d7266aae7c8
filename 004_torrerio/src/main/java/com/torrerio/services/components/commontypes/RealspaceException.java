/*
 * Checked exception for scene data operations; its four constructors pass no message, a message, a
 * message with a cause, or a cause on to Exception.
 */
package com.torrerio.services.components.commontypes;

public class RealspaceException extends Exception {
    private static final long serialVersionUID = -5243309295619819585L;

    public RealspaceException() {
        super();
    }

    public RealspaceException(String message){
        super(message);
    }
    
    public RealspaceException(String message,Throwable cause){
        super(message,cause);
    }

    public RealspaceException(Throwable cause){
        super(cause);
    }
}
