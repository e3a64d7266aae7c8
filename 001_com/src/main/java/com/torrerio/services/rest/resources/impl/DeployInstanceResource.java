/*
 * Handles PUT requests that deploy named service instances onto one cluster member. The
 * constructor reads the member id from the request's memberID attribute. It refuses, with a 400,
 * any id that is empty or is not a controllable member known to MonitorFactory, so a resource
 * object exists only for a valid target. A PUT body is read as a string array, and each name is
 * checked against the server's available service names. update then passes the id and names to the
 * server's deployInstance; GET returns no content.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.impl.ServerImpl;
import com.torrerio.services.cluster.MonitorFactory;
import com.torrerio.services.components.commontypes.Member;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.util.ResourceManager;

import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.MediaType;
import org.restlet.data.Status;

public class DeployInstanceResource extends ManagerResourceBase {

	private static ResourceManager resourceManager = ManagementResourceUtil.getResourceManager();
	private String serverId = "";
	private ServerImpl server;
	private String[] instanceNames;

	public DeployInstanceResource(Context context, Request request, Response response) {
		super(context, request, response);
		this.setSupportedOperations(util.supportedOperations("GET", "HEAD", "PUT"));
		// HTML is dropped from the supported media types, so this resource answers only in the
		// remaining formats.
		this.getSupportedMediaTypes().remove(MediaType.TEXT_HTML);
		server = util.getServer();
		// serverId must be read before buildBaseVariableMap, which validates it.
		serverId = getServerIdFromRequest();
		buildBaseVariableMap();
	}

	/**
	 * 此资源不提供资源内容。
	 *
	 * @return null
	 */
	@Override
	public final Object getResourceContent() {
		return null;
	}

	/**
	 * 获取前台PUT到此资源的HttpEntity，用于 Server.deployInstance() 部署新的服务实例。
	 *
	 * @return 前台PUT到此资源的HttpEntity所转换成的对象
	 */
	@Override
	public Object getRequestEntityObject() {
		return util.getRequestEntityObject(this, String[].class);
	}

	@Override
	public void checkRequestEntityObjectValid(Object requestEntityObject) {
		if (!(requestEntityObject instanceof String[])) {
			HttpException newEx = new HttpException(ManagementResourceUtil.getResourceManager()
					.getMessage("requestEntity.null"));
			newEx.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
			throw newEx;
		}
		instanceNames = (String[]) requestEntityObject;
		boolean isInstanceExist = false;
		String errorinstName = "";
		// The loop checks every name; if several are unknown, the error reports only the last of
		// them.
		Set<String> instanceNamesSet = server.listAvailableServiceNames();
		for (String instName : instanceNames) {
			if (!instanceNamesSet.contains(instName)) {
				isInstanceExist = true;
				errorinstName = instName;
			}
		}
		if (isInstanceExist) {
			throw new HttpException(400, resourceManager
					.getMessage("DeployInstanceResource.instance.notExist", errorinstName));
		}
	}

	@Override
	public void update(Object requestEntityObject) {
		instanceNames = (String[]) requestEntityObject;
		// A null body ends the call without deploying anything.
		if (instanceNames == null) {
			return;
		}
		server.deployInstance(serverId, instanceNames);
	}


	private void buildBaseVariableMap() {

		if (StringUtils.isEmpty(serverId)) {
			throw new HttpException(400, resourceManager
					.getMessage("Argument.illegal.nullOrZeroLength", "serverId"));
		}
		List<Member> members = MonitorFactory.getInstance().getMembers();
		boolean isControllable = false;
		for (Member member : members) {
			// A member qualifies only if it is controllable and its id equals serverId exactly.
			if (member.isControllable && member.id.equals(serverId)) {
				isControllable = true;
				break;
			}
		}

		if (!isControllable) {
			throw new HttpException(400, resourceManager
					.getMessage("DeployInstanceResource.controllableMember.notExist", serverId));
		}
	}


	private String getServerIdFromRequest() {
		String memberId = (String) getRequest().getAttributes().get("memberID");
		// Everything from the first dot on is cut off, so "m1.x" yields "m1"; an id without a dot
		// is kept whole.
		int i = memberId.indexOf('.');
		if (i != -1) {
			memberId = memberId.substring(0, i);
		}
		return memberId;
	}
}
