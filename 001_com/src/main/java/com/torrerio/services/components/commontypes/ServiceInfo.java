/*
 * Caches what a cluster knows about one resource: owner credentials, name, type, address,
 * protocol, load, weight, rank, the local and validity flags, digests and a token. The copy
 * constructor, which copy() wraps, creates new additions and historicalCounts arrays but shares
 * digests with the source. equals and hashCode cover every field except historicalCounts and
 * compare arrays element by element, so a fresh copy equals its source.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;
import java.util.Arrays;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 *        <p>
 *        资源信息对象
 *        </p>
 *        代表集群中的资源缓存起来的信息
 *
 */

public class ServiceInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * 文件夹名称
	 */
	public String[] additions;

	/**
	 * 资源所有用户
	 */
	public String username;
	/**
	 * 资源所有用户的密码
	 */
	public String password;
	/**
	 * 资源名称
	 */
	public String name;
	/**
	 * 资源类型
	 */
	public String type;
	/**
	 * 资源的地址
	 */
	public volatile String address;
	/**
	 * 资源的访问协议
	 */
	public String protocol;
	/**
	 * 资源的负载信息。
	 */
	public long load;
	/**
	 * 资源的权重值。
	 */
	public double weight;
	/**
	 * 资源的优先级。
	 */
	public long rank;
	/**
	 * 资源是否在本地。
	 */
	public boolean isLocal = false;

	/**
	 * 资源是否当前有效。
	 */
	public boolean isValid = true;

	/**
	 * 资源摘要信息，通过摘要信息，可以区分不同的子资源
	 */
	public String[] digests;

	/**
	 * 保留字段。
	 */
	public int[] historicalCounts;

	/**
	 * 集群中资源令牌。
	 */
	public String serviceToken;

	/**
	 * 将缓存的资源信息对象赋值
	 *
	 * @param resourceInfo 缓存的资源信息对象
	 */
	public ServiceInfo(ServiceInfo resourceInfo) {
		// A null source is rejected with IllegalArgumentException before any field is touched.
		if (null == resourceInfo) {
			throw new IllegalArgumentException();
		}
		if (null != resourceInfo.additions) {
			this.additions = new String[resourceInfo.additions.length];
			// A fresh array of the same length holds the source's element references, so replacing
			// an entry in one object's additions leaves the other object unchanged.
			System.arraycopy(resourceInfo.additions, 0, this.additions, 0, this.additions.length);
		}
		this.username = resourceInfo.username;
		this.password = resourceInfo.password;
		this.name = resourceInfo.name;
		this.type = resourceInfo.type;
		this.address = resourceInfo.address;
		this.protocol = resourceInfo.protocol;
		this.load = resourceInfo.load;
		this.weight = resourceInfo.weight;
		this.rank = resourceInfo.rank;
		this.isLocal = resourceInfo.isLocal;
		this.isValid = resourceInfo.isValid;
		// Unlike additions, digests is assigned by reference, so both objects see any element
		// written into this array afterwards.
		this.digests = resourceInfo.digests;
		if (null != resourceInfo.historicalCounts) {
			int arrayLength = resourceInfo.historicalCounts.length;
			this.historicalCounts = new int[arrayLength];
			this.historicalCounts = Arrays.copyOf(resourceInfo.historicalCounts, arrayLength);
		}

		this.serviceToken = resourceInfo.serviceToken;

	}

	public ServiceInfo() {
		super();
	}

	/**
	 * Gives the same result as the copy constructor: plain fields assigned, additions and
	 * historicalCounts re-created, digests shared.
	 */
	public ServiceInfo copy() {
		return new ServiceInfo(this);
	}

	@Override
	public boolean equals(Object obj) {
		return ((this == obj) || (preEqual(obj) && equalTo(obj)));
	}

	private boolean preEqual(Object obj) {
		// With Object as the superclass this is always true, so equalTo alone decides.
		return ServiceInfo.class.getSuperclass().equals(Object.class)
				|| super.equals(obj);
	}

	private boolean equalTo(Object anObject) {//NOPMD
		if (!(anObject instanceof ServiceInfo)) {
			return false;
		}
		ServiceInfo actual = (ServiceInfo) anObject;
		EqualsBuilder builder = new EqualsBuilder();
		// String arrays are compared element by element, so distinct arrays with equal contents
		// match; historicalCounts is left out.
		builder.append(this.additions, actual.additions);
		builder.append(this.username, actual.username);
		builder.append(this.password, actual.password);
		builder.append(this.name, actual.name);
		builder.append(this.type, actual.type);
		builder.append(this.address, actual.address);
		builder.append(this.protocol, actual.protocol);
		builder.append(this.load, actual.load);
		builder.append(this.weight, actual.weight);
		builder.append(this.rank, actual.rank);
		builder.append(this.isLocal, actual.isLocal);
		builder.append(this.isValid, actual.isValid);
		builder.append(this.digests, actual.digests);
		builder.append(this.serviceToken, actual.serviceToken);
		return builder.isEquals();
	}

	@Override
	public int hashCode() {
		// Uses the default HashCodeBuilder seeds. Because load, weight and rank are hashed,
		// changing them while the object sits in a hash-based collection makes it unfindable
		// there.
		HashCodeBuilder builder = new HashCodeBuilder();
		builder.append(this.load);
		builder.append(this.rank);
		builder.append(this.weight);
		builder.append(this.additions);
		builder.append(this.address);
		builder.append(this.name);
		builder.append(this.password);
		builder.append(this.protocol);
		builder.append(this.type);
		builder.append(this.username);
		builder.append(this.isLocal);
		builder.append(this.isValid);
		builder.append(this.digests);
		builder.append(this.serviceToken);
		return builder.toHashCode();
	}
}
