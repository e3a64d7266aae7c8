/*
 * Lists the domain algorithms that belong to one component path as catalog children. The
 * constructor reads the "componentPath" request attribute and scans every resource config for
 * DomainArithmeticResource entries whose trimmed domain path matches. It then fails with 404 if
 * none matched, so a built instance always holds at least one config. Each matched config becomes
 * a child entry, keyed by its domain resource ID and mapped to its config ID. Only GET and HEAD
 * are advertised.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.commontypes.DomainResourceConfig;
import com.torrerio.services.rest.commontypes.ResourceConfig;
import com.torrerio.services.rest.commontypes.ResourceConfigList;
import com.torrerio.services.rest.commontypes.ResourceType;
import com.torrerio.services.rest.resources.CatalogListResourceBase;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

/**
 * <p>
 * 面向领域业务的资源容器的组件的资源，包含的就是面向领域的功能资源
 * </p>
 */
public class DomainComponentResource extends CatalogListResourceBase {

	/**
	 * 资源管理器
	 */
	private ResourceManager resourceManager = new ResourceManager("resource/rest");

	/**
	 * 面向领域算法的资源配置列表
	 */
	private List<DomainResourceConfig> domainResourceConfigs;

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
	public DomainComponentResource(Context context, Request request, Response response) {
		super(context, request, response);
		domainResourceConfigs = new ArrayList<DomainResourceConfig>();
		List<String> supportedTypes = new ArrayList<String>();

		supportedTypes.add("GET");
		supportedTypes.add("HEAD");
		addSupportedOperations(supportedTypes);
		// The configs must be loaded before the existence check below, because isResourceExist
		// depends entirely on that list.
		loadDomainConfigs();

		if (!isResourceExist()) {
			throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND,
					resourceManager.getMessage("DefaultMethodHandler.handleResourceNotExist.resource.null"));
		}
	}

	@Override
	protected Map<String, String> createExtraChildResourceTypeMapping() {
		Map<String, String> reslutMap = new HashMap<String, String>();

		// When two configs share a domain resource ID, the later one in the config list overwrites
		// the earlier mapping.
		if (domainResourceConfigs.size() > 0) {
			for (DomainResourceConfig config : domainResourceConfigs) {
				if (config != null) {
					reslutMap.put(config.getDomainResourceID(), config.getConfigID());
				}
			}
		}
		return reslutMap;
	}

	@Override
	public boolean isResourceExist() {
		boolean result = false;
		// The constructor throws when this is false, so it holds true for any instance that was
		// successfully created.
		if (domainResourceConfigs.size() > 0) {
			result = true;
		}
		return result;
	}

	@Override
	public PostResult createChild(Object requestEntityObject) throws HttpException {
		return null;
	}

	@Override
	protected Object getRealtimeResourceStatus() {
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
		// This is a fixed true, with no lookup behind it.
		return true;
	}

	/**
	 * 载入面向领域算法的有关配置
	 */
	private void loadDomainConfigs() {

		// 载入算法配置要用到路径
		String componentPath = (String) getRequest().getAttributes().get("componentPath");
		// Throws NullPointerException without the "componentPath" attribute; unless the full path is
		// itself a configured domain path, the last dot suffix is dropped, e.g. "geo.json" becomes "geo".
		if (componentPath.indexOf('.') != -1 && !isConfiguredDomainPath(componentPath.trim())) {
			int index = componentPath.lastIndexOf('.');
			componentPath = componentPath.substring(0, index);
		}
		// 去多余的空字符
		componentPath = componentPath.trim();
		ResourceConfigList domainConfigs = this.getRestContext().getResourceManager().getAllResourceConfigs();
		ResourceConfig domainConfig;

		if (domainConfigs != null) {
			for (int i = 0; i < domainConfigs.size(); i++) {
				domainConfig = domainConfigs.get(i);

				if (domainConfig != null && domainConfig.getResourceType() != null) {
					// 在配置数组中查找Domain类型的算法
					if (domainConfig.getResourceType().equals(ResourceType.DomainArithmeticResource)) {
						DomainResourceConfig aDomainConfig = (DomainResourceConfig) domainConfig;
						String domianPathconfig = aDomainConfig.getDomianPath();
						// 比较算法包路径，相同则添加到组件资源数组中
						if (domianPathconfig != null && domianPathconfig.trim().equals(componentPath)) {
							domainResourceConfigs.add(aDomainConfig);
						}
					}
				}
			}
		}

	}

	/**
	 * This does a full scan of all resource configs for a DomainArithmeticResource config whose
	 * trimmed domain path equals the given path. It lets a configured path that itself contains a
	 * dot, such as "geo.v2", be kept whole.
	 */
	private boolean isConfiguredDomainPath(String path) {
		ResourceConfigList configs = this.getRestContext().getResourceManager().getAllResourceConfigs();
		if (configs != null) {
			for (int i = 0; i < configs.size(); i++) {
				ResourceConfig config = configs.get(i);
				if (config != null && ResourceType.DomainArithmeticResource.equals(config.getResourceType())) {
					String configPath = ((DomainResourceConfig) config).getDomianPath();
					if (configPath != null && configPath.trim().equals(path)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	public Object getRequestEntityObject() throws HttpException {
		return null;
	}

	protected Class getRequestEntityClass() {
		return null;
	}
}
