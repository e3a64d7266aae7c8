/*
 * RabbitMQ consumer that decodes each delivered body as UTF-8 JSON into an MQMessage and passes it
 * to a listener delegate from SimpleEventHelper. The other callbacks do nothing.
 */
package com.torrerio.services.messagebus;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Consumer;
import com.rabbitmq.client.Envelope;
import com.rabbitmq.client.ShutdownSignalException;
import com.torrerio.services.components.commontypes.MQMessage;
import com.torrerio.services.event.SimpleEventHelper;
import com.torrerio.services.rest.util.FastJsonUtils;

import java.io.IOException;

import org.json.JSONException;

public class MessageBusConsumer implements Consumer {

    private HandleMessageListener listener;
    private FastJsonUtils jsonUtils = new FastJsonUtils();

    public MessageBusConsumer() {
        this.listener = SimpleEventHelper.createDelegate(HandleMessageListener.class);
    }

    /**
     * Registers l with the delegate created in the constructor, which handleDelivery calls for
     * each decoded message.
     */
    public void setHandleMessageListener(HandleMessageListener l) {
        SimpleEventHelper.addListener(listener, l);
    }

    @Override
    public void handleConsumeOk(String s) {

    }

    @Override
    public void handleCancelOk(String s) {

    }

    @Override
    public void handleCancel(String s) throws IOException {

    }

    @Override
    public void handleDelivery(String consumerTag, Envelope envelope, AMQP.BasicProperties properties, byte[] body)
            throws IOException {
        // The body is decoded as UTF-8 regardless of any content encoding in the message
        // properties.
        String jsonString = new String(body, "UTF-8");
        MQMessage mqMessage = null;
        try {
            mqMessage = jsonUtils.fromJson(jsonString, MQMessage.class);
            listener.handleMessage(mqMessage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleShutdownSignal(String s, ShutdownSignalException e) {

    }

    @Override
    public void handleRecoverOk(String s) {

    }
}
