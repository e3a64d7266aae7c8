/*
 * Reports one message-bus message's commit time, ID and status for GET or HEAD. The ID comes from
 * the "messageid" request attribute, with any extension after the last dot removed. The message is
 * looked up once in the constructor, while existence is checked separately against the bus.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.DataException;
import com.torrerio.services.components.commontypes.MQMessage;
import com.torrerio.services.messagebus.MessageBus;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.commontypes.MQFeatureContent;
import com.torrerio.services.rest.commontypes.RequestEntityParamInfo;
import com.torrerio.services.rest.resources.ResourceBaseAdapter;

import java.util.ArrayList;
import java.util.List;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;

/**
 * 获取某条消息的详细信息。
 */
public class MQFeatureResource extends ResourceBaseAdapter {

	private String messageId;

	private MQMessage message;

	private MessageBus messageBus;

	public MQFeatureResource(Context context, Request request, Response response) throws DataException {
		super(context, request, response);

		List<String> supportedOperations = new ArrayList<String>();
		supportedOperations.add("GET");
		supportedOperations.add("HEAD");

		addSupportedOperations(supportedOperations);

		messageBus = MessageBus.getInstance();
		messageId = (String)getRequest().getAttributes().get("messageid");

		// Cuts at the last dot only: "42.json" becomes "42" and "a.b.json" becomes "a.b"; an ID
		// without a dot is used unchanged.
		if (messageId.indexOf('.') != -1) {
			int index = messageId.lastIndexOf('.');
			messageId = messageId.substring(0, index);
		}

		// Fetched once per resource instance; getResourceContent reads this stored result, not the
		// bus.
		message = messageBus.getMessage(messageId);
	}

	public boolean isResourceExist() {
		// Asks the bus again with the trimmed ID rather than testing the stored message.
		return messageBus.isMessgaeExist(messageId);
	}

	public Object getRequestEntityObject() throws HttpException {
		return null;
	}

	public Object getResourceContent() {
	    // When the constructor lookup found no message, the content is null.
	    if(message != null){
    		MQFeatureContent content = new MQFeatureContent();
    
    		content.commitTime = message.getCommitTime();
    		content.messageID = message.getID();
    		content.messageStatus = message.getMessageStatus();
    
    		return content;
	    }
		return null;
	}

	public RequestEntityParamInfo getRequestEntityParamInfo(Method method) {
		return null;
	}
}
