/*
 * Checks each enabled node's HTTP address about once a minute from one shared Timer and records a
 * severe connection exception when a node keeps failing. Each node gets its own task, stored in
 * monitorTasks under its id. The add, update and remove methods start, replace or cancel those
 * tasks. All tasks share the offline threshold, and dispose stops the timer for good.
 */
package com.torrerio.server.impl.nodemonitor;

import com.torrerio.server.api.MonitorRecordManager;
import com.torrerio.server.commontypes.MonitorExceptionInfo;
import com.torrerio.server.config.MonitorNodeInfo;
import com.torrerio.server.config.NodeServerAlarmConfig;
import com.torrerio.server.impl.resource.ServerMonitorResource;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ServerConnectionMonitorImpl extends AbstractMonitorImpl {
    private Timer timer = new Timer();
    private int offLineCheckTimes = 2;
    private int checkInterval = 1000 * 60;
    private Map<String, ServerConnectionMonitorTask> monitorTasks = new HashMap<>();

    public ServerConnectionMonitorImpl(NodeServerAlarmConfig alarmConfig, List<MonitorNodeInfo> monitorNodeInfoList, MonitorRecordManager monitorRecordManager) {
        super(monitorRecordManager);
        // The threshold is stored even when alarms are disabled, but then no node is scheduled.
        this.offLineCheckTimes = alarmConfig.offlineCheckTimes;
        if (!alarmConfig.enabled) {
            return;
        }
        for (MonitorNodeInfo nodeInfo : monitorNodeInfoList) {
            startNodeMonitor(nodeInfo);
        }
    }

    public void setOffLineCheckTimes(int offLineCheckTimes) {
        // Every task reads this field on its next failure, so a change affects all nodes at once.
        this.offLineCheckTimes = offLineCheckTimes;
    }

    private void startNodeMonitor(MonitorNodeInfo nodeInfo) {
        if (!nodeInfo.enabled) {
            return;
        }
        ServerConnectionMonitorTask serverConnectionMonitorTask = new ServerConnectionMonitorTask(nodeInfo);
        monitorTasks.put(nodeInfo.id, serverConnectionMonitorTask);
        // The first check runs after one second, then every checkInterval milliseconds after the
        // previous run.
        timer.schedule(serverConnectionMonitorTask, 1000, checkInterval);
    }

    public void addMonitorNode(MonitorNodeInfo nodeInfo) {
        if (nodeInfo != null) {
            startNodeMonitor(nodeInfo);
        }
    }

    public void updateMonitorNode(MonitorNodeInfo nodeInfo) {
        ServerConnectionMonitorTask task = monitorTasks.get(nodeInfo.id);
        if (nodeInfo.enabled) {
            if (task == null) {
                addMonitorNode(nodeInfo);
            } else {
                String oldAddress = task.getTaskMonitorNodeInfo().address;
                String newAddress = nodeInfo.address;
                // Only an address change restarts monitoring. A cancelled TimerTask cannot be
                // scheduled again, so a new task is built, and put replaces the map entry.
                if (!oldAddress.equalsIgnoreCase(newAddress)) {
                    task.cancel();
                    addMonitorNode(nodeInfo);
                }
            }
        } else {
            if (task != null) {
                task.cancel();
                monitorTasks.remove(nodeInfo.id);
            }
        }

    }

    public void removeMonitorNode(String id) {
        ServerConnectionMonitorTask task = monitorTasks.get(id);
        if (task != null) {
            task.cancel();
            monitorTasks.remove(id);
        }
    }

    /**
     * Once the Timer is cancelled, later calls to schedule throw IllegalStateException, so no node
     * can be added after this.
     */
    public void dispose() {
        timer.cancel();
        for (ServerConnectionMonitorTask task : monitorTasks.values()) {
            task.cancel();
        }
        monitorTasks.clear();
    }

    /**
     * failCount counts consecutive failed checks toward the threshold. alarmCount counts how many
     * times the threshold was reached since the last successful check.
     */
    private class ServerConnectionMonitorTask extends TimerTask {
        private MonitorNodeInfo nodeInfo;
        private long timeout = 5000;
        private int failCount = 0;
        private int alarmCount = 0;

        public ServerConnectionMonitorTask(MonitorNodeInfo nodeInfo) {
            this.nodeInfo = nodeInfo;
        }

        public MonitorNodeInfo getTaskMonitorNodeInfo() {
            return nodeInfo;
        }

        @Override
        public void run() {
            HttpURLConnection conn = null;
            try {
                URL url = new URL(nodeInfo.address);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setInstanceFollowRedirects(true);
                conn.setConnectTimeout((int) timeout);
                conn.setReadTimeout((int) timeout);
                conn.connect();
                int code = conn.getResponseCode();
                // HTTP 4xx and 5xx responses count as failures, just like connect or read errors.
                // Redirects are followed first.
                if (code >= 400) {
                    handleFailure();
                } else {
                    // A successful check resets both counters, so the next outage can record a new
                    // exception.
                    failCount = 0;
                    alarmCount = 0;
                }
            } catch (IOException e) {
                handleFailure();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        private void handleFailure() {
            failCount++;
            // For example, with a threshold of 2, two failures record one exception and reset
            // failCount. Two more failures only raise alarmCount to 2. A threshold of zero or less
            // is never matched, because failCount is at least 1 here.
            if (failCount == offLineCheckTimes) {
                failCount = 0;
                alarmCount++;
                if (alarmCount <= 1) {
                    addMonitorException(nodeInfo.id, MonitorExceptionInfo.MonitorExceptionType.SERVERCONNECTION,
                            MonitorExceptionInfo.MonitorExceptionLevel.SEVERITY,
                            System.currentTimeMillis(),
                            resourceManager.getMessage(ServerMonitorResource.SERVERCONNECTIONMONITORIMPL_EXCEPTION_MESSAGE, new Object[]{offLineCheckTimes}));
                }
            }
        }


    }
}
