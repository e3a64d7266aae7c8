/*
 * Contract for reading the current MessageQueueConfig and replacing it with a new one.
 */
package com.torrerio.server.config;

public interface MessageQueueConfigManager {
	MessageQueueConfig getMessageQueueConfig() ;
	void updateMessageQueueConfig ( MessageQueueConfig messageQueueConfig ) ;
}
