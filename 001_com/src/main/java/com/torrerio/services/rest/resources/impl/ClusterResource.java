/*
 * Serves the cluster configuration as a REST resource layered over ClusterConfigInfoResource.
 * Before an update reaches the parent, markLocalCluster checks whether the incoming
 * ClusterSetting's address points back at this server's own web app host and port, and if so sets
 * useLocalCluster. getCustomVariableMap fills the view template variables with two JSON array
 * strings: the registered filter type class names from the server configuration, and the current
 * filter settings from the cluster service configuration.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.config.ClusterServiceConfig;
import com.torrerio.server.config.ClusterServiceFilterSetting;
import com.torrerio.server.config.ClusterServiceFilterTypeInfo;
import com.torrerio.server.config.ClusterSetting;
import com.torrerio.server.config.WebappHostInfo;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.slf4j.cal10n.LocLogger;

@SuppressWarnings("all")
public class ClusterResource extends ClusterConfigInfoResource {
	private static ResourceManager resourceManager = ManagementResourceUtil.getResourceManager();
	private static LocLogger logger = LogUtil.getLocLogger(ClusterResource.class, resourceManager);

	public ClusterResource(Context context, Request request, Response response) {
		super(context, request, response);		
	}

	@Override
	public final void update(Object entity) {
		ClusterSetting clusterSetting = (ClusterSetting)entity;
		// 判断修改的是不是当前服务的集群配置信息，如果是的话置上标志
		markLocalCluster(clusterSetting);

		// Runs after marking, so the parent stores the setting with the flag already set.
		super.update(entity);
	}
	
	/**
	 * Only ever turns useLocalCluster on. A flag that is already true is kept, and a false or null
	 * value stays as it is unless every local check below passes.
	 */
	private void markLocalCluster(ClusterSetting clusterSetting) {
		if (Boolean.TRUE.equals(clusterSetting.useLocalCluster)) {
			// 如果配置过程中已设置了useLocalCluster属性，则尊重设置
			return;
		}
		
		if (StringUtils.isEmpty(clusterSetting.address)) {
			return;
		}
		
		// Without host info there is nothing to compare the address against, so the setting is
		// left unchanged.
		WebappHostInfo host = util.getServer().getWebAppHostInfo();
		if (host == null) {
			return;
		}

		boolean useLocalCluster = false;
		try {
			URL clusterAddress = new URL(clusterSetting.address);
			// All three checks must hold. For example, with uriBase "/app/services" and port 8090,
			// an address on localhost at port 8090 whose text ends in "/app/services/cluster"
			// matches. The same address without a port fails, because URL.getPort returns -1 when
			// no port is given.
			if ( (clusterAddress.getHost().equals("localhost") || clusterAddress.getHost().equals("127.0.0.1") || clusterAddress.getHost().equals(Tool.getLocalHostIP())) &&
				 clusterSetting.address.endsWith(host.uriBase + "/cluster") &&
				 clusterAddress.getPort() == host.port) {
				useLocalCluster = true;
			}
		} catch (Exception e) {
			// URL可能不合法，忽略这个检查
			logger.debug("ClusterResource_updateClusterSetting_clustersetting_address_invalid", e);
		}
		
		if (useLocalCluster) {
			clusterSetting.useLocalCluster = true;
		}
	}
	
	@Override
	public final Map getCustomVariableMap() {
		// 在服务端本地生成动态view资源
		// 关于集群过滤器信息
		List<String> filterTypes = new ArrayList<String>();
		List<ClusterServiceFilterTypeInfo> filterTypesInfos = this.util.getServerConfiguration().getClusterServiceFilterTypeInfos();
		for (ClusterServiceFilterTypeInfo typeInfo : filterTypesInfos) {
			filterTypes.add(typeInfo.className);
		}

		JSONArray jsFilterTypes = null;
		JsonConverter jsConverter = new JsonConverter();
		jsFilterTypes = (JSONArray) jsConverter.toFormatedObject(filterTypes);
		// Stays null, and the template receives a null "filterTypes", when the converter returns
		// no JSONArray.
		String filterTypeVarStr = null;
		if (jsFilterTypes != null) {
			filterTypeVarStr = jsFilterTypes.toString();
		}
		//传送默认模版中的数据
		Map keyValueMap = super.getCustomVariableMapWithContent();
		keyValueMap.put("filterTypes", filterTypeVarStr);
		
		// Filter settings come from the cluster service configuration, which is a different source
		// from the filter types above. "filters" is null when that configuration or its list is
		// absent.
		ClusterServiceConfig clusterServiceConfig = this.util.getConfiguration().getClusterServiceConfig();
		List<ClusterServiceFilterSetting> filterSettings = null;
		String filterSettingStr = null;
		if (clusterServiceConfig != null) {
			filterSettings = clusterServiceConfig.filterSettings;
			if (filterSettings != null) {
				JSONArray jsFilterSettings = null;
				jsFilterSettings = (JSONArray) jsConverter.toFormatedObject(filterSettings);
				if (jsFilterSettings != null) {
					filterSettingStr = jsFilterSettings.toString();
				}
			}
		}

		keyValueMap.put("filters", filterSettingStr);
		
		return keyValueMap;
	}

}
