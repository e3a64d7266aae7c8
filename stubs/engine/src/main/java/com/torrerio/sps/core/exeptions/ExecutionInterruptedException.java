package com.torrerio.sps.core.exeptions;

/**
 * Stand-in for the native engine's processing framework (workflow models run by the native
 * library): a run of a model that was interrupted.
 */
public class ExecutionInterruptedException extends Exception {
    private static final long serialVersionUID = 1L;

    public ExecutionInterruptedException(String message) {
        super(message);
    }
}
