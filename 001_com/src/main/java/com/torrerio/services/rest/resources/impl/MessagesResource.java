/*
 * Lists the messages on the message bus for GET and HEAD. The list is read once when the resource
 * is built. That same list serves as the content and feeds getChildResourceInfos, which turns each
 * message into a child entry named by its id, with the type "message".
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.commontypes.MQMessage;
import com.torrerio.services.messagebus.MessageBus;
import com.torrerio.services.rest.commontypes.ChildResourceInfo;
import com.torrerio.services.rest.commontypes.ResourceConfig;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

/**
 * 消息集合资源。
 * 
 * 
 */

public class MessagesResource extends ManagerResourceBase {

	// 将收到的所有消息放到一个list里面
	List<MQMessage> messages = null;
	private ResourceUtil resourceUtil = new ResourceUtil();
	private ResourceManager resourceManager = ManagementResourceUtil.getResourceManager();

	public MessagesResource(Context context, Request request, Response response) {
		super(context, request, response);
		
		//获取消息总线服务实例
    	MessageBus messageBus = MessageBus.getInstance();
    	//获取到Server端消息总线上所有消息
    	messages = messageBus.getMessages();

		buildBaseVariableMap();
	}

	private void buildBaseVariableMap() {
		String[] ss = { "GET", "HEAD" };
		setSupportedOperations(util.supportedOperations(ss));
	}

	@Override
	public  Map<String, Object> getCustomVariableMap() {

		return super.getCustomVariableMapWithContent();
	}

	@Override
	public final Object getResourceContent() {
		return messages;
	}

	@Override
	public final boolean isResourceExist() {
		return true;
	}
	
	/**
	 * Builds one child entry per message, in list order, under the current remaining URL.
	 */
	public final List<ChildResourceInfo> getChildResourceInfos() {

		List<ChildResourceInfo> messageInfo = new ArrayList<ChildResourceInfo>();
		
		for (MQMessage message : messages) {
			// Every child takes its settings from the resource config with id "provider", and that
			// config's supported media types are copied onto each entry. The lookup is repeated
			// for each message.
			ResourceConfig config = getRestContext().getResourceManager().getAllResourceConfigs().findResourceConfigByID("provider");
			ChildResourceInfo child = resourceUtil.getChildResourceInfo(message.getID(), getRemainingURL(), "message", config,
					resourceManager.getMessage("ProviderSettingsResource.getChildResourceInfos.providerSettingResource.name.inconsistent"));
			child.supportedMediaTypes = getSupportedMediaTypes(config);
			messageInfo.add(child);
		}
		return messageInfo;
	}


}
