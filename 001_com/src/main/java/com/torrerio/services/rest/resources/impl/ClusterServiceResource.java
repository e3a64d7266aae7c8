/*
 * Serves the cluster service configuration as a whole: GET returns the current
 * ClusterServiceConfig, and PUT replaces it. checkRequestEntityObjectValid rejects a null or
 * wrongly typed entity. update writes the entity through updateClusterServiceConfig as the new
 * config, with no merge into the stored one.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.config.ClusterServiceConfig;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.commontypes.RequestEntityParamInfo;
import com.torrerio.services.util.ResourceManager;

import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;
import org.restlet.data.Status;

@SuppressWarnings("all")
public class ClusterServiceResource extends ManagerResourceBase {
	private ResourceManager resourceManager = ManagementResourceUtil.getResourceManager();

	/**
	 * 构造函数
	 */
	public ClusterServiceResource(Context context, Request request, Response response) {
		super(context, request, response);
		buildBaseVariableMap();
	}

	@Override
	public final Object getResourceContent() {
		// Read from the configuration on each call rather than cached in the resource.
		return this.util.getConfiguration().getClusterServiceConfig();
	}

	/**
	 * Registers GET, HEAD and PUT as the supported operations; nothing else is built here.
	 */
	private void buildBaseVariableMap() {
		setSupportedOperations(this.util.supportedOperations("GET", "HEAD", "PUT"));
	}

	@Override
	public final Object getRequestEntityObject() {
		return this.util.getRequestEntityObject(this, ClusterServiceConfig.class);
	}
	
	/**
	 * 检查请求实体对象时候正常
	 * 
	 * @param entity 实体对象
	 * 
	 * @category 参数域
	 */
	public final void checkRequestEntityObjectValid(Object entity) {
		String errMsg = null;
		HttpException e = null;
		// Both checks answer 400 Bad Request, but with different messages: one for null and one
		// for a wrong type.
		if (entity == null) {
			errMsg = this.resourceManager.getMessage("ClusterServiceResource.checkRequestEntityObjectValid.param.null");
			e = new HttpException(errMsg);
			e.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
			throw e;
		}
		if (!(entity instanceof ClusterServiceConfig)) {
			errMsg = this.resourceManager.getMessage("ClusterServiceResource.checkRequestEntityObjectValid.param.ClusterServiceConfig");
			e = new HttpException(errMsg);
			e.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
			throw e;
		}
	}

	/**
	 * 修改资源对象。
	 * @param entity 实体对象。
	 */
	@Override
	public final void update(Object entity) {
		// The cast relies on the entity being a ClusterServiceConfig. The whole object replaces
		// the stored config.
		ClusterServiceConfig clusterServiceConfig = (ClusterServiceConfig) entity;
		this.util.getConfiguration().updateClusterServiceConfig(clusterServiceConfig);
	}
	
	@Override
	public final RequestEntityParamInfo getRequestEntityParamInfo(Method method) {
		if (method == null) {
			throw new IllegalArgumentException(this.resourceManager.getMessage("param.null", new String[] { "getRequestEntityParamInfo", "method" }));
		}
		// Only PUT gets a parameter description, built from the fields of ClusterServiceConfig.
		// Other methods get null.
		if (method.equals(Method.PUT)) {
			RequestEntityParamInfo paramInfo = new RequestEntityParamInfo();
			paramInfo.indiscerptible = false;
			paramInfo.fieldMapping = this.getFieldMappingForClass(ClusterServiceConfig.class);
			return paramInfo;
		}
		return null;
	}

	@Override
	public final Map getCustomVariableMap() {
		return super.getCustomVariableMapWithContent();
	}
}
