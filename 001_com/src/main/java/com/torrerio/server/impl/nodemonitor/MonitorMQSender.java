/*
 * Publishing end of a monitoring queue: it serializes any Serializable object with Java
 * serialization and publishes it on the channel inherited from EndPoint.
 */
package com.torrerio.server.impl.nodemonitor;

import com.rabbitmq.client.MessageProperties;
import com.torrerio.server.config.RabbitMQConfig;

import java.io.IOException;
import java.io.Serializable;

import org.apache.commons.lang.SerializationUtils;

/**
 *
 * MonitorMQSender.java<br>
 * 监控模块队列信息的发送端
 *
 *
 */
public class MonitorMQSender extends EndPoint {

    /**
     *
     * @param queue 队列名称
     */
    public MonitorMQSender(String queue, RabbitMQConfig mqConfig) throws IOException {
        super(queue, mqConfig);
    }

    /**
     * 以持久化消息的方式发送序列化后的对象。
     **/
    public void sendMessage(Serializable message) throws IOException {
        // The empty exchange name is the AMQP default exchange, which routes by queue name, so the
        // message lands directly in queueName; the properties mark it persistent.
        channel.basicPublish("", queueName, MessageProperties.PERSISTENT_TEXT_PLAIN, SerializationUtils.serialize(message));
    }

}
