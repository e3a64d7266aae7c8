/*
 * Callbacks for changes to monitored nodes, alarm configurations, and sender, receiver and
 * RabbitMQ settings. MonitorConfigManager fires the last three callbacks.
 */
package com.torrerio.server.impl.monitor;

import com.torrerio.server.config.AlarmConfig;
import com.torrerio.server.config.MonitorNodeInfo;
import com.torrerio.server.config.MonitorReceiverConfig;
import com.torrerio.server.config.MonitorSenderConfig;
import com.torrerio.server.config.RabbitMQConfig;

import java.util.List;

public interface MonitorManagerListener {
    void onMonitorNodeAdded(MonitorNodeInfo monitorNodeInfo);
    void onMonitorNodeRemoved(String id);
    void onMonitorNodeUpdated(MonitorNodeInfo monitorNodeInfo);
    void onAlarmConfigAdded(AlarmConfig alarmConfig);
    /**
     * Removals of alarm configurations arrive as a list of ids in one call.
     */
    void onAlarmConfigsRemoved(List<String> ids);
    void onAlarmConfigUpdated(AlarmConfig alarmConfig);
    void onMonitorSenderUpdated(MonitorSenderConfig senderConfig);
    void onMonitorReceiverUpdated(MonitorReceiverConfig receiverConfig);
    void onRabbitMQConfigUpdated(RabbitMQConfig rabbitMQConfig);
}
