package com.torrerio.server.config;

/**
 * Holds the repository of temporary REST results: its configuration and whether it is usable.
 */
public interface RepositoryManager {
    void start();

    void update(RepositoryConfig config);

    RepositoryConfig config();

    /**
     * INVALID means the repository cannot be used.
     */
    RepositoryStatus status();
}
