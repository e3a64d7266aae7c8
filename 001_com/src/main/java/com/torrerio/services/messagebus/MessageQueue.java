package com.torrerio.services.messagebus;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.torrerio.server.config.RabbitMQConfig;
import com.torrerio.services.components.commontypes.CommitTime;
import com.torrerio.services.components.commontypes.MQMessage;
import com.torrerio.services.rest.util.FastJsonUtils;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

import org.apache.commons.lang3.StringUtils;

/**
 * Wraps one named, durable RabbitMQ queue; the connection and channel are opened lazily on first
 * use and reused until dispose.
 */
public class MessageQueue {
	private String queueName;
	private MQType queueType;
	private CommitTime commitTime;
	private RabbitMQConfig rabbitMQConfig;
	private Channel channel;
	private Connection connection;
	private MessageBusConsumer consumer;
	private String consumerTag;
	private FastJsonUtils jsonUtils = new FastJsonUtils();

	public MessageQueue() {
		consumer = new MessageBusConsumer();
		consumer.setHandleMessageListener(new HandleMessageListenerImpl());
	}

	/**
	 * 消息队列的类型：OFFLINE（离线）或 OFFPEAK（业务低谷期）。
	 */
	public enum MQType {
		OFFLINE, OFFPEAK
	}

	/**
	 * 获取 RabbitMQ 配置信息。 RabbitMQConfig 对象包含了当前 RabbitMQ 的主机地址、端口等信息。
	 * 
	 * @return RabbitMQ 配置信息。该对象包含了当前 RabbitMQ 的主机地址、端口等信息。
	 */
	public RabbitMQConfig getRabbitMQConfig() {
		return rabbitMQConfig;
	}

	/**
	 * 设置 RabbitMQ 配置信息。 RabbitMQConfig 对象包含了当前 RabbitMQ 的主机地址、端口等信息。
	 * 
	 * @param rabbitMQConfig RabbitMQ 配置信息。该对象包含了当前 RabbitMQ 的主机地址、端口等信息。
	 */
	public void setRabbitMQConfig(RabbitMQConfig rabbitMQConfig) {
		this.rabbitMQConfig = rabbitMQConfig;
	}

	/**
	 * 获取当前队列的名称
	 * 
	 * @return 当前队列的名称。
	 */
	public String getName() {
		return queueName;
	}

	/**
	 * 设置当前队列的名称
	 * 
	 * @param name 当前队列的名称。
	 */
	public void setName(String name) {
		this.queueName = name;
	}

	/**
	 * 获取当前队列类型
	 * 
	 * @return 当前队列类型
	 */
	public MQType getQueueType() {
		return queueType;
	}

	/**
	 * 设置当前队列类型
	 * 
	 * @param queueType 当前队列类型
	 */
	public void setQueueType(MQType queueType) {
		this.queueType = queueType;
	}

	/**
	 * 获取队列的提交时间
	 * 
	 * @return 队列的提交时间
	 */
	public CommitTime getCommitTime() {
		return commitTime;
	}

	/**
	 * 设置队列的提交时间
	 * 
	 * @param commitTime 队列的提交时间
	 */
	public void setCommitTime(CommitTime commitTime) {
		this.commitTime = commitTime;
	}

	/**
	 * 将 MQMessage 放到当前队列中等待被消费。MQMessage 中包含了用于消费的资源信息，如资源ID等。
	 * 
	 * @param message 用于消费的资源信息。该对象中包含了消费所需的资源信息，如资源ID等。
	 * @throws IOException 发送信息可能遇到连接超时或者出现异常情况的异常
	 */
	public void putMessage(MQMessage message) throws IOException {
		// Publishes to the default exchange (empty name), which routes by queue name, so the
		// message lands directly in this queue as UTF-8 JSON. The queue is declared again first,
		// since sendMessages may have deleted it while the channel stayed open.
		Channel openedChannel = openChannel();
		openedChannel.queueDeclare(queueName, true, false, false, null);
		openedChannel.basicPublish("", queueName, null, jsonUtils.toJson(message).getBytes("UTF-8"));
	}

	/**
	 * 消费当前队列中的消息；若队列中已无消息，则取消消费并删除该队列。
	 */
	public void sendMessages() throws IOException {
		// Auto-ack consumer: messages count as acknowledged on delivery, so a handler failure does
		// not requeue them.
		String	tag = openChannel().basicConsume(queueName, true, consumer);

		// The passive declare only reads the remaining count; when it is zero the consumer is
		// cancelled and the queue deleted, which also drops a durable consumer, so its tag is
		// cleared; putMessage declares the queue again.
		if (openChannel().queueDeclarePassive(queueName).getMessageCount() == 0) {
			openChannel().basicCancel(tag);
			openChannel().queueDelete(queueName);
			consumerTag = "";
		}
	}

	public void initDurableConsumer() throws IOException {
		// A non-blank tag means a durable consumer is already registered; returning keeps repeated
		// calls from adding a second consumer on the same queue.
		if (!StringUtils.isBlank(consumerTag)) {
			return;
		}
		consumerTag = openChannel().basicConsume(queueName, true, consumer);
	}

	public void cancelDurableConsumer() throws IOException {
		if (!StringUtils.isBlank(consumerTag)) {
			openChannel().basicCancel(consumerTag);
			// Reset to empty rather than null so the isBlank checks treat the consumer as absent.
			consumerTag = "";
		}
	}

	/**
	 * 释放当前队列占用的资源。当不再继续使用当前队列时，应该及时释放掉该队列所占用的资源以避免形成资源泄露。
	 */
	public void dispose() throws IOException {
		if (channel != null && channel.isOpen()) {
			try {
				channel.close();
			} catch (TimeoutException e) {
				throw new IOException("timeout", e);
			} finally {
				// The connection is closed even if closing the channel times out; it is only
				// reached when the channel is still open.
				connection.close();
			}
		}
	}

	/**
	 * Returns the open channel if there is one; otherwise it builds a new connection from
	 * rabbitMQConfig and declares the queue before returning.
	 */
	private Channel openChannel() throws IOException {
		if (channel != null && channel.isOpen()) {
			return channel;
		}
		// Without a config there is no host to connect to, so this fails with an unchecked
		// exception rather than IOException.
		if (rabbitMQConfig == null) {
			throw new IllegalArgumentException();
		}
		ConnectionFactory factory = new ConnectionFactory();
		factory.setHost(rabbitMQConfig.host);
		factory.setPort(rabbitMQConfig.port);
		// Blank credentials are left unset so the factory keeps its own defaults.
		if (!StringUtils.isBlank(rabbitMQConfig.userName)) {
			factory.setUsername(rabbitMQConfig.userName);
		}
		if (!StringUtils.isBlank(rabbitMQConfig.password)) {
			factory.setPassword(rabbitMQConfig.password);
		}
		try {
			connection = factory.newConnection();
		} catch (TimeoutException e1) {
			throw new IOException("timeout", e1);
		}
		channel = connection.createChannel();
		// Durable, non-exclusive, not auto-deleted; declaring is idempotent when the queue already
		// exists with the same settings.
		channel.queueDeclare(queueName, true, false, false, null);
		return channel;
	}

}
