/*
 * Publishing side of the monitoring queue, reusing EndPoint's connection and queue setup.
 */
package com.torrerio.services.monitor;

import com.rabbitmq.client.MessageProperties;
import com.torrerio.server.config.RabbitMQConfig;

import java.io.IOException;
import java.io.Serializable;

import org.apache.commons.lang.SerializationUtils;

/**
 * 节点监控消息队列发送者，发送消息至消息队列
 */
public class MonitorMQSender extends EndPoint {

    public MonitorMQSender(String queueName, RabbitMQConfig mqConfig) throws IOException {
        super(queueName, mqConfig);
    }

    public void sendMessage(Serializable message) throws IOException {
        // The empty exchange name selects the default exchange, which routes by queue name; the
        // body is the Java-serialized object, marked persistent.
        channel.basicPublish("", queueName, MessageProperties.PERSISTENT_TEXT_PLAIN,
                SerializationUtils.serialize(message));
    }

}
