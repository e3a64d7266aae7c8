/*
 * Exposes the server's message queue configuration. GET and HEAD return it, and PUT reads the body
 * as a MessageQueueConfig and writes it through the configuration object. Because the resource
 * always exists, every accepted PUT is handled as an update.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.config.MessageQueueConfig;
import com.torrerio.services.rest.HttpException;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

/**
 * 消息队列配置的资源。
 * 
 */
public class MessageQueueResource extends ManagerResourceBase {	
	
	public MessageQueueResource(Context context, Request request, Response response) {
		super(context, request, response);		
		buildBaseVariableMap();
	}

	private void buildBaseVariableMap() {
		// 建议采用super方法封装
		util = new ManagementRestUtil(getRestContext());
		// util is created just above because the supported operations are built through it.
		String[] ss = { "GET", "HEAD", "PUT" };
		setSupportedOperations(util.supportedOperations(ss));		
	}	

	@Override
	public final boolean isResourceExist() {
		return true;
	}

	@Override
	public Object getResourceContent() {
		return util.getServerConfiguration().getMessageQueueConfig();
	}

	public final void checkRequestEntityObjectValid(Object object) {
		// A missing request object is rejected with HttpException.
		if (object == null)
			throw new HttpException();
	}

	@Override
	public final Object getRequestEntityObject() {
		return util.getRequestEntityObject(this, MessageQueueConfig.class);
	}

	@Override
	public final boolean isUpdate() {
		return isResourceExist();
	}

	@Override
	public final void update(Object requestObject) {
		util.getConfiguration().updateMessageQueueConfig((MessageQueueConfig) requestObject);
	}

}
