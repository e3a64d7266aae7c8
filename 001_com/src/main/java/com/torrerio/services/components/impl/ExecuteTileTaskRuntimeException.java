/*
 * Unchecked exception that wraps another Throwable as its cause; it has one constructor.
 */
package com.torrerio.services.components.impl;

class ExecuteTileTaskRuntimeException extends RuntimeException {

    private static final long serialVersionUID = -531943881633449362L;

    public ExecuteTileTaskRuntimeException(Throwable e) {
        super(e);
    }

}
