package com.torrerio.server.config;

/**
 * State of the repository of temporary REST results.
 */
public enum RepositoryStatus {
    /**
     * INVALID means the repository cannot be used.
     */
    OK, LOADING, INVALID
}
