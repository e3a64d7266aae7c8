/*
 * Gives every ResourceBase hook a fixed do-nothing answer. isResourceExist, isUpdate and
 * isAddContent answer false, the getters return null, and the write hooks return without effect. A
 * subclass can override just the hooks it serves and inherit these defaults for the rest.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.commontypes.RequestEntityParamInfo;
import com.torrerio.services.rest.resources.ResourceBase;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;

public class DefaultResourceBase extends ResourceBase {


	public DefaultResourceBase(Context context, Request request, Response response) {
		super(context, request, response);
	}

	@Override
	public boolean isResourceExist() {
		return false;
	}

	@Override
	public Object getRequestEntityObject() throws HttpException {
		return null;
	}

	@Override
	public Object getResourceContent() {
		return null;
	}

	@Override
	public boolean isUpdate() {
		return false;
	}

	@Override
	public void update(Object requestEntityObject) throws HttpException {
	}

	@Override
	public void doDelete() {

	}

	@Override
	public void create(Object requestEntityObject) throws HttpException {
	}

	/**
	 * Returning null gives no PostResult, so no child id or URL is produced here.
	 */
	@Override
	public PostResult createChild(Object requestEntityObject) throws HttpException {
		return null;
	}


	@Override
	public void addResourceContent(Object content) {
	}

	@Override
	public Object getChildResourceStatus(String remainingURL) {
		return null;
	}

	@Override
	public boolean isAddContent() {
		return false;
	}

	@Override
	public RequestEntityParamInfo getRequestEntityParamInfo(Method postOrPut) {
		return null;
	}

}
