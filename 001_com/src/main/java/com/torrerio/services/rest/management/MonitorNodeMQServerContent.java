/*
 * Serializable report on a node's message-queue server: whether RabbitMQ is usable and its
 * configuration, defaulting to unusable and null.
 */
package com.torrerio.services.rest.management;

import com.torrerio.server.config.RabbitMQConfig;

import java.io.Serializable;

/**
 * 监控分控的消息队列服务器的信息
 */
public class MonitorNodeMQServerContent implements Serializable{
    private static final long serialVersionUID = 7379361982171971185L;

    /**
     * RabbitMQ是否可用
     */
    public boolean isValid = false;

    /**
     * 消息队列服务器信息
     */
    public RabbitMQConfig mqConfig = null;
}
