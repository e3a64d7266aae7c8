/*
 * Adds address, alias and a disused flag to a monitor alert record, with a constructor that
 * converts from the base record and a field-by-field copy. The inherited equals and hashCode
 * ignore the three added fields, so two contents that differ only there compare equal.
 */
package com.torrerio.server.commontypes;

/**
 * 异常内容
 *
 */
public class MonitorExceptionContent extends MonitorExceptionInfo {
	private static final long serialVersionUID = -7591780941093167625L;

	/**
	 * 地址
	 */
	public String address;
	/**
	 * 别名
	 */
	public String alias;
	/**
	 * 是否已弃用
	 */
	public Boolean disused;

	public MonitorExceptionContent() {
	}

	/**
	 * Copies only the base fields, so address, alias and disused stay null; the argument must be
	 * non-null.
	 */
	public MonitorExceptionContent(MonitorExceptionInfo monitorExceptionInfo) {
		this.id = monitorExceptionInfo.id;
		this.nodeId = monitorExceptionInfo.nodeId;
		this.type = monitorExceptionInfo.type;
		this.level = monitorExceptionInfo.level;
		this.status = monitorExceptionInfo.status;
		this.content = monitorExceptionInfo.content;
		this.occurTime = monitorExceptionInfo.occurTime;
	}

	/**
	 * The copy shares the same String, enum and boxed values, which are immutable, so changing a
	 * field on one object does not affect the other.
	 */
	public MonitorExceptionContent copy() {
		MonitorExceptionContent exceptionContent = new MonitorExceptionContent();
		exceptionContent.id = this.id;
		exceptionContent.nodeId = this.nodeId;
		exceptionContent.type = this.type;
		exceptionContent.level = this.level;
		exceptionContent.status = this.status;
		exceptionContent.content = this.content;
		exceptionContent.occurTime = this.occurTime;
		exceptionContent.address = this.address;
		exceptionContent.alias = this.alias;
		exceptionContent.disused = this.disused;
		return exceptionContent;
	}
}
