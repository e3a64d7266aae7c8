package com.torrerio.server.api;

import com.torrerio.server.config.ServerConfigurationListener;
import com.torrerio.services.components.spi.Disposable;

/**
 * 
 * <p>Title: ServiceMetadataManager.java</p>
 * <p>Description: 负责维护和更新 {@link ServiceSummary}的内容</p>
 */
public interface ServiceMetadataManager extends ServerConfigurationListener, Disposable{
	/**
	 * 更新 {@link ServiceSummary}
	 */
	void refresh();
	
	/**
	 * The Server is passed in so that the manager can read its config and services when
	 * refreshing.
	 */
	void init(Server server);
}
