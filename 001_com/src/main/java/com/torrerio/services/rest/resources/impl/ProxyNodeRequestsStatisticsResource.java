/*
 * Returns per-proxy-node request counts for the request's time window. Each address key is
 * relabelled with its configured alias in parentheses. Counts are carried over unchanged; only the
 * keys change.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.commontypes.InstanceAccessQueryParameter;
import com.torrerio.server.config.ProxyNodeInfo;
import com.torrerio.services.util.IterableUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.MediaType;

/**
 * Representation of resource : 添加反向代理请求统计资源（iproxy）
 *
 */
public class ProxyNodeRequestsStatisticsResource extends RequestsResourceBase {
	/**
	 * Static, so it is shared by all instances and fetched once, when the class is initialized.
	 */
	static ResourceManager resourceManager = ManagementResourceUtil.getResourceManager();

	public ProxyNodeRequestsStatisticsResource(Context context, Request request,
			Response response) {
		super(context, request, response);
		this.getSupportedMediaTypes().remove(MediaType.TEXT_HTML);
	}

	@Override
	public Object getResourceContent() {
		InstanceAccessQueryParameter accessQueryParameter = this.getRequestParameter();
		Map<String, Integer> stats = recordManager
				.getProxyNodeRequestsStatistics(accessQueryParameter.startTime,
						accessQueryParameter.endTime);
		return mapStatisticsToAliases(stats);
	}

	private Map<String, Integer> mapStatisticsToAliases(Map<String, Integer> stats) {
		final List<ProxyNodeInfo> proxyNodeInfos = proxyNodeManager.getProxyNodes();
		// Final so the anonymous visitor can write into it.
		final HashMap<String, Integer> aliasedStats = new HashMap<String, Integer>();

		IterableUtil.iterate(stats.entrySet(), new IterableUtil.Visitor<Map.Entry<String, Integer>>() {
			@Override
			public boolean visit(Map.Entry<String, Integer> entry) {
				String key = entry.getKey();
				for(ProxyNodeInfo proxyNodeInfo : proxyNodeInfos) {
					if(proxyNodeInfo.aliases != null
						&& StringUtils.isBlank(proxyNodeInfo.aliases) == false
						&& proxyNodeInfo.address.equalsIgnoreCase(proxyNodeInfo.aliases) == false) {
						if(proxyNodeInfo.address.equals(key)) {
							key = key.concat("(").concat(proxyNodeInfo.aliases).concat(")");
						}
					}
				}
				aliasedStats.put(key, entry.getValue());
				return false;
			}
		});
		return aliasedStats;
	}
}
