/*
 * Keeps a reference to a geoprocessing provider taken from the component context. Until
 * setComponentContext runs and finds a match, provider stays null.
 */
package com.torrerio.geoprocessor.services.providers;

import com.torrerio.services.components.Component;
import com.torrerio.services.components.ComponentContext;
import com.torrerio.services.components.ComponentContextAware;

import java.util.List;

@Component(providerTypes = {GeoprocessorProviderInterface.class}, optional = false, type = "")
public class GeoprocessorComponent implements ComponentContextAware {

	private GeoprocessorProvider provider = null;

	/**
	 * 取上下文中第一个 GeoprocessorProvider。
	 *
	 * @param context
	 */
	@Override
	public void setComponentContext(ComponentContext context) {
		// Providers are requested as Object and then filtered by instanceof below. A null list or
		// no match leaves provider untouched.
		List providers = context.getProviders(Object.class);
		if (providers != null) {
			for (Object o: providers) {
				if (o instanceof GeoprocessorProvider) {
					provider = (GeoprocessorProvider) o;
					break;
				}
			}
		}
	}
}
