/*
 * Serves the signed-in user's messages: listing them as a page, changing their status, deleting
 * them by id, and counting those needing attention. Every method but the listing answers 401 when
 * nobody is logged in. All work goes to the `MessageComponent`, which the resource gets from the
 * bean factory or receives through the package-private constructor.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.alibaba.fastjson.JSON;
import com.torrerio.iportal.web.commontypes.MessageInfo;
import com.torrerio.iportal.web.commontypes.MessageParameter;
import com.torrerio.iportal.web.commontypes.MessageStatusSetting;
import com.torrerio.iportal.web.components.MessageComponent;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.rest.Template;
import com.torrerio.services.util.TypedResourceManager;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;

import org.restlet.data.Status;

public class MessageContentResource extends IportalJaxrsResourceBase {
	
	/**
	 * Bean name used as it stands.
	 */
	MessageComponent messageComponent = (MessageComponent) beanFactory.getBean("messageCompoment");

	/**
	 * Inside this class the name `manager` means this static message bundle, which hides the
	 * inherited field of the same name that other resources use for user accounts.
	 */
	private static TypedResourceManager<IPortalResource> manager = new TypedResourceManager<IPortalResource>(
			IPortalResource.class);
	
	public MessageContentResource() {
		
	}
	
	/**
	 * Replaces the component fetched from the bean factory with the one the caller passes in.
	 */
	MessageContentResource(MessageComponent messageComponent) {
    	this.messageComponent = messageComponent;
    }

	
	//获得消息内容列表
	@GET
	@Template(name = "iportalMyMessage.ftl")
	public Page<MessageInfo> getMessage(@Context HttpServletRequest request) {
		String userName = getCurrentUserName();
		MessageParameter param = UrlTool.buildMessageParameter(request);
		// The receiver is always overwritten with the current user name, so query parameters can
		// only narrow that user's own messages.
		param.receiver = userName;
		return messageComponent.getMessage(param);
	}
	
	@PUT
	public MethodResult updateMessageStatus(MessageStatusSetting status) {
		if (!isLogin()) {
			throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
					manager.getMessage(IPortalResource.ALLRESOURCE_IPORTAL_LOGIN_FIRST));
		}
		MethodResult result = new MethodResult();
		result.setSucceed(messageComponent.updateMessageStatus(status));
		return result;
	}
	
	@DELETE
	public MethodResult deleteMessage(@Context HttpServletRequest request) {
		if (!isLogin()) {
			throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
					manager.getMessage(IPortalResource.ALLRESOURCE_IPORTAL_LOGIN_FIRST));
		}
		// `ids` must be a JSON array of integers such as "[1,2,3]"; a value that fails to parse
		// gives 400.
		String idsStr = UrlTool.buildUrlParameter(request).get("ids");
		MethodResult result = new MethodResult();
		List<Integer> ids = null;
		try {
			ids = JSON.parseArray(idsStr, Integer.class);
		} catch (Exception e) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
	                manager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL,"ids"),e);
		}
		result.setSucceed(messageComponent.deleteMessageByIds(ids));
		return result;
	}
	
	@Path("/attentioncount")
	@GET
	public Integer getAttentionCount() {
		if (!isLogin()) {
			throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
					manager.getMessage(IPortalResource.ALLRESOURCE_IPORTAL_LOGIN_FIRST));
		}
		
		String userName = getCurrentUserName();
		
		// The count is always for the current user; no receiver is taken from the request.
		return messageComponent.getAttentionCount(userName);
	}
}
