/*
 * Message-queue settings made of an on/off switch, a RabbitMQConfig and two strings for commit
 * time and day of week, with equality, hashing and copying over all four fields.
 */
package com.torrerio.server.config;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class MessageQueueConfig {

	public boolean				enabled;
	public RabbitMQConfig		rabbitMQConfig;
	public String commitTime;
	public String dayOfWeek;
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof MessageQueueConfig)) {
			return false;
		}
		MessageQueueConfig other = ( MessageQueueConfig ) obj;
		EqualsBuilder builder = new EqualsBuilder();
		builder.append ( enabled , other.enabled )
				.append ( rabbitMQConfig, other.rabbitMQConfig )
				.append ( commitTime, other.commitTime )
				.append ( dayOfWeek, other.dayOfWeek );
		return builder.isEquals();
	}

	/**
	 * Copies field by field; the result holds the same RabbitMQConfig object as this one, so
	 * changes made through either reference show in both.
	 */
	public final MessageQueueConfig copy() {
		MessageQueueConfig result = new MessageQueueConfig();
		result.enabled = enabled;
		result.rabbitMQConfig = rabbitMQConfig;
		result.commitTime = commitTime;
		result.dayOfWeek = dayOfWeek;
		return result;
	}

	@Override
	public int hashCode() {
		// Seeds must stay odd and non-zero for HashCodeBuilder.
		HashCodeBuilder builder = new HashCodeBuilder(1285, 1287);
		builder.append ( enabled );
		builder.append ( rabbitMQConfig );
		builder.append ( commitTime );
		builder.append ( dayOfWeek );
		return builder.toHashCode();
	}
}
