/*
 * Creates a provider reflectively and initializes it with the given setting, returning null when
 * creation fails or init reports false.
 */
package com.torrerio.services.rest.repository;

import com.torrerio.services.repository.RepositoryProvider;
import com.torrerio.services.repository.RepositorySetting;
import com.torrerio.services.util.Tool;

public class RepositoryProviderFactory {
	public <S extends RepositorySetting> RepositoryProvider<?> newInstance(Class<? extends RepositoryProvider<?>> clz, S setting) {


		RepositoryProvider provider = Tool.safeNewInstance(clz);

		if (provider == null) {
			return null;
		}

		return provider.init(setting) ? provider : null;
	}
}
