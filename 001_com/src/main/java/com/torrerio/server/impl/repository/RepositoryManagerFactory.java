/*
 * Builds the repository manager, pairing an initial repository config with the writer that saves
 * later changes.
 */
package com.torrerio.server.impl.repository;

import com.torrerio.server.config.ConfigWriter;
import com.torrerio.server.config.RepositoryConfig;
import com.torrerio.server.config.RepositoryManager;

public class RepositoryManagerFactory {
	public RepositoryManager newInstance(RepositoryConfig initialConfig, ConfigWriter configWriter) {
		return new RepositoryManagerImpl(initialConfig, configWriter);
	}

}
