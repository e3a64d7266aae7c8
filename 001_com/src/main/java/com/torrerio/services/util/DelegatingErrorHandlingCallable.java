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
    private final boolean rethrow;

    public DelegatingErrorHandlingCallable(Callable<V> callable, ErrorHandler errorHandler) {
        this(callable, errorHandler, false);
    }

    public DelegatingErrorHandlingCallable(Callable<V> callable, ErrorHandler errorHandler, boolean rethrow) {
        this.callable = callable;
        this.errorHandler = errorHandler;
        this.rethrow = rethrow;
    }

    /**
     * Exceptions go to the handler and null is returned; Errors propagate. With rethrow, both go
     * on to the caller once the handler has had them (a checked exception in an
     * IllegalStateException).
     */
    @Override
    public V call() {
        try {
            return callable.call();
        } catch (Exception e) {
            errorHandler.handleError(e);
            if (rethrow) {
                // Runtime exceptions keep their type; checked ones are wrapped because call
                // declares none.
                throw e instanceof RuntimeException ? (RuntimeException) e : new IllegalStateException(e);
            }
        } catch (Error e) {
            // Without rethrow the handler never sees an Error, and the Error propagates either
            // way.
            if (rethrow) {
                errorHandler.handleError(e);
            }
            throw e;
        } finally {
            // Runs on every path, before the result is returned or the throwable leaves.
            afterCall();
        }
        // Reached only when an exception was handled without rethrow.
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
        // Exceptions are swallowed and null is returned; Errors still propagate.
        return invokeQuietly(callable, NullErrorHandler.instance);
    }

    public static <V> V invokeQuietly(Callable<V> callable, ErrorHandler errorHandler) {
        return invokeQuietly(callable, errorHandler, false);
    }

    public static <V> V invokeQuietly(Callable<V> callable, ErrorHandler errorHandler, boolean rethrow) {
        // A new plain instance per call, so afterCall does nothing here.
        return new DelegatingErrorHandlingCallable<V>(callable, errorHandler, rethrow).call();
    }
}
