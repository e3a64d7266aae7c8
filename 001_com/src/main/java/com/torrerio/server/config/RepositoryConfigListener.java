package com.torrerio.server.config;

/**
 * Told when the repository configuration has changed.
 */
public interface RepositoryConfigListener {
    /**
     * Receives the configuration as it is after the change.
     */
    void onConfigUpdated(RepositoryConfig config);
}
