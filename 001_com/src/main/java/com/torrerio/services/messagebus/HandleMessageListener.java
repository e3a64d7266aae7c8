/*
 * Callback receiving each MQMessage decoded by MessageBusConsumer.
 */
package com.torrerio.services.messagebus;

import com.torrerio.services.components.commontypes.MQMessage;

public interface HandleMessageListener {
    public void handleMessage(MQMessage message);
}
