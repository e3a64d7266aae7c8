/*
 * Sender-side notification settings: a switch, a queue name, the local address and an optional
 * MonitorLogSetting, compared and hashed over all four.
 */
package com.torrerio.server.config;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class MonitorSenderConfig {
	// 是否启用发送通知的功能
	public boolean enabled = false;
	// 发送通知的消息队列名称，默认为空
	public String queue;
	// 当前发送信息的地址，默认为空
	public String localAddress;
    // 日志配置
    public MonitorLogSetting logSetting;

	public MonitorSenderConfig() {

	}

	/**
	 * A null config returns early and leaves the defaults. logSetting is rebuilt through its copy
	 * constructor, so the copy gets its own instance; a null logSetting stays null.
	 */
	public MonitorSenderConfig(MonitorSenderConfig config) {
		if (config == null) {
			return;
		}
		this.enabled = config.enabled;
		this.queue = config.queue;
		this.localAddress = config.localAddress;
        if (config.logSetting != null) {
            this.logSetting = new MonitorLogSetting(config.logSetting);
        }
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof MonitorSenderConfig) {
			MonitorSenderConfig other = (MonitorSenderConfig)obj;
			EqualsBuilder builder = new EqualsBuilder();
			builder.append(this.enabled, other.enabled);
			builder.append(this.queue, other.queue);
			builder.append(this.localAddress, other.localAddress);
            // Delegates to MonitorLogSetting.equals, which compares enabled and logLevel.
            builder.append(this.logSetting, other.logSetting);
			return builder.isEquals();
		}
		return false;
	}

	/**
	 * Hashes logSetting through its own hashCode, matching the equals step above.
	 */
	public int hashCode() {
		HashCodeBuilder builder = new HashCodeBuilder(65421, 65423);
		builder.append(this.enabled);
		builder.append(this.queue);
		builder.append(this.localAddress);
        builder.append(this.logSetting);
		return builder.toHashCode();
	}
}
