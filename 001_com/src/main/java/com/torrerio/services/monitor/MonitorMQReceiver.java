/*
 * Consumes the monitoring queue. The constructor connects and declares the queue, run registers
 * this object as an auto-acknowledging consumer, and each delivered body goes straight to
 * MessageProcessor. cancelReceiver ends the subscription using the tag that run stored, and the
 * inherited close then shuts the channel and the connection.
 */
package com.torrerio.services.monitor;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Consumer;
import com.rabbitmq.client.Envelope;
import com.rabbitmq.client.ShutdownSignalException;
import com.torrerio.server.config.RabbitMQConfig;
import com.torrerio.server.impl.monitor.MonitorManager;
import com.torrerio.services.messagebus.resource.MonitorResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;

import org.slf4j.cal10n.LocLogger;

/**
 * Monitor 消息队列的消费者角色（消费者接收消息队列的消息，并完成后期处理）
 */
public class MonitorMQReceiver extends EndPoint implements Consumer, Runnable {

    private static ResourceManager resourceManager = new ResourceManager(MonitorResource.class);
    private static LocLogger logger = LogUtil.getLocLogger(MonitorMQReceiver.class, resourceManager);
    /**
     * Set by run; it stays null until basicConsume returns, and stays null if that call fails.
     */
    private String consumerTag = null;
    private MessageProcessor messageProcessor;

    public MonitorMQReceiver(String queueName, RabbitMQConfig mqConfig, MonitorManager monitorManager)
            throws IOException {
        super(queueName, mqConfig);
        messageProcessor = new MessageProcessor(monitorManager);
    }

    /**
     * This callback and the other lifecycle callbacks below, for broker cancellation, shutdown and
     * recovery, take no action.
     */
    @Override
    public void handleCancel(String consumerTag) throws IOException {
    }

    @Override
    public void handleCancelOk(String consumerTag) {
    }

    @Override
    public void handleConsumeOk(String consumerTag) {
    }

    @Override
    public void handleDelivery(String consumerTag, Envelope envelope, AMQP.BasicProperties properties,
                               byte[] body) throws IOException {
        // Because of auto-ack, each message is acknowledged on delivery, so one that fails to
        // process is not redelivered.
        messageProcessor.process(body);
    }

    @Override
    public void handleRecoverOk(String consumerTag) {
    }

    @Override
    public void handleShutdownSignal(String consumerTag, ShutdownSignalException sig) {
    }

    @Override
    public void run() {
        try {
            // Returns as soon as the subscription is registered, so the thread started by
            // MonitorMQHelper ends here; errors are logged, not thrown.
            consumerTag = channel.basicConsume(queueName, true, this);
        } catch (IOException ioException) {
            logger.warn("Monitor MQ Receiver IOException.", ioException);
        } catch (Exception ex) {
            logger.warn("MonitorMQReceiver occurs exception, when receiving message.", ex);
        }
    }

    public void cancelReceiver() {
        try {
            channel.basicCancel(consumerTag);

        } catch (IOException ioException) {
            logger.warn("cancel Receiver IOException.", ioException);
        } catch (Exception ex) {
            logger.warn("MonitorMQReceiver occurs exception, when cancel receiver.", ex);
        }
    }

}
