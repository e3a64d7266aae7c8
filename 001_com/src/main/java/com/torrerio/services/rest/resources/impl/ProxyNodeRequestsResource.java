/*
 * Returns the proxy-node addresses recorded as accessing this node between the request's start and
 * end times. The result maps each address to a display label that adds the node's alias in
 * parentheses when one is configured.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.commontypes.InstanceAccessQueryParameter;
import com.torrerio.server.config.ProxyNodeInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.MediaType;

/**
 * 对反向代理的请求资源类
 * <p>
 * 对反向代理的请求资源类。获取资源内容，资源内容为反向代理所在节点对该节点的近期访问。
 * <p>
 *
 */
public class ProxyNodeRequestsResource extends RequestsResourceBase {
	public ProxyNodeRequestsResource(Context context, Request request, Response response) {
		super(context, request, response);
		this.getSupportedMediaTypes().remove(MediaType.TEXT_HTML);
	}

	@Override
	public Object getResourceContent() {
		InstanceAccessQueryParameter accessQueryParameter = this.getRequestParameter();
		List<String> requests = recordManager.getProxyNodes(accessQueryParameter.startTime, accessQueryParameter.endTime);
		return mapAddressesToAliases(requests);
	}

	/**
	 * 对访问反向代理IP地址集合，获取其别名集合。
	 * @param addresses 包含要获取其别名的IP地址集合
	 * @return 返回包含IP地址与对应别名的集合。
	 */
	private Map<String, String> mapAddressesToAliases(List<String> addresses) {
		List<ProxyNodeInfo> proxyNodeInfos = proxyNodeManager.getProxyNodes();
		Map<String, String> map = new HashMap<String, String>();
		// Duplicate addresses in the list collapse into one map entry.
		for (String address : addresses) {
			String key = address;
			for(ProxyNodeInfo proxyNodeInfo : proxyNodeInfos) {
				if(proxyNodeInfo.aliases != null
						&& StringUtils.isBlank(proxyNodeInfo.aliases) == false
						&& proxyNodeInfo.address.equalsIgnoreCase(proxyNodeInfo.aliases) == false) {
						if(proxyNodeInfo.address.equals(address)) {
							// The label is rebuilt from the raw address each time, so if several
							// nodes match, the last one's alias wins.
							key = address.concat("(").concat(proxyNodeInfo.aliases).concat(")");
						}
					}
				}
			map.put(address,key);
		}
		return map;
	}
}
