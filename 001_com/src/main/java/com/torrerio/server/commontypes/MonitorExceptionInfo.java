/*
 * Serializable record of one monitoring alert for a node: its id, type, level, read status, text
 * and time of occurrence. Equality and hashing are by value over all seven fields.
 */
package com.torrerio.server.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class MonitorExceptionInfo implements Serializable{
	private static final long serialVersionUID = 2151693818502941545L;

	/**
	 * 异常id
	 */
	public Integer id;
	/**
	 * 节点id
	 */
	public String nodeId;
	/**
	 * 异常类型枚举
	 */
	public MonitorExceptionType type;
	/**
	 * 异常等级
	 */
	public MonitorExceptionLevel level;
	/**
	 * 日志内容
	 */
	public String content;
	/**
	 * 状态
	 */
	public MonitorExceptionStatus status;
	/**
	 * 时间
	 */
	public Long occurTime;

	/**
	 * 异常类型枚举
	 */
	public enum MonitorExceptionType {
		RESOURCEUTILIZATION, // 资源占用
		SERVERCONNECTION, // 服务器连接问题
		NODESERVICES, // 节点服务异常停止
		INSTANCEACCESS // 实例异常停止
	}

	/**
	 * 异常等级枚举
	 */
	public enum MonitorExceptionLevel {
		WARNING, // 警告
		SEVERITY // 严重
	}

	/**
	 * 异常状态枚举
	 */
	public enum MonitorExceptionStatus {
		READ, UNREAD
	}

	/**
	 * Null or a different type gives false. Because instanceof is used, a subclass instance equals
	 * a base instance with the same seven fields.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}

		if (obj == this) {
			return true;
		}

		if (!(obj instanceof MonitorExceptionInfo)) {
			return false;
		}
		MonitorExceptionInfo info = (MonitorExceptionInfo) obj;
		return new EqualsBuilder().append(this.id, info.id).append(this.nodeId, info.nodeId).append(this.type, info.type).append(this.level, info.level).append(this.content, info.content)
				.append(this.status, info.status).append(this.occurTime, info.occurTime).isEquals();

	}

	@Override
	public int hashCode() {
		// HashCodeBuilder requires an odd initial value and an odd multiplier, and 11235 and 11237
		// are both odd. It hashes the same seven fields that equals compares, which keeps the two
		// consistent.
		HashCodeBuilder builder = new HashCodeBuilder(11235, 11237);
		builder.append(this.id);
		builder.append(this.nodeId);
		builder.append(this.type);
		builder.append(this.level);
		builder.append(this.content);
		builder.append(this.status);
		builder.append(this.occurTime);
		return builder.toHashCode();
	}
}
