/*
 * Provider registered under GeoprocessorProviderInterface that keeps no state.
 */
package com.torrerio.geoprocessor.services.providers;

import com.torrerio.services.components.spi.ProviderContext;
import com.torrerio.services.components.spi.ProviderContextAware;

public class GeoprocessorProvider implements GeoprocessorProviderInterface, ProviderContextAware  {

	/**
	 * The context callback does nothing, so the provider ignores its context.
	 */
	@Override
	public void setProviderContext(ProviderContext context) {
	}
}
