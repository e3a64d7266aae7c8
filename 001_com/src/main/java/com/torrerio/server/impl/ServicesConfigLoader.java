/*
 * Contract for loading service configuration from a Config, given a service-beans manager.
 */
package com.torrerio.server.impl;

import com.torrerio.server.api.ServiceBeansManager;
import com.torrerio.server.config.Config;

public interface ServicesConfigLoader {

	public abstract void loadConfig(Config config);

	public abstract void setServiceBeansManager(ServiceBeansManager serviceBeansManager);

}
