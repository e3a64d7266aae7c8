package com.torrerio.server.config;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Groups the alarm settings under one id: the hardware, instance-access and node-server
 * sub-configurations, plus a string of the node ids they apply to. The copy constructor builds new
 * sub-configuration objects from the source's.
 */
public class AlarmConfig implements Serializable {
	private static final long serialVersionUID = 8366627609925132550L;

	/**
	 * 配置Id
	 */
	public String id;

	/**
	 * 硬件告警配置
	 */
	public HardwareAlarmConfig hardware;

	/**
	 * 实例接入告警配置
	 */
	public InstanceAccessAlarmConfig instanceAccess;

	/**
	 * 节点服务告警配置
	 */
	public NodeServerAlarmConfig nodeServer;

	/**
	 * 应用的节点id
	 */
	public String applyNodeIds;

	public AlarmConfig() {

	}

	/**
	 * Unlike the other copy constructors nearby, a null source does not throw. The constructor
	 * simply returns and leaves every field null.
	 */
	public AlarmConfig(AlarmConfig alarmConfig) {
		if(alarmConfig == null) {
			return;
		}
		this.id = alarmConfig.id;
		// Each of the three sub-configurations is rebuilt through its own copy constructor, so the
		// copy does not hold the source's sub-configuration objects.
		this.hardware = new HardwareAlarmConfig(alarmConfig.hardware);
		this.instanceAccess = new InstanceAccessAlarmConfig(alarmConfig.instanceAccess);
		this.nodeServer = new NodeServerAlarmConfig(alarmConfig.nodeServer);
		this.applyNodeIds = alarmConfig.applyNodeIds;
	}

	@Override
	public boolean equals(Object obj) {
		// A null argument fails the instanceof test and yields false. There is no identity
		// shortcut before this check.
		if(obj instanceof AlarmConfig) {
			AlarmConfig alarmConfig = (AlarmConfig) obj;
			EqualsBuilder equalsBuilder = new EqualsBuilder();
			equalsBuilder.append(this.id, alarmConfig.id);
			equalsBuilder.append(this.hardware, alarmConfig.hardware);
			equalsBuilder.append(this.instanceAccess, alarmConfig.instanceAccess);
			equalsBuilder.append(this.nodeServer, alarmConfig.nodeServer);
			equalsBuilder.append(this.applyNodeIds, alarmConfig.applyNodeIds);
			return equalsBuilder.isEquals();
		}
		return false;
	}

	@Override
	public int hashCode() {
		// applyNodeIds is left out of the hash. Configs that differ only in that field hash the
		// same, which stays consistent with equals.
		HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(1421, 1423);
		hashCodeBuilder.append(this.id);
		hashCodeBuilder.append(this.hardware);
		hashCodeBuilder.append(this.instanceAccess);
		hashCodeBuilder.append(this.nodeServer);
		return hashCodeBuilder.toHashCode();
	}
}
