/*
 * Serves one cluster member, chosen by the "memberID" path attribute, over REST. GET scans the
 * configured member list for that id. PUT passes the parsed body to the configuration's
 * updateClusterMemberInfo. DELETE removes the member through the server configuration writer. The
 * constructor stores the id and the request's operation-log info, and both write handlers append
 * that info to their log line.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.config.ClusterMemberInfo;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.management.util.ManagementUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.log.OperationLogBasicInfo;

import java.util.List;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

public class ClusterMemberResource extends ManagerResourceBase {
	
	private static OperationResourceManager operationResourceManager = ManagementResourceUtil.getOperationResourceManager();
	
	static LocLogger logger = LogUtil.getOperationLocLogger(InstancesAuthorizeResource.class, operationResourceManager);
	
	private String id;
	
	private OperationLogBasicInfo opLogInfo;
	
	public ClusterMemberResource(Context context, Request request, Response response) {
		super(context, request, response);
		// POST is not among the allowed methods, so new members are created through the collection
		// resource instead.
		setSupportedOperations(util.supportedOperations("GET", "HEAD", "PUT", "DELETE"));
		id = (String) request.getAttributes().get("memberID");
		opLogInfo = ManagementUtil.getOpLogBasicInfo(request);
	}

	@Override
	public final boolean isResourceExist() {
		// This always returns true, so existence is not checked here; an unknown id only shows up
		// as null from getResourceContent.
		return true;
	}

	@Override
	public final Object getRequestEntityObject() {
		return util.getRequestEntityObject(this, ClusterMemberInfo.class);
	}

	@Override
	public final Object getResourceContent() {
		List<ClusterMemberInfo> memberInfos = util.getConfiguration().getClusterMemberInfos();
		for (ClusterMemberInfo memberInfo : memberInfos) {
			// This is a linear scan and the first match wins. Members with a null id are skipped,
			// and a request without a memberID never matches because equals(null) is false.
			if (memberInfo.id != null && memberInfo.id.equals(id)) {
				return memberInfo;
			}
		}
		return null;
	}

	@Override
	public final void update(Object object) {
		ClusterMemberInfo memberInfo = (ClusterMemberInfo) object;
		// The member to update is identified by the body's own fields; the path id is not applied
		// to it here.
		util.getConfiguration().updateClusterMemberInfo(memberInfo);
		logger.info(operationResourceManager.getMessage("ClusterReporterResource.update.success") + opLogInfo);
	}
	
	@Override
	public final void doDelete() {
		// This removes by the path id without first checking that such a member exists.
		util.getServerConfiguration().getWriter().removeClusterMemberInfo(id);
		logger.info(operationResourceManager.getMessage("ClusterReporterResource.delete.success") + opLogInfo);
	}
	
	public void checkRequestEntityObjectValid(Object object) {
		// instanceof is false for null as well, so both a missing body and a wrong type produce
		// 400 Bad Request.
		if (!(object instanceof ClusterMemberInfo)) {
			HttpException httpException = new HttpException(ManagementResourceUtil.getResourceManager().getMessage("requestEntity.null"));
			httpException.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
			throw httpException;
		}
	}

}
