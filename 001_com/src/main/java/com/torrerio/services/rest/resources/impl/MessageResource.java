/*
 * Handles one message on the message bus, identified by the messageID path attribute. GET and HEAD
 * fetch the message, and DELETE removes it. The id is decoded and stripped of any extension when
 * the resource is built, and existence is checked against the bus. getResourceContent stores the
 * fetched message in a field that getCustomVariableMap then serializes to JSON, so the content
 * must be read first.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.commontypes.MQMessage;
import com.torrerio.services.messagebus.MessageBus;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.util.ResourceManager;

import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Reference;
import org.restlet.data.Status;

/**
 * 对某个特定的消息进行查询或者删除处理的资源。
 * 
 */
public class MessageResource extends ManagerResourceBase {
	private static ResourceManager resourceManager = ManagementResourceUtil.getResourceManager();

	private String messageId;
	
	private MQMessage message;
	
	private MessageBus messageBus;

	public MessageResource(Context context, Request request, Response response) {
		super(context, request, response);
		buildBaseVariableMap();
	}

	private void buildBaseVariableMap() {

		String[] ss = { "GET", "HEAD", "DELETE" };
		setSupportedOperations(util.supportedOperations(ss));

		//获取消息总线实例
		messageBus = MessageBus.getInstance();
		
		messageId = extractMessageId(getRequest());
	}

	/**
	 * The attribute is URL-decoded, then everything from the last dot on is removed. For example,
	 * "abc.json" becomes "abc" and "a.b.json" becomes "a.b". An id that itself contains a dot and
	 * is sent without an extension therefore loses its last segment.
	 */
	private String extractMessageId(Request request) {
		if (request == null) {
			throw new IllegalArgumentException(resourceManager.getMessage("ManagementRestUtil.argument.request.null"));
		}
		
		String messageId = (String) request.getAttributes().get("messageID");
		messageId =  Reference.decode(messageId);

        // 去掉扩展名
        if(messageId.indexOf('.') != -1) {
            messageId = messageId.substring(0, messageId.lastIndexOf('.'));
        }

		return messageId;
	}

	@Override
	public final Object getResourceContent() {
		message = messageBus.getMessage(messageId);
		return message;
	}

	@Override
	public final Map<String, Object> getCustomVariableMap() {
		Map<String, Object> customVariableMap = getCustomVariableMapWithContent();
		customVariableMap.put("message", JsonConverter.toJson(message));

		return customVariableMap;
	}
	
	@Override
	public final void doDelete(){
		// A false result from the bus becomes a 503 response with a localized message.
		if(!messageBus.deleteMessage(messageId)){
			throw new HttpException(Status.SERVER_ERROR_SERVICE_UNAVAILABLE, resourceManager.getMessage("MessageResource.deleteMessage.failed"));
		}
	}

	@Override
	public final boolean isResourceExist() {
		return messageBus.isMessgaeExist(messageId);
	}
}
