/*
 * Serves the collection of monitored nodes over REST. GET returns every node from the nodes
 * manager, with the manager password cleared. POST validates a new node, optionally deploys
 * RabbitMQ config to it, gives it a random id and registers it. PUT takes a list of node ids and
 * removes those nodes. getRequestEntityObject and checkRequestEntityObjectValid branch on the same
 * request method, so createChild receives a MonitorNodePostContent and update receives a List of
 * id strings.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.server.config.MonitorNodeInfo;
import com.torrerio.server.impl.monitor.MonitorManagerUtils;
import com.torrerio.server.impl.monitor.MonitorNodesManager;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.decoders.Decoder;
import com.torrerio.services.rest.management.MonitorNodePostContent;
import com.torrerio.services.rest.management.util.ManagementUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.log.OperationLogBasicInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

/**
 * <p>
 * 监控节点资源。
 * </p>
 */
public class MonitorNodesResource extends ManagerResourceBase {
	/**
	 * Supplies the localized text for operation-log entries; operationLogger writes those entries.
	 */
	private OperationResourceManager operationResourceManager = ManagementResourceUtil.getOperationResourceManager();
	private LocLogger operationLogger = LogUtil.getOperationLocLogger(ClusterReporterResource.class, operationResourceManager);
	/**
	 * Request-derived caller details, captured once in the constructor and appended to every
	 * operation-log message this resource writes.
	 */
	private OperationLogBasicInfo opLogBasicInfo;
	/**
	 * Assigned in initializeNodesManager; if it stays null, isResourceExist reports the resource
	 * as absent.
	 */
	private MonitorNodesManager monitorNodesManager;
	
	public MonitorNodesResource(Context context, Request request,
			Response response) {
		super(context, request, response);
		opLogBasicInfo = ManagementUtil.getOpLogBasicInfo(request);
		initializeNodesManager();
	}
	
	private void initializeNodesManager() {
		// PUT is declared here, but update uses it to delete the listed nodes rather than to
		// replace content.
		setSupportedOperations(util.supportedOperations("GET", "HEAD", "POST", "PUT"));
		this.monitorNodesManager = util.getMonitorManager().getMonitoredNodesManager();
	}

	/**
	 * 获取所有节点信息。
	 */
	@Override
	public final Object getResourceContent() {
		List<MonitorNodeInfo> nodeInfos = new ArrayList<MonitorNodeInfo>();
		for (MonitorNodeInfo nodeInfo : monitorNodesManager.getMonitorNodeInfos()) {
			// The password is cleared on a new object built from each stored node, not on the
			// manager's own instance, so the GET response never carries managerPassword.
			MonitorNodeInfo content = new MonitorNodeInfo(nodeInfo);
			content.managerPassword = null;
			nodeInfos.add(content);
		}
		return nodeInfos;
	}

