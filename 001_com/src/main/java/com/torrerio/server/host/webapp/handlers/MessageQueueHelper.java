package com.torrerio.server.host.webapp.handlers;

import com.torrerio.server.config.MessageQueueConfig;

/**
 * 消息队列辅助类
 */
public interface MessageQueueHelper {

    /**
     * 更新默认MessageQueueConfig配置。
     *
     * @param defaultMessageQueueConfig 默认配置的服务端消息队列配置对象
     */
    void updateDefaultMessageQueueCofig(MessageQueueConfig defaultMessageQueueConfig);

    /**
     * 销毁当前消息队列辅助对象。
     */
    void destroy();

}
