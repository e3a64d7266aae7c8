/*
 * Holds query parameters for searching server access records: a time range, filters for user,
 * proxy node, instance, component and interface, and paging through a start record and expected
 * count. Equality is split into a superclass check and a field comparison; hashCode covers the
 * same nine fields, so equal parameters hash alike.
 */
package com.torrerio.server.commontypes;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 表示对服务器访问记录进行查询的参数
 */
public class InstanceAccessQueryParameter {

	/**
	 * 查询的开始时间
	 */
	public long startTime;

	/**
	 * 查询的结束时间
	 */
	public long endTime;

	/**
	 * 用户名称
	 */
	public String userName;

	/**
	 * 远程节点
	 */
	public String proxyNode;

	/**
	 * 服务名称
	 */
	public String instanceName;

	/**
	 * 组件类型
	 */
	public String componentType;

	/**
	 * 接口类型
	 */
	public String interfaceType;

	/**
	 * 表示查询的起始记录，在访问时需要进行分页查询
	 */
	public int startRecord;

	/**
	 * 表示查询的期望数目，最好的情况下能够获取到这些记录。
	 */
	public int expectCount = 0;

	@Override
	public boolean equals(Object object) {
		// Same reference is equal at once; otherwise the superclass check must pass before the
		// fields are compared.
		if (object == this) {
			return true;
		}
		if (!preEqual(object)) {
			return false;
		}
		return equalTo(object);
	}

	/**
	 * （用来处理父类的相等性的）相等性预处理的过程。
	 */
	private boolean preEqual(Object object) {
		// The superclass is Object, so this returns true without calling super.equals; if the
		// class gains another parent, that parent's equals will gate the result.
		return InstanceAccessQueryParameter.class.getSuperclass().equals(Object.class) || super.equals(object);
	}

	/**
	 * （用来处理类中特定字段的）相等性比较的过程
	 */
	private boolean equalTo(Object object) {
		boolean isEqual = false;
		// Null or other types fail instanceof, so they are unequal.
		if (object instanceof InstanceAccessQueryParameter) {
			InstanceAccessQueryParameter bean = (InstanceAccessQueryParameter) object;
			EqualsBuilder builder = new EqualsBuilder();
			builder.append(this.startTime, bean.startTime);
			builder.append(this.endTime, bean.endTime);
			builder.append(this.userName, bean.userName);
			builder.append(this.instanceName, bean.instanceName);
			builder.append(this.componentType, bean.componentType);
			builder.append(this.interfaceType, bean.interfaceType);
			builder.append(this.startRecord, bean.startRecord);
			builder.append(this.expectCount, bean.expectCount);
			builder.append(this.proxyNode, bean.proxyNode);
			isEqual = builder.isEquals();
		}
		return isEqual;
	}

	@Override
	public int hashCode() {
		// Appends the same fields as equalTo, with proxyNode last in both.
		HashCodeBuilder builder = new HashCodeBuilder();
		builder.append(this.startTime);
		builder.append(this.endTime);
		builder.append(this.userName);
		builder.append(this.instanceName);
		builder.append(this.componentType);
		builder.append(this.interfaceType);
		builder.append(this.startRecord);
		builder.append(this.expectCount);
		builder.append(this.proxyNode);
		return builder.toHashCode();
	}
}
