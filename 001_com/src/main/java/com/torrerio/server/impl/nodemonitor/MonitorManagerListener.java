/*
 * Callback interface for monitoring changes, grouped by area: monitored nodes, alarm configs,
 * sender, receiver and RabbitMQ settings, and data, relationship and tile storage. MonitorManager
 * registers implementations, including its alarm manager, on its config, nodes and alarm managers.
 */
package com.torrerio.server.impl.nodemonitor;

import com.torrerio.server.config.AlarmConfig;
import com.torrerio.server.config.DataStorageSetting;
import com.torrerio.server.config.IportalRSStorageSetting;
import com.torrerio.server.config.IportalTileStorageSetting;
import com.torrerio.server.config.MonitorNodeInfo;
import com.torrerio.server.config.MonitorReceiverConfig;
import com.torrerio.server.config.MonitorSenderConfig;
import com.torrerio.server.config.RabbitMQConfig;

import java.util.List;

public interface MonitorManagerListener {

    void onMonitorNodeAdded(MonitorNodeInfo nodeInfo);

    /**
     * Removal passes only the id, so implementations must find any state they hold by that id.
     */
    void onMonitorNodeRemoved(String id);

    void onMonitorNodeUpdated(MonitorNodeInfo nodeInfo);


    void onAlarmConfigAdded(AlarmConfig config);

    /**
     * Alarm configs are removed as a batch of ids.
     */
    void onAlarmConfigsRemoved(List<String> ids);

    void onAlarmConfigUpdated(AlarmConfig config);


    void onMonitorSenderUpdated(MonitorSenderConfig monitorSenderConfig);

    void onMonitorReceiverUpdated(MonitorReceiverConfig monitorReceiverConfig);

    void onRabbitMQConfigUpdated(RabbitMQConfig rabbitMQConfig);


    void onDataStorageAdded(DataStorageSetting dataStorageSetting);

    /**
     * Storage removal callbacks carry no argument, since each storage kind has at most one setting
     * here.
     */
    void onDataStorageRemoved();


    void onRelationshipStorageAdded(IportalRSStorageSetting rsStorageSetting);

    void onRelationshipStorageRemoved();


    void onTileStorageAdded(IportalTileStorageSetting tileStorageSetting);

    void onTileStorageRemoved();


}
