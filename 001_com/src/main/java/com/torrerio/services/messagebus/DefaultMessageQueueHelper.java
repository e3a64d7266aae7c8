/*
 * Routes the host's message-queue hooks to the MessageBus singleton: new config goes to
 * updateDefaultConfig, and destroy disposes the bus, after which getInstance builds a fresh one.
 */
package com.torrerio.services.messagebus;

import com.torrerio.server.config.MessageQueueConfig;
import com.torrerio.server.host.webapp.handlers.MessageQueueHelper;

public class DefaultMessageQueueHelper implements MessageQueueHelper {
    @Override
    public void updateDefaultMessageQueueCofig(MessageQueueConfig messageQueueConfig){
        MessageBus.getInstance().updateDefaultConfig(messageQueueConfig);
    }

    @Override
    public void destroy() {
        MessageBus.getInstance().dispose();
    }
}
