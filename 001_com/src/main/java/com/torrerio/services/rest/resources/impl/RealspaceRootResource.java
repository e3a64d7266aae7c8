/*
 * Root catalog resource of the realspace service. Whether it exists, and so how HEAD answers,
 * depends on the realspace component being initialized; if it is not, a localized warning is
 * logged. GET takes the child list built by CatalogListResourceBase and removes four child
 * resources by their config ID before returning it.
 */
package com.torrerio.services.rest.resources.impl;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.components.Realspace;
import com.torrerio.services.rest.commontypes.ChildResourceInfo;
import com.torrerio.services.rest.commontypes.Component;
import com.torrerio.services.rest.resources.CatalogListResourceBase;
import com.torrerio.services.rest.util.Map3DRestUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 实景服务根资源。<br>
 * 方法及其功能说明如下：
 * <ul>
 * <li>GET：获取子资源列表，不含登录、离线数据信息、缓存密钥和三维数据配置等子资源</li>
 * <li>HEAD：检查实景组件是否已初始化</li>
 * </ul>
 * 
 * 
 */

@Component(interfaceClass = Realspace.class)
public class RealspaceRootResource extends CatalogListResourceBase {

	/**
	 * Messages are formatted with the JVM's default locale.
	 */
	private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());

	private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);

	private static LocLogger logger = loggerFactory.getLocLogger(RealspaceRootResource.class);

	/**
	 * Loaded from the "resource/RealspaceResources" bundle each time this resource is created; it
	 * supplies keys such as "realspaceComponent.notInited".
	 */
	private ResourceManager resourceManager = new ResourceManager("resource/RealspaceResources");

	public RealspaceRootResource(Context context, Request request, Response response) {
		super(context, request, response);
	}

	@Override
	protected Map<String, String> createExtraChildResourceTypeMapping() {
		// Adds no extra child-resource type mappings beyond those of the base class.
		return null;
	}

	@Override
	public boolean isResourceExist() {
		// A fresh Map3DRestUtil is built for this resource on each check.
		Map3DRestUtil util = new Map3DRestUtil(this);
		boolean ref = util.isRealspaceComponentInitialized();
		if (!ref) {
			logger.warn(resourceManager.getMessage("realspaceComponent.notInited"));
		}
		return ref;
	}

	// 滤掉实景相关子资源
	@Override
	public Object getResourceContent() {
		// The cast assumes the base returns a List<ChildResourceInfo> that can be modified,
		// because entries are removed from it in place.
		List<ChildResourceInfo> childResourceInfos = (List<ChildResourceInfo>) super.getResourceContent();
		if (childResourceInfos.size() == 0) {
			return childResourceInfos;
		}
		// Iterating from the end means removing index i never shifts an element not yet visited.
		// For example, with five entries, removing index 3 leaves indices 0 to 2 where they were.
		for (int i = childResourceInfos.size() - 1; i >= 0; i--) {
			ChildResourceInfo info = childResourceInfos.get(i);
			// Putting the constant first keeps a null resourceConfigID from throwing.
			if ("realspaceLogin".equals(info.resourceConfigID)
					|| "offlineDataInfos".equals(info.resourceConfigID)
					|| "cacheAccessKey".equals(info.resourceConfigID)
					|| "map3DDataConfigs".equals(info.resourceConfigID)) {
				childResourceInfos.remove(i);
			}
		}

		return childResourceInfos;
	}

}