	@Override
	public final Object getRequestEntityObject() {
		Object result = null;
		Decoder decoder = getAdaptedDecoder(getRequestEntityVariant()
				.getMediaType());
		// For PUT, the body is parsed as a list of node-id strings by the decoder matching the
		// request media type; any parse failure becomes a 400 with a localized message, and the
		// cause is kept.
		if(getRequest().getMethod().equals(Method.PUT)) {
			try {
				result = decoder.toList(getRequest().getEntityAsText(), String.class);
			} catch (Exception e) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
						ManagementResourceUtil.getResourceManager().getMessage("MonitoredNodesResource.getRequestEntityObject.nodeIds.invalid"), e);
			}
		} else {
			// Every other method with a body (POST here) is decoded into MonitorNodePostContent.
			result = util.getRequestEntityObject(this, MonitorNodePostContent.class);
		}
		return result;
	}
	
	@Override
	public final void update(Object o) {
		// The unchecked cast relies on the PUT check having confirmed a List; the elements
		// themselves are never type-checked.
		@SuppressWarnings("unchecked")
		List<String> ids = (List<String>) o;
		// Removal runs before logging; an empty list removes nothing and writes no log entry.
		monitorNodesManager.removeMonitorNodes(ids);
		String idStr = ids.toString();
		if(ids.size() > 0) {
			operationLogger.info(operationResourceManager.getMessage("MonitoredNodesResource.update.success", idStr.substring(0,idStr.length() - 1)) + opLogBasicInfo);
		}
	}

	@Override
	public final PostResult createChild(Object o) {
		MonitorNodePostContent postContent = (MonitorNodePostContent) o;
		// RabbitMQ deployment runs before the id is assigned and the node is added, so a
		// deployment failure returns 400 and registers nothing.
		if (postContent.deployRabbitMQ) {
			try {
				MonitorManagerUtils.deployRabbitMQConfig(postContent, util.getMonitorManager().getMonitorConfigManager().getRabbitMQConfig());
		    } catch (Exception e) {
		    	throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
		        		" deploy rabbitmq config failed.", e);
		    }
		}
		// The id is 8 characters drawn from lowercase letters and digits; nothing here checks it
		// against existing node ids.
		postContent.id = RandomStringUtils.random(8, "abcdefghijklmnopqrstuvwxyz0123456789");
		monitorNodesManager.addMonitorNode(postContent);
		operationLogger.info(operationResourceManager.getMessage("MonitoredNodesResource.createChild.add", postContent.id) + opLogBasicInfo);
		PostResult pr = new PostResult();
		String childUrl = getRemainingURL();
		pr.childContent = postContent;
		pr.childID = postContent.id;
		// The child URL is the remaining URL plus "/" plus the id; for example, a remaining URL
		// ending "/monitornodes" with id "a1b2c3d4" gives ".../monitornodes/a1b2c3d4".
		pr.childUrl = childUrl + "/" + postContent.id;
		return pr;
	}

	@Override
	public final void checkRequestEntityObjectValid(Object obj) {
		// A missing body is rejected with 400 whatever the method.
		if(obj == null) {
			HttpException he = new HttpException(ManagementResourceUtil.getResourceManager()
                    .getMessage("MonitoredNodesResource.checkRequestEntityObjectValid.param.null"));
            he.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
            throw he;
		}
		Method method = getRequest().getMethod();
		if(Method.POST.equals(method)) {
			if(!(obj instanceof MonitorNodePostContent)) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
		        		ManagementResourceUtil.getResourceManager()
		        		.getMessage("MonitoredNodesResource.checkRequestEntityObjectValid.param.invalidType"));
			}else {
				MonitorNodePostContent postContent = (MonitorNodePostContent) obj;
				if (StringUtils.isEmpty(postContent.address)) {
					throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
							ManagementResourceUtil.getResourceManager()
									.getMessage("MonitoredNodesResource.checkRequestEntityObjectValid.param.monitorNodeInfo.address.empty"));
				}
				// The node counts as online only if both its root URL and its "/services" URL
				// answer; if either fails, the request gets 400.
				boolean isNodeActive = UrlTool.checkUrlActive(MonitorManagerUtils.trimLastSlash(postContent.address) + "/", null);
				boolean isNodeServicesActive = UrlTool.checkUrlActive(MonitorManagerUtils.trimLastSlash(postContent.address) + "/services", null);
				if(!isNodeActive || !isNodeServicesActive) {
					throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "node is offline or node address is invalid.");
				}
				// The duplicate and account checks run only after the address has proved
				// reachable, so an offline node is rejected before its address or alias is
				// compared with the registered nodes.
				MonitorManagerUtils.checkAddressDuplicate(postContent, util.getMonitorManager().getMonitoredNodesManager().getMonitorNodeInfos());
				MonitorManagerUtils.checkNodeAliasDuplicate(postContent, util.getMonitorManager().getMonitoredNodesManager().getMonitorNodeInfos());
				MonitorManagerUtils.checkManagerAccountRight(postContent);
			}
		} else if (Method.PUT.equals(method)) {
			// PUT only checks that the body is a List; GET and HEAD get no check beyond the null
			// test.
			if(!(obj instanceof List<?>)) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
		        		ManagementResourceUtil.getResourceManager()
		        		.getMessage("MonitoredNodesResource.checkRequestEntityObjectValid.param.invalidType"));
			}
		}
	}
	
	@Override
	public boolean isResourceExist(){
		return null != monitorNodesManager;
	}
	
	@Override
    public Map<String, Object> getCustomVariableMap() {
    	return super.getCustomVariableMapWithContent();
    }

}
