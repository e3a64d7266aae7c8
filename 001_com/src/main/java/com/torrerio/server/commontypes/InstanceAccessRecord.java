/*
 * One serialized access record: who made the request, from where, when, the method, URL and query,
 * the instance, component and interface it hit, and the response code. String fields start as "",
 * method as "GET" and the response code as 200. equals runs a superclass check before comparing
 * all eleven fields, and hashCode uses the same fields, so equal records hash alike.
 */
package com.torrerio.server.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 表示服务器访问的某一条记录
 *
 */
public class InstanceAccessRecord implements Serializable {

	/**
	 * Fixed so earlier serialized records still deserialize.
	 */
	private static final long serialVersionUID = -3581110300880749634L;

	/**
	 * 用户名
	 */
	public String userName = "";

	/**
	 * 远程节点
	 */
	public String proxyNode = "";

	/**
	 * 远程地址
	 */
	public String remoteAddress = "";

	/**
	 * 请求访问的时间
	 */
	public long accessTime;

	/**
	 * 请求方式
	 */
	public String method = "GET";

	/**
	 * 完整的请求地址
	 */
	public String requestURL = "";

	/**
	 * 请求参数
	 */
	public String queryString = "";

	/**
	 * 服务名称
	 */
	public String instanceName = "";

	/**
	 * 组件类别
	 */
	public String componentType = "";

	/**
	 * 接口类别
	 */
	public String interfaceType = "";

	/**
	 * 响应状态，200表示成功，其他表示失败
	 */
	public int responseCode = 200;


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
		// The superclass is Object, so the first operand is true and super.equals is never
		// reached; a new parent class would make its equals decide.
		return InstanceAccessRecord.class.getSuperclass().equals(Object.class) || super
				.equals(object);
	}

	/**
	 * （用来处理类中特定字段的）相等性比较的过程
	 */
	private boolean equalTo(Object object) {
		boolean isEqual = false;
		// Null or other types fail instanceof and are unequal.
		if (object instanceof InstanceAccessRecord) {
			InstanceAccessRecord bean = (InstanceAccessRecord) object;
			EqualsBuilder builder = new EqualsBuilder();
			builder.append(this.userName, bean.userName);
			builder.append(this.proxyNode, bean.proxyNode);
			builder.append(this.remoteAddress, bean.remoteAddress);
			builder.append(this.accessTime, bean.accessTime);
			builder.append(this.method, bean.method);
			builder.append(this.requestURL, bean.requestURL);
			builder.append(this.queryString, bean.queryString);
			builder.append(this.instanceName, bean.instanceName);
			builder.append(this.componentType, bean.componentType);
			builder.append(this.interfaceType, bean.interfaceType);
			builder.append(this.responseCode, bean.responseCode);
			isEqual = builder.isEquals();
		}
		return isEqual;
	}

	@Override
	public int hashCode() {
		// Appends the same eleven fields as equalTo, in the same order.
		HashCodeBuilder builder = new HashCodeBuilder();
		builder.append(this.userName);
		builder.append(this.proxyNode);
		builder.append(this.remoteAddress);
		builder.append(this.accessTime);
		builder.append(this.method);
		builder.append(this.requestURL);
		builder.append(this.queryString);
		builder.append(this.instanceName);
		builder.append(this.componentType);
		builder.append(this.interfaceType);
		builder.append(this.responseCode);
		return builder.toHashCode();
	}
}
