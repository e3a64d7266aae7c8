/*
 * Receiver-side settings that say whether notifications are received and from which queue, with
 * copying and equality over both fields.
 */
package com.torrerio.server.config;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class MonitorReceiverConfig {
	// 是否启用接收通知的功能
	public boolean enabled = false;
	// 接收通知的消息队列名称
	public String queue;

	public MonitorReceiverConfig() {

	}

	/**
	 * A null config leaves enabled false and queue null.
	 */
	public MonitorReceiverConfig(MonitorReceiverConfig config) {
		if (config != null) {
			this.enabled = config.enabled;
			this.queue = config.queue;
		}
	}

	@Override
	public boolean equals(Object obj) {
		if(obj == null){
			return false;
		}
		if (!(obj instanceof MonitorReceiverConfig)){
			return false;
		}
		MonitorReceiverConfig other = (MonitorReceiverConfig) obj;
		EqualsBuilder builder = new EqualsBuilder();
		builder.append(enabled, other.enabled).append(queue, other.queue);
		return builder.isEquals();
	}

	@Override
	public int hashCode() {
		// For the defaults, false adds 1 and null adds 0: 1153*1155+1 = 1331716, and 1331716*1155
		// = 1538131980.
		return new HashCodeBuilder(1153, 1155).append(enabled).append(queue).
				toHashCode();
	}
}
