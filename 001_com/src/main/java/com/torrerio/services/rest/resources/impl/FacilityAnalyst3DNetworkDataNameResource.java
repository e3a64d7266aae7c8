/*
 * Read-only resource for one network dataset in 3D facility analysis, answered over GET and HEAD.
 * It exists only when the helper's component is initialized and holds data under the network name
 * taken from the request. Its realtime status is the component's content for that name. Entity
 * hooks return null or do nothing, while addResourceContent, createChild and isAddContent throw
 * UnsupportedOperationException.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.commontypes.RequestEntityParamInfo;
import com.torrerio.services.rest.resources.StaticResource;
import com.torrerio.services.rest.util.FacilityAnalyst3DUtil;

import java.util.ArrayList;
import java.util.List;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;

/**
 * 
 * 三维地理网络中设施分析资源上下文
 */
public class FacilityAnalyst3DNetworkDataNameResource extends StaticResource {
	/**
	 * Created in the constructor; the existence check and the realtime status read the component
	 * and the network name through it.
	 */
	private FacilityAnalyst3DUtil util = null;

	/**
	 * 构造函数。
	 * 
	 * @param context
	 *            Restlet context
	 * @param request
	 *            Restlet request
	 * @param response
	 *            Restlet response
	 */
	public FacilityAnalyst3DNetworkDataNameResource(Context context, Request request,
			Response response) {
		super(context, request, response);
		// 设置支持的HTTP方法。处理GET与HEAD即可。
		List<String> supportedMethods = new ArrayList<String>();
		supportedMethods.add(Method.GET.getName());
		supportedMethods.add(Method.HEAD.getName());
		addSupportedOperations(supportedMethods);

		util = new FacilityAnalyst3DUtil(this);
	}

	@Override
	public boolean isResourceExist() {
		// The initialization test runs first, so dataExist is never called while the component is
		// not ready.
		if (!util.componentInitialized()) {
			return false;
		}
		return util.dataExist(util.getNetworkDataName());
	}

	protected Object getRealtimeResourceStatus() {
		return util.getComponent().getContent(util.getNetworkDataName());
	}

	public void checkRequestEntityObjectValid(Object obj) throws HttpException {
		// ignore implementation
	}

	@Override
	public Object getRequestEntityObject() throws HttpException {
		return null;
	}

	public void addResourceContent(Object resourceContent) {
		throw new UnsupportedOperationException();
	}

	public PostResult createChild(Object entityObject) throws HttpException {
		throw new UnsupportedOperationException();
	}

	public Object getChildResourceStatus(String resourceID) {
		// ignore implementation
		return null;
	}

	/**
	 * Always false, whatever isResourceExist reports.
	 */
	protected boolean isResourceExistForRealtime() {
		return false;
	}

	public boolean isAddContent() {
		throw new UnsupportedOperationException();
	}

	public RequestEntityParamInfo getRequestEntityParamInfo(Method method) {
		return null;
	}

}
