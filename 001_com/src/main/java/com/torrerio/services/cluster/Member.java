/*
 * Describes one cluster member: its id, token, address details and the services it uses. Equality
 * and hashing are built from the same fields through commons-lang builders, so equal members
 * always hash alike. The rank field takes no part in either.
 */
package com.torrerio.services.cluster;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class Member implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 成员ID
	 */
	public String id = null;
	/**
	 * 成员令牌
	 */
	public String token = null;
	/**
	 * 成员使用的服务信息
	 */
	public ServiceInfo[] services;
	/**
	 * 成员的优先级
	 */
	public long rank;
	/**
	 * 根路径
	 */
	public String uriRoot;
	/**
	 * 成员代表服务的主机名称
	 */
	public String hostName;
	/**
	 * 成员代表服务的监听端口
	 */
	public int port;
	/**
	 * 成员代表服务的IP地址
	 */
	public String ip;

	@Override
	public boolean equals(Object obj) {
		Boolean result = false;
		if (obj instanceof Member) {
			Member newMember = (Member) obj;
			EqualsBuilder builder = new EqualsBuilder();
			builder.append(this.id, newMember.id);
			builder.append(this.token, newMember.token);
			builder.append(this.uriRoot, newMember.uriRoot);
			builder.append(this.hostName, newMember.hostName);
			builder.append(this.port, newMember.port);
			builder.append(this.ip, newMember.ip);
			// Services are compared element by element with the element's own equals. Arrays of
			// different lengths, or one null and one non-null, leave the result false even when
			// every other field matches.
			if (this.services != null && newMember.services != null) {
				if (this.services.length == newMember.services.length) {
					for (int i = 0; i < this.services.length; i++) {
						builder.append(this.services[i], newMember.services[i]);
					}
					result = builder.isEquals();
				}
			} else {
				if (this.services == null && newMember.services == null) {
					result = builder.isEquals();
				}
			}
		}
		return result;
	}

	@Override
	public int hashCode() {
		// HashCodeBuilder needs two odd numbers, here the seed 111 and the multiplier 113.
		HashCodeBuilder builder = new HashCodeBuilder(111, 113);
		builder.append(this.id);
		builder.append(this.token);
		// A null services array adds nothing to the hash. The field order differs from equals, but
		// the set of fields is the same.
		if (this.services != null) {
			for (ServiceInfo info : this.services) {
				builder.append(info);
			}
		}
		builder.append(this.uriRoot);
		builder.append(this.hostName);
		builder.append(this.port);
		builder.append(this.ip);
		return builder.toHashCode();
	}

	@Override
	public String toString(){
		// Builds a multi-line text by reflection over every field, including the token and the
		// services array.
		return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
	}

}
