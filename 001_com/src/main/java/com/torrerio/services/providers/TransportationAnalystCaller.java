/*
 * Deferred analysis task; execute returns whatever the subclass's call produces.
 */
package com.torrerio.services.providers;

abstract class TransportationAnalystCaller<T> {
    abstract T call();

    /**
     * Runs the analysis.
     */
    T execute() {
        return call();
    }
}
