/*
 * Holds one message-bus request: the raw request parameters, the operation, priority, status, id,
 * commit time and instance name, each reached through a getter and setter. Status lives in the
 * nested MQMessageStatus. A new message already has one, in its waiting state.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.messagebus.MessageBus;

public class MQMessage {
	private String requestParam = null;
	private MessageBus.MQSupportOperate operate = null;
	//消息等级
	private int priority = 0;
	/**
	 * Pre-created so getMessageStatus returns a status object on a new message; setMessageStatus
	 * replaces it outright.
	 */
	private MQMessageStatus messageStatus = new MQMessageStatus();
	private String id = null;
	private String commitTime = null;
	private String instanceName;

	public String getRequestParam() {
		return requestParam;
	}

	public void setRequestParam(String requestParam) {
		this.requestParam = requestParam;
	}

	public MessageBus.MQSupportOperate getOperate() {
		return operate;
	}

	public void setOperate(MessageBus.MQSupportOperate operate) {
		this.operate = operate;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public MQMessageStatus getMessageStatus() {
		return this.messageStatus;
	}

	public void setMessageStatus(MQMessageStatus status) {
		this.messageStatus = status;
	}

	public String getID() {
		return this.id;
	}

	public void setID(String id) {
		this.id = id;
	}

	public String getCommitTime() {
		return this.commitTime;
	}

	/**
	 * Stores the commit time as a plain string; no format is checked.
	 */
	public void setCommitTime(String date) {
		this.commitTime = date;
	}
	
	public String getInstanceName() {
		return instanceName;
	}

	public void setInstanceName(String instanceName) {
		this.instanceName = instanceName;
	}	

	public static class MQMessageStatus {
		/**
		 * Default status text for a new status object; the two-argument constructor overrides it.
		 */
		private String status = "waitting";
		private String errorMessage;

		public String getStatus() {
			return this.status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getErrorMessage() {
			return this.errorMessage;
		}

		public void setErrorMessage(String msg) {
			this.errorMessage = msg;
		}

		public MQMessageStatus() {
		}

		public MQMessageStatus(String status, String msg) {
			this.status = status;
			this.errorMessage = msg;
		}
	}
}
