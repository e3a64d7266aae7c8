/*
 * A plain value object for one service. The copy method gives a new instance, and equal compares
 * two instances field by field. Neither one reads rank, username or password. So a copy has those
 * at their defaults, and two services that differ only in them still count as equal.
 */
package com.torrerio.services.cluster;

import java.io.Serializable;

/**
 * 用于描述服务信息
 */
public class ServiceInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 服务名称
	 */
	public String name;
	/**
	 * 服务类型
	 */
	public String type;
	/**
	 * 服务地址值
	 */
	public String address;
	/**
	 * 服务协议类型
	 */
	public String protocol;
	/**
	 * 服务负载值
	 */
	public long load;
	/**
	 * 服务权重值
	 */
	public double weight;
	/**
	 * 服务的优先级
	 */
	public long rank;
	/**
	 * 附加信息
	 */
	public String[] additions;
	/**
	 * 用户名称
	 */
	public String username;
	/**
	 * 密码
	 */
	public String password;

	public ServiceInfo copy() {
		ServiceInfo info = new ServiceInfo();
		if (this.additions != null) {
			// A fresh array lets the copy's additions be replaced without touching the original's.
			info.additions = new String[this.additions.length];
			System.arraycopy(this.additions, 0, info.additions, 0,
					this.additions.length);
		}
		info.name = this.name;
		info.type = this.type;
		info.address = this.address;
		info.protocol = this.protocol;
		info.load = this.load;
		info.weight = this.weight;
		return info;
	}

	public boolean equal(ServiceInfo info) {
		// Additions are checked only for null and length, so ["a"] and ["b"] pass this step.
		if ((info.additions != null) && (this.additions != null)	&& info.additions.length != this.additions.length) {
			return false;
		} else if ((info.additions == null) && (this.additions != null)) {
			return false;
		} else if((info.additions != null) && (this.additions == null)) {
			return false;
		} else if(!info.address.equals(this.address)){
			return false;
		} else if(!(info.load == this.load)){
			return false;
		} else if(!info.name.equals(this.name)){
			return false;
		} else if(!info.protocol.equals(this.protocol)){
			return false;
		} else if(!info.type.equals(this.type)){
			return false;
		} else if(!(info.weight == this.weight)){
			return false;
		} else {
			return true;
		}
	}

}
