/*
 * RabbitMQ consumer for a monitoring queue: run registers this object on the channel inherited
 * from EndPoint, and each delivered body goes unchanged to a MessageProcessor built from the
 * MonitorManager. MonitorMQHelper runs it on its own thread and stops it with cancelReceiver
 * followed by close.
 */
package com.torrerio.server.impl.nodemonitor;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Consumer;
import com.rabbitmq.client.Envelope;
import com.rabbitmq.client.ShutdownSignalException;
import com.torrerio.server.config.RabbitMQConfig;
import com.torrerio.server.impl.resource.ServerMonitorResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;

import org.slf4j.cal10n.LocLogger;

/**
 *
 * MonitorMQReceiver.java<br>
 * 监控模块队列信息的接收端
 *
 *
 */
public class MonitorMQReceiver extends EndPoint implements Consumer, Runnable {

    private static ResourceManager resourceManager = new ResourceManager(ServerMonitorResource.class);

    private static LocLogger logger = LogUtil.getLocLogger(MonitorMQReceiver.class, resourceManager);

    // 为了可以取消该Receiver.
    private String consumerTag = null;

    private MessageProcessor messageProcessor;

    public MonitorMQReceiver(String queue, RabbitMQConfig mqConfig, MonitorManager monitorManager) throws IOException {
        super(queue, mqConfig);
        messageProcessor = new MessageProcessor(monitorManager);
    }

    /**
     * This and the other empty Consumer callbacks mean that a broker-side cancel or a connection
     * shutdown is not reported anywhere.
     */
    public void handleCancel(String consumerTag) throws IOException {

    }

    public void handleCancelOk(String consumerTag) {

    }

    public void handleConsumeOk(String consumerTag) {

    }

    /**
     * Called by the client library for each message; the envelope and properties are unused.
     * Because auto-ack is on, an exception thrown here does not lead to redelivery.
     */
    public void handleDelivery(String consumerTag, Envelope envelope, AMQP.BasicProperties properties, byte[] body)
            throws IOException {
        messageProcessor.process(body);
    }

    public void handleRecoverOk(String consumerTag) {

    }

    public void handleShutdownSignal(String consumerTag, ShutdownSignalException sig) {

    }

    @Override
    public void run() {
        try {
            // autoAck=true，消息投递后即自动确认
            consumerTag = channel.basicConsume(queueName, true, this);
        } catch (IOException e) {
            logger.warn("Monitor MQ Receiver IOException.", e);
        } catch (Exception e) {
            logger.warn("MonitorMQReceiver occurs exception, when receiving message.", e);
        }
    }

    /**
     * Stops deliveries for the stored tag; errors are logged rather than thrown, so the helper
     * still goes on to close the receiver.
     */
    public void cancelReceiver() {
        try {
            channel.basicCancel(consumerTag);
        } catch (IOException e) {
            logger.warn("cancel Receiver IOException.", e);
        } catch (Exception e) {
            logger.warn("MonitorMQReceiver occurs exception, when cancel receiver.", e);
        }
    }
}
