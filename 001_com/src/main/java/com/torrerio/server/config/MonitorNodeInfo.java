/*
 * Serializable settings for one monitored node: id, alias, address, binding switch, manager
 * account and password, and whether it may publish certain data-source services. Equality and
 * hashing cover all seven fields, and a copy constructor duplicates them.
 */
package com.torrerio.server.config;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class MonitorNodeInfo implements Serializable {
	private static final long serialVersionUID = -1340948454385749859L;
	
	public String id; // 节点的唯一id
	public String alias;
	public String address;// 节点的服务地址，ip+port
	public boolean enabled = false; // true 绑定 false 解绑
	public String managerAccount;
	public String managerPassword;
	// 为true才可以部署od和mongodb的数据源的服务
	public boolean servicePublishable;
	
    public MonitorNodeInfo() {
    }
	
    /**
     * Reads info without a null check, so a null argument throws NullPointerException.
     */
    public MonitorNodeInfo(MonitorNodeInfo info) {
    	this.id = info.id;
    	this.alias = info.alias;
    	this.address = info.address;
    	this.enabled = info.enabled;
    	this.managerAccount = info.managerAccount;
    	this.managerPassword = info.managerPassword;
    	this.servicePublishable = info.servicePublishable;
    }
    
	@Override
	public boolean equals(Object obj) {
		// Any MonitorNodeInfo subclass passes the instanceof test, so a MonitorNodeLiveInfo equals
		// a plain node whose seven fields match; managerPassword takes part, so a password change
		// makes two nodes unequal.
		if(obj instanceof MonitorNodeInfo){
			MonitorNodeInfo node = (MonitorNodeInfo)obj;
			EqualsBuilder builder = new EqualsBuilder();
			builder.append(this.id, node.id);
			builder.append(this.address, node.address);
			builder.append(this.enabled, node.enabled);
			builder.append(this.alias, node.alias);
			builder.append(this.managerAccount, node.managerAccount);
			builder.append(this.managerPassword, node.managerPassword);
			builder.append(this.servicePublishable, node.servicePublishable);
			return builder.isEquals();
		}else{
			return false;
		}
	}
	
	/**
	 * Uses the same seven fields as equals, with seeds 121 and 123.
	 */
	public int hashCode() {
		HashCodeBuilder builder = new HashCodeBuilder(121, 123);
		builder.append(this.id);
		builder.append(this.enabled);
		builder.append(this.address);
		builder.append(this.alias);
		builder.append(this.managerAccount);
		builder.append(this.managerPassword);
		builder.append(this.servicePublishable);
		return builder.toHashCode();
	}
}
