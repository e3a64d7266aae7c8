/*
 * Unchecked exception that pairs a message, and optionally a cause, with a Restlet HTTP Status, so
 * code handling a request can throw it and the status can be read back later with getErrorStatus.
 */
package com.torrerio.services.rest;

import org.restlet.data.Status;

public class HttpException extends RuntimeException {

    private static final long serialVersionUID = -3286032107078353210L;

    /**
     * Stays null after the no-argument and message-only constructors until setErrorStatus is
     * called.
     */
    private Status errorStatus;

    public HttpException() {

    }

    public HttpException(String errorMsg) {
        super(errorMsg);
    }

    public HttpException(Status status, String errorMsg) {
        super(errorMsg);
        this.errorStatus = status;
    }

    public HttpException(Status status, String errorMsg, Throwable cause) {
        super(errorMsg, cause);
        this.errorStatus = status;
    }

    /**
     * Status.valueOf turns the int into a Restlet Status, for example 400 gives the bad-request
     * status.
     */
    public HttpException(int statusCode, String errorMsg) {
        super(errorMsg);
        this.errorStatus = Status.valueOf(statusCode);
    }

    public HttpException(int statusCode, String errorMsg, Throwable cause) {
        super(errorMsg, cause);
        this.errorStatus = Status.valueOf(statusCode);
    }

    public String getErrorMsg() {
        return this.getMessage();
    }

    public Status getErrorStatus() {
        return this.errorStatus;
    }

    public void setErrorStatus(Status status) {
        this.errorStatus = status;
    }

}
