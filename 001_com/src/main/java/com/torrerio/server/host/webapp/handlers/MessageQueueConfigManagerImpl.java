/*
 * Keeps the current message queue configuration, starting from a disabled default, and hands out
 * only copies of it. When a new, different configuration arrives, it is stored, and if the
 * dispatcher has a MessageQueueHelper bean, that helper is registered on the dispatcher and given
 * the new configuration.
 */
package com.torrerio.server.host.webapp.handlers;

import com.torrerio.server.config.AbstractServerConfigurationListener;
import com.torrerio.server.config.MessageQueueConfig;
import com.torrerio.server.config.MessageQueueConfigManager;

/**
 * 动态更新消息队列的处理器。
 */
public class MessageQueueConfigManagerImpl extends AbstractServerConfigurationListener implements MessageQueueConfigManager {

    /**
     * 默认配置的服务端消息队列配置对象。
     */
    private static final MessageQueueConfig DEFAULT_CONFIG = new MessageQueueConfig();
    //初始值为默认创建配置对象，其中enabled值设为false。
    static {
        // Runs once per class, so every instance starts from this disabled default.
        DEFAULT_CONFIG.enabled = false;
    }

    private MessageQueueConfig config;
    private ServiceDispatcherHandler serviceDispatcher;

    public MessageQueueConfigManagerImpl(ServiceDispatcherHandler serviceDispatcher) {
        this.serviceDispatcher = serviceDispatcher;

        // Copied so that this instance never changes the shared static default.
        this.config = DEFAULT_CONFIG.copy();
    }

    @Override
    public MessageQueueConfig getMessageQueueConfig() {
        // Returns a copy, so changes made by callers do not affect the stored configuration.
        return config.copy();
    }

    @Override
    public void updateMessageQueueConfig(MessageQueueConfig newConfig) {
        // Null or equal configurations are ignored, so the helper is updated only on a real
        // change, judged by MessageQueueConfig.equals.
        if (newConfig == null || newConfig.equals(this.config)) {
            return;
        }

        // The caller's object is stored itself, not a copy, unlike the default in the constructor.
        this.config = newConfig;

        // The helper is looked up on each update; without one, the configuration is stored but
        // pushed nowhere.
        MessageQueueHelper helper = serviceDispatcher.getInnerBean(MessageQueueHelper.class);
        if (helper != null) {
            // The helper is registered on the dispatcher before it receives the new configuration.
            serviceDispatcher.setMessageQueueHelper(helper);
            helper.updateDefaultMessageQueueCofig(newConfig);
        }
    }

}
