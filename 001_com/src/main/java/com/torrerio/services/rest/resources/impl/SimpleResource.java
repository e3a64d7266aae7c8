package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.commontypes.RequestEntityParamInfo;
import com.torrerio.services.rest.resources.ResourceBase;

import java.util.ArrayList;
import java.util.List;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;

/**
 * Abstract base for read-only resources. It limits operations to GET and HEAD and gives the
 * write-related hooks no-op, false or null defaults. Subclasses supply only the content and the
 * existence check.
 */
public abstract class SimpleResource extends ResourceBase {

	/** 仅支持 GET 与 HEAD 操作 */
	public SimpleResource(Context context, Request request, Response response) {
		super(context, request, response);
		List<String> supportedOperations = new ArrayList<String>();
		supportedOperations.add("GET");
		supportedOperations.add("HEAD");
		setSupportedOperations(supportedOperations);
	}

	public Object getChildResourceStatus(String childPart) {
		return null;
	}

	/** 新增子资源后，是否添加资源内容，如果为TRUE的话请重载该addResourceContent方法 */
	public boolean isAddContent() {
		// False by default, so addResourceContent is not expected to be overridden unless a
		// subclass changes this.
		return false;
	}

	/** 这个没有子资源.. */
	public PostResult createChild(Object requestEntityObject) {
		return null;
	}

	public void addResourceContent(Object requestEntityObject) {
	}

	@Override
	public abstract Object getResourceContent();

	/**
	 * False reports the resource as not updatable, matching the empty update below.
	 */
	public boolean isUpdate() {
		return false;
	}

	public void update(Object requestEntityObject) {
	}

	@Override
	public Object getRequestEntityObject() {
		return null;
	}

	public void create(Object requestEntityObject) {
	}

	public void doDelete() {
	}
	
	@Override
	public abstract boolean isResourceExist();

	/**
	 * Null means no request-entity parameter description is offered for any method.
	 */
	public RequestEntityParamInfo getRequestEntityParamInfo(Method requestMethod) {
		return null;
	}
}
