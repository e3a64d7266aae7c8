package com.torrerio.server.api;

import com.torrerio.server.config.ServerConfigurationListener;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.spi.Disposable;

import java.util.Map;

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

	/**
	 * 各服务的范围，键为"组件名/接口名"
	 */
	Map<String, Rectangle2D> getServiceInfo();

	/**
	 * 上次 refresh 之后是否已刷新过
	 */
	boolean hasRefreshed();
}
