/*
 * Extends an access record with an address string. The copying constructor takes the eleven listed
 * fields from an existing record and leaves address null for the caller to fill. The no-argument
 * constructor leaves every field at its default.
 */
package com.torrerio.services.monitor.commontypes;

import com.torrerio.server.commontypes.InstanceAccessRecord;

public class InstanceAccessMessage extends InstanceAccessRecord {
	private static final long serialVersionUID = 201506021017L;
	public String address;
	/**
	 * A null record throws NullPointerException on the first field read. Fields are assigned
	 * directly, so any mutable field objects are shared with the source record.
	 */
	public InstanceAccessMessage(InstanceAccessRecord instanceAccessRecord){
		this.userName = instanceAccessRecord.userName;
		this.accessTime = instanceAccessRecord.accessTime;
		this.method = instanceAccessRecord.method;
		this.requestURL = instanceAccessRecord.requestURL;
		this.queryString = instanceAccessRecord.queryString;
		this.remoteAddress = instanceAccessRecord.remoteAddress;
		this.responseCode = instanceAccessRecord.responseCode;
		this.proxyNode = instanceAccessRecord.proxyNode;
		this.componentType = instanceAccessRecord.componentType;
		this.instanceName = instanceAccessRecord.instanceName;
		this.interfaceType = instanceAccessRecord.interfaceType;
	}
	public InstanceAccessMessage(){
		
	}
}
