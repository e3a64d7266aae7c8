package com.torrerio.server.api;

import com.torrerio.server.config.RepositoryConfig;

/**
 * Shares the master's temporary-object repository setting with its worker processes.
 */
public interface RepositoryConfigSharer {
    /**
     * The master sets it and the workers read it.
     */
    void setRepositoryConfig(RepositoryConfig repositoryConfig);

    RepositoryConfig getRepositoryConfig();
}
