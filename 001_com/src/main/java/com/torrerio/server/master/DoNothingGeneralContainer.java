/*
 * GeneralComponentContainer that provides no common components. getCommonsComponent returns an
 * empty list whatever its arguments, and disposeUnusedGeneralProviders ignores the collection it
 * receives.
 */
package com.torrerio.server.master;

import com.torrerio.server.api.GeneralComponentContainer;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.config.ProviderSetting;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class DoNothingGeneralContainer implements GeneralComponentContainer {
	@Override
	public List<Object> getCommonsComponent(ComponentSetting ownerComponent, List<ProviderSetting> commonProvidersSettings, InterfaceSetting interfaceSetting) {
		// Collections.emptyList is immutable, so a caller that adds to the result gets an
		// UnsupportedOperationException.
		return Collections.emptyList();
	}

	@Override
	public void disposeUnusedGeneralProviders(Collection<Object> indexs) {
	}

}
