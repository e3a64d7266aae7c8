/*
 * Gives an empty body for each MonitorManagerListener callback shown here: node, alarm config,
 * sender, receiver and RabbitMQ config changes. A subclass can then override only the events it
 * cares about. Each method ignores its argument and returns at once.
 */
package com.torrerio.server.impl.monitor;

import com.torrerio.server.config.AlarmConfig;
import com.torrerio.server.config.MonitorNodeInfo;
import com.torrerio.server.config.MonitorReceiverConfig;
import com.torrerio.server.config.MonitorSenderConfig;
import com.torrerio.server.config.RabbitMQConfig;

import java.util.List;

/**
 * It is not declared abstract, so it can also be used as is, as a listener that does nothing.
 */
public class AbstractMonitorManagerListener implements MonitorManagerListener {
    @Override
    public void onMonitorNodeAdded(MonitorNodeInfo monitorNodeInfo) {

    }

    @Override
    public void onMonitorNodeRemoved(String nodeId) {

    }

    @Override
    public void onMonitorNodeUpdated(MonitorNodeInfo monitorNodeInfo) {

    }

    @Override
    public void onAlarmConfigAdded(AlarmConfig alarmConfig) {

    }

    @Override
    public void onAlarmConfigsRemoved(List<String> list) {

    }

    @Override
    public void onAlarmConfigUpdated(AlarmConfig alarmConfig) {

    }

    @Override
    public void onMonitorSenderUpdated(MonitorSenderConfig monitorSenderConfig) {

    }

    @Override
    public void onMonitorReceiverUpdated(MonitorReceiverConfig monitorReceiverConfig) {

    }

    @Override
    public void onRabbitMQConfigUpdated(RabbitMQConfig rabbitMQConfig) {

    }
}
