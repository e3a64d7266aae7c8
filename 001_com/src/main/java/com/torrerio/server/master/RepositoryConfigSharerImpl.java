/*
 * Holds one RepositoryConfig passed in through the setter and returns it; the getter returns null
 * until a config is set.
 */
package com.torrerio.server.master;

import com.torrerio.server.api.RepositoryConfigSharer;
import com.torrerio.server.config.RepositoryConfig;

public class RepositoryConfigSharerImpl implements RepositoryConfigSharer {

	RepositoryConfig repositoryConfig;

	@Override
	public void setRepositoryConfig(RepositoryConfig repositoryConfig) {
		this.repositoryConfig = repositoryConfig;
	}

	@Override
	public RepositoryConfig getRepositoryConfig() {
		return this.repositoryConfig;
	}
}
