/*
 * Writes monitor changes (alarms, monitor nodes, sender and receiver configs) through the
 * ConfigWriter as MonitorManagerListener events arrive. The FileMonitor is paused before each
 * write and resumed in a finally block, so it runs again even if the write throws. Each event maps
 * to one ConfigWriter call, except the removal of several alarm configs, which loops inside a
 * single pause.
 */
package com.torrerio.server.host.webapp.handlers;

import com.torrerio.server.config.AlarmConfig;
import com.torrerio.server.config.ConfigWriter;
import com.torrerio.server.config.MonitorNodeInfo;
import com.torrerio.server.config.MonitorReceiverConfig;
import com.torrerio.server.config.MonitorSenderConfig;
import com.torrerio.server.config.RabbitMQConfig;
import com.torrerio.server.host.webapp.FileMonitor;
import com.torrerio.server.impl.monitor.MonitorManagerListener;

import java.util.List;

public class SaveMonitorConfigListener implements MonitorManagerListener {

    private FileMonitor fileMonitor;
    private ConfigWriter configWriter;

    public SaveMonitorConfigListener(FileMonitor fileMonitor, ConfigWriter configWriter){
        this.fileMonitor = fileMonitor;
        this.configWriter = configWriter;
    }

    @Override
    public void onAlarmConfigAdded(AlarmConfig alarmConfig) {
        // Pausing before the write and resuming in finally is the pattern for every handler here
        // that has a body.
        fileMonitor.pause();
        try {
            configWriter.addAlarmConfig(alarmConfig);
        } finally {
            fileMonitor.resume();
        }
    }

    @Override
    public void onAlarmConfigsRemoved(List<String> ids) {
        // One pause covers the whole batch, and removals run in list order. If one throws, the
        // remaining ids are not attempted, the monitor still resumes, and the exception reaches
        // the caller. A null list also throws inside the try, so resume still runs.
        fileMonitor.pause();
        try {
            for(String id : ids){
                configWriter.removeAlarmConfig(id);
            }
        } finally {
            fileMonitor.resume();
        }
    }

    @Override
    public void onAlarmConfigUpdated(AlarmConfig alarmConfig) {
        fileMonitor.pause();
        try {
            configWriter.updateAlarmConfig(alarmConfig);
        } finally {
            fileMonitor.resume();
        }
    }

    @Override
    public void onMonitorNodeAdded(MonitorNodeInfo monitorNodeInfo) {
        fileMonitor.pause();
        try {
            configWriter.addMonitorNode(monitorNodeInfo);
        } finally {
            fileMonitor.resume();
        }
    }

    @Override
    public void onMonitorNodeRemoved(String key) {
        fileMonitor.pause();
        try {
            configWriter.removeMonitorNode(key);
        } finally {
            fileMonitor.resume();
        }
    }

    @Override
    public void onMonitorNodeUpdated(MonitorNodeInfo monitorNodeInfo) {
        fileMonitor.pause();
        try {
            configWriter.updateMonitorNode(monitorNodeInfo);
        } finally {
            fileMonitor.resume();
        }
    }

    @Override
    public void onMonitorSenderUpdated(MonitorSenderConfig monitorSenderConfig) {
        fileMonitor.pause();
        try {
            configWriter.updateMonitorSender(monitorSenderConfig);
        } finally {
            fileMonitor.resume();
        }
    }

    @Override
    public void onMonitorReceiverUpdated(MonitorReceiverConfig monitorReceiverConfig) {
        fileMonitor.pause();
        try {
            configWriter.updateMonitorReceiverConfig(monitorReceiverConfig);
        } finally {
            fileMonitor.resume();
        }
    }

    @Override
    public void onRabbitMQConfigUpdated(RabbitMQConfig rabbitMQConfig){
    }

}
