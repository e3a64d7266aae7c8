package com.torrerio.server.config;

/**
 * How the master picks the worker for a request: at random, or the worker with the fewest
 * requests.
 */
public enum RequestDispatchMode {
    /**
     * RANDOM takes no account of how busy the workers are.
     */
    RANDOM, TO_LEAST_REQUEST_WORKER
}
