/*
 * Reacts to monitoring config changes by driving the shared MonitorMQHelper. Receiver changes stop
 * and start the queue consumer, RabbitMQ changes rebuild the sender, and sender changes
 * reconfigure publishing. The receiver config from the previous call is kept, so each update can
 * be compared with it.
 */
package com.torrerio.services.monitor;

import com.torrerio.server.config.MonitorReceiverConfig;
import com.torrerio.server.config.MonitorSenderConfig;
import com.torrerio.server.config.RabbitMQConfig;
import com.torrerio.server.impl.monitor.AbstractMonitorManagerListener;
import com.torrerio.server.impl.monitor.MonitorManager;
import com.torrerio.services.util.ProductTypeUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * 监听节点监控的配置信息
 */
public class MonitorConfigListener extends AbstractMonitorManagerListener {

    private MonitorManager monitorManager;
    private MonitorReceiverConfig monitorReceiverConfig;

    public MonitorConfigListener(MonitorManager monitorManager) {
        this.monitorManager = monitorManager;
        // Seeded with the stored receiver config, so the first update compares against what was in
        // effect at construction.
        monitorReceiverConfig = this.monitorManager.getMonitorConfigManager().getMonitorReceiverConfig();
    }

    @Override
    public void onMonitorReceiverUpdated(MonitorReceiverConfig monitorReceiverConfig) {
        // 仅 iPortal 产品处理消息接收者的配置
        if (!ProductTypeUtil.iPortal) {
            return;
        }


        RabbitMQConfig rabbitMQConfig = monitorManager.getMonitorConfigManager().getRabbitMQConfig();
        // 设置消息接收者的控制状态（设置是否接收消息）
        monitorManager.getMonitoredNodesManager().updateMonitorReceiverConfig(this.monitorReceiverConfig, monitorReceiverConfig);

        MonitorMQHelper helper = MonitorMQHelper.getInstance();
        // Stops the running consumer when it was enabled and the new config either disables it or
        // names another queue. For example, a move from queue a to queue b stops a here and starts
        // b below.
        if (this.monitorReceiverConfig.enabled) {
            if (!monitorReceiverConfig.enabled
                    || !StringUtils.equals(this.monitorReceiverConfig.queue, monitorReceiverConfig.queue)) {
                helper.stopReceiver(this.monitorReceiverConfig.queue);
            }
        }
        // Starts a consumer when the receiver is newly enabled or its queue changed; an unchanged
        // enabled queue leaves the running consumer in place.
        if (monitorReceiverConfig.enabled) {
            if (!(this.monitorReceiverConfig.enabled)
                    || !StringUtils.equals(this.monitorReceiverConfig.queue, monitorReceiverConfig.queue)) {
                helper.startReceiver(monitorReceiverConfig.queue, rabbitMQConfig, monitorManager);
            }
        }
        // Stored only after both comparisons, because they need the old values.
        this.monitorReceiverConfig = monitorReceiverConfig;
    }

    @Override
    public void onRabbitMQConfigUpdated(RabbitMQConfig rabbitMQConfig) {
        MonitorMQHelper.getInstance().updateRabbitMQConfig(rabbitMQConfig);
    }

    @Override
    public void onMonitorSenderUpdated(MonitorSenderConfig monitorSenderConfig) {

        RabbitMQConfig rabbitMQConfig = monitorManager.getMonitorConfigManager().getRabbitMQConfig();

        MonitorMQHelper.getInstance().updateMonitorSender(monitorSenderConfig, rabbitMQConfig);
    }
}
