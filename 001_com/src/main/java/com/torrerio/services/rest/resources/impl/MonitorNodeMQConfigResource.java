/*
 * Serves one monitored node's RabbitMQ configuration status on GET and pushes the master's
 * RabbitMQ configuration to that node on PUT. The constructor resolves the node from the "id" URL
 * attribute once. getResourceContent and update then use that node together with the monitor
 * config manager, which holds the master copy. GET reports three flags built from the node's
 * validity report and token check, and PUT does not read the request body.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.config.MonitorNodeInfo;
import com.torrerio.server.impl.nodemonitor.MonitorConfigManager;
import com.torrerio.server.impl.nodemonitor.MonitorManagerUtils;
import com.torrerio.server.impl.nodemonitor.MonitorNodesManager;
import com.torrerio.services.rest.decoders.JsonDecoder;
import com.torrerio.services.rest.management.MonitorNodeMQServerContent;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.MediaType;
import org.slf4j.cal10n.LocLogger;

public class MonitorNodeMQConfigResource extends ManagerResourceBase {

	private static ResourceManager resourceManager = ManagementResourceUtil.getResourceManager();

	private static LocLogger logger = LogUtil.getLocLogger(MonitorNodeMQConfigResource.class, resourceManager);
	//设置该资源支持的操作为GET(获取资源),HEAD(获取头部),PUT(修改)
	public MonitorNodeMQConfigResource(Context context, Request request, Response response) {
		super(context, request, response);
		setSupportedOperations(this.util.supportedOperations("GET", "HEAD", "PUT"));
		getSupportedMediaTypes().remove(MediaType.TEXT_HTML);
		monitorConfigManager = this.util.getMonitorManager().getMonitorConfigManager();
		monitorNodesManager = this.util.getMonitorManager().getMonitoredNodesManager();
		// The id attribute is cut at its first dot, so "node1.json" becomes "node1" before lookup;
		// an id without a dot is used unchanged.
		String id = (String) getRequest().getAttributes().get("id");
		if (id.indexOf('.') != -1) {
			id = id.substring(0, id.indexOf('.'));
		}
		monitorNode = monitorNodesManager.getMonitorNode(id);
	}

	private MonitorConfigManager monitorConfigManager;

	private MonitorNodesManager monitorNodesManager;

	/**
	 * Null when no node matches the id, in which case isResourceExist reports false.
	 */
	private MonitorNodeInfo monitorNode;

	//返回节点 RabbitMQ 配置是否有效、是否与主节点一致以及令牌是否有效
	@Override
	public final Object getResourceContent() {
		// All three flags start false and keep whatever value they reached if a later step throws,
		// because the exception is only logged and the map is still returned.
		boolean isValid = false;
		boolean sameWithMaster = false;
		boolean isTokenValid = false;
		try {
			String info = MonitorManagerUtils.getRabbitMQConfigValidInfo(monitorNode);
			if (StringUtils.isNotBlank(info)) {
				JSONObject jsonObject = new JSONObject(info);
				// An "error" key in the node's reply leaves isValid and sameWithMaster false, but
				// the token is still checked; a blank reply skips the token check as well.
				if (!jsonObject.has("error")) {
					MonitorNodeMQServerContent nodeContent = (MonitorNodeMQServerContent) new JsonDecoder().toObject(info,MonitorNodeMQServerContent.class);
					isValid = nodeContent.isValid;
					// Compares the master's current RabbitMQ config with the one the node
					// reported, using the config type's equals.
					sameWithMaster = monitorConfigManager.getRabbitMQConfig().equals(nodeContent.mqConfig);
				}
				isTokenValid = MonitorManagerUtils.isTokenValid(monitorNode);
			}
		} catch (RuntimeException e) {
			logger.warn("MonitorNodeMQConfigResource.getResourceContent.MonitorManagerUtils.getRabbitMQConfigValidInfo.occursRuntimeException："+e.getMessage(), e);
		} catch (IOException e) {
			logger.warn("MonitorNodeMQConfigResource.getResourceContent.MonitorManagerUtils.getRabbitMQConfigValidInfo.occursIOException："+e.getMessage(), e);
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("isValid", isValid);
		map.put("sameWithMaster", sameWithMaster);
		map.put("isTokenValid", isTokenValid);
		return map;
	}

	@Override
	public final void update(Object value) {
		// The value argument is not read; the node receives the master's current RabbitMQ config.
		MonitorManagerUtils.deployRabbitMQConfig(monitorNode, monitorConfigManager.getRabbitMQConfig());
	}

	/**
	 * Accepts any request body, including none, since update does not use it.
	 */
	public final void checkRequestEntityObjectValid(Object object) {
	}

	@Override
	public boolean isResourceExist() {
		return monitorNode != null;
	}

	@Override
	public boolean isUpdate() {
		return true;
	}


}
