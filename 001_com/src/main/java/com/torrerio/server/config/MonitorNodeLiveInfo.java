/*
 * Extends node settings with runtime readings: online state, CPU ratio, memory used and total,
 * instance access count and unread exception count.
 */
package com.torrerio.server.config;

public class MonitorNodeLiveInfo extends MonitorNodeInfo {
	private static final long serialVersionUID = 201506091023L;
	public boolean isOnline;  //这是一个动态信息
	public double cpuRatio; //这是一个动态信息
	public double memUsed;//这是一个动态信息
	public double memTotal;//这是一个动态信息

	//node info
	public long instancesAccessCount = 0;//这是一个动态信息
	public long unReadExceptionCount = 0;//这是一个动态信息

	public MonitorNodeLiveInfo() {

	}

	/**
	 * Copies only the seven configured fields; every runtime reading starts at zero or false.
	 */
	public MonitorNodeLiveInfo(MonitorNodeInfo info){
		this.id = info.id;
		this.address = info.address;
		this.alias = info.alias;
		this.enabled = info.enabled;
		this.managerAccount = info.managerAccount;
		this.managerPassword = info.managerPassword;
		this.servicePublishable = info.servicePublishable;
	}

	/**
	 * Copies all thirteen fields, the runtime ones included. equals and hashCode come from
	 * MonitorNodeInfo, so two objects with different readings still compare equal.
	 */
	public MonitorNodeLiveInfo copy(){
		MonitorNodeLiveInfo info = new MonitorNodeLiveInfo();
		info.id = this.id;
		info.alias = this.alias;
		info.address = this.address;
		info.enabled = this.enabled;
		info.servicePublishable = this.servicePublishable;
		info.cpuRatio = this.cpuRatio;
		info.memTotal = this.memTotal;
		info.memUsed = this.memUsed;
		info.isOnline = this.isOnline;
		info.managerAccount = this.managerAccount;
		info.managerPassword = this.managerPassword;
		info.instancesAccessCount = this.instancesAccessCount;
		info.unReadExceptionCount = this.unReadExceptionCount;
		return info;
	}
}
