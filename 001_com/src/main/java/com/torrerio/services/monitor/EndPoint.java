/*
 * Builds one RabbitMQ connection and channel from a RabbitMQConfig and declares the named queue,
 * giving subclasses a ready channel for publishing or consuming; close releases both. Automatic
 * recovery is switched on, so the client library re-establishes a dropped connection.
 */
package com.torrerio.services.monitor;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.torrerio.server.config.RabbitMQConfig;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

/**
 * Monitor 消息队列结束点，充当生产者角色或者是消费者角色
 */
public class EndPoint {
    protected Channel channel;
    protected Connection connection;
    protected String queueName;
    protected RabbitMQConfig mqConfig;

    public EndPoint(String queueName, RabbitMQConfig mqConfig) throws IOException {
        this.queueName = queueName;
        this.mqConfig = mqConfig;

        ConnectionFactory factory = new ConnectionFactory();
        factory.setHost(mqConfig.host);
        factory.setPort(mqConfig.port);
        factory.setUsername(mqConfig.userName);
        factory.setPassword(mqConfig.password);
        factory.setVirtualHost(mqConfig.virtualHost);
        factory.setAutomaticRecoveryEnabled(true);

        try {
            connection = factory.newConnection();
        } catch (TimeoutException e) {
            throw new IOException("timeout", e);
        }

        channel = connection.createChannel();
        // The queue is declared durable, non-exclusive and not auto-deleted, so the sender and the
        // receiver can both declare it. If the queue already exists with other arguments, the
        // declare throws IOException.
        channel.queueDeclare(queueName, true, false, false, null);
    }

    public void close() throws IOException {
        try {
            channel.close();
        } catch (TimeoutException e) {
            throw new IOException("timeout", e);
        } finally {
            // The connection is closed in finally, so it is released even when closing the channel
            // fails.
            connection.close();
        }
    }

}
