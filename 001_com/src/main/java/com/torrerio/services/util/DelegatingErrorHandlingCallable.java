package com.torrerio.services.util;

import java.util.concurrent.Callable;

/**
 * Runs a {@link Callable} and hands what it throws to an {@link ErrorHandler} instead of the
 * caller.
 */
public class DelegatingErrorHandlingCallable<V> implements Callable<V> {

    public interface ErrorHandler {
        void handleError(Throwable throwable);
    }

    private final Callable<V> callable;
    private final ErrorHandler errorHandler;
    private final boolean handleErrors;

    public DelegatingErrorHandlingCallable(Callable<V> callable, ErrorHandler errorHandler) {
        this(callable, errorHandler, false);
    }

    public DelegatingErrorHandlingCallable(Callable<V> callable, ErrorHandler errorHandler, boolean handleErrors) {
        this.callable = callable;
        this.errorHandler = errorHandler;
        this.handleErrors = handleErrors;
    }

    /**
     * Exceptions go to the handler and null is returned; Errors are also handled when
     * handleErrors is true, otherwise they propagate.
     */
    @Override
    public V call() {
        try {
            return callable.call();
        } catch (Exception e) {
            errorHandler.handleError(e);
        } catch (Error e) {
            if (!handleErrors) {
                throw e;
            }
            errorHandler.handleError(e);
        } finally {
            afterCall();
        }
        return null;
    }

    /**
     * Runs once the callable has ended, however it ended.
     */
    protected void afterCall() {
    }

    /**
     * What the callable throws is discarded.
     */
    public static <V> V invokeQuietly(Callable<V> callable) {
        return invokeQuietly(callable, NullErrorHandler.instance);
    }

    public static <V> V invokeQuietly(Callable<V> callable, ErrorHandler errorHandler) {
        return invokeQuietly(callable, errorHandler, false);
    }

    public static <V> V invokeQuietly(Callable<V> callable, ErrorHandler errorHandler, boolean handleErrors) {
        return new DelegatingErrorHandlingCallable<V>(callable, errorHandler, handleErrors).call();
    }
}
