/*
 * Serves as the top-level catalog of domain components. It collects the domain path of every
 * DomainArithmeticResource config and exposes each distinct path as a child whose config ID is
 * "domainComponent". Paths are gathered once, in the constructor, into a sorted set, so duplicates
 * collapse and children come out in natural string order. The resource always reports that it
 * exists and advertises only GET and HEAD.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.commontypes.DomainResourceConfig;
import com.torrerio.services.rest.commontypes.ResourceConfig;
import com.torrerio.services.rest.commontypes.ResourceConfigList;
import com.torrerio.services.rest.commontypes.ResourceType;
import com.torrerio.services.rest.resources.CatalogListResourceBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

/**
 * <p>
 * 面向领域业务的资源容器的资源。该类是资源集合，包含专业领域的组件。
 * </p>
 * 
 */
public class DomainComponentsResource extends CatalogListResourceBase {

	/**
	 * A TreeSet holds the paths in sorted order without duplicates. Because it rejects null, the
	 * loader skips null paths before adding.
	 */
	private Set<String> domainPaths;

	/**
	 * 构造函数，用于内部初始化,
	 * 
	 * @param context
	 *            上下文，由restlet自动传入
	 * @param request
	 *            请求，由restlet自动传入
	 * @param response
	 *            相应实例，由restlet自动传入
	 */
	public DomainComponentsResource(Context context, Request request, Response response) {
		super(context, request, response);
		domainPaths = new TreeSet<String>();

		List<String> supportedTypes = new ArrayList<String>();
		supportedTypes.add("GET");
		supportedTypes.add("HEAD");
		addSupportedOperations(supportedTypes);
		loadDomainPaths();
	}

	@Override
	protected Map<String, String> createExtraChildResourceTypeMapping() {

		// componentPath和组件ID相同
		Map<String, String> reslutMap = new HashMap<String, String>();

		if (domainPaths.size() > 0) {
			for (String pathConfig : domainPaths) {
				if (pathConfig != null) {
					// Every component path maps to the same config ID, so each child is served as
					// a component resource, with the path itself as its name.
					reslutMap.put(pathConfig, "domainComponent");
				}
			}
		}
		return reslutMap;
	}

	@Override
	public boolean isResourceExist() {
		// 此资源数恒久存在
		return true;
	}

	@Override
	protected Object getRealtimeResourceStatus() {
		return null;
	}

	@Override
	public PostResult createChild(Object requestEntityObject) throws HttpException {
		return null;
	}

	@Override
	public void checkRequestEntityObjectValid(Object requestEntityObject) throws HttpException {
	}

	@Override
	public Object getChildResourceStatus(String childName) {
		return null;
	}

	@Override
	protected boolean isResourceExistForRealtime() {
		return true;
	}

	/**
	 * 载入面向领域算法的有关配置
	 */

	private void loadDomainPaths() {
		// Paths are stored exactly as configured, without trimming. A path that differs from
		// another only by surrounding spaces therefore appears as a separate child.
		ResourceConfigList domainConfigs = this.getRestContext().getResourceManager().getAllResourceConfigs();
		ResourceConfig domainConfig;

		if (domainConfigs != null) {
			for (int i = 0; i < domainConfigs.size(); i++) {
				domainConfig = domainConfigs.get(i);

				if (domainConfig != null && domainConfig.getResourceType() != null) {
					// 在配置数组中查找Domain类型的算法
					if (domainConfig.getResourceType().equals(ResourceType.DomainArithmeticResource)) {
						DomainResourceConfig aDomainConfig = (DomainResourceConfig) domainConfig;
						String domianPath = aDomainConfig.getDomianPath();

						// 将所有算法的包路径添加到组件集合
						if (domianPath != null) {
							domainPaths.add(domianPath);
						}
					}
				}
			}
		}

	}
}
