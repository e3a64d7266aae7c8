/*
 * Checks each enabled node's address with a periodic HTTP GET and records a severe connection
 * exception when the check fails several times in a row. One Timer runs one task per node, and the
 * tasks are kept in a map by node id so nodes can be added, moved or removed while running. A
 * response below 400 counts as success; a status of 400 or more, or any IOException, counts as a
 * failure. Only the first alarm of an outage is recorded, and a successful check re-arms it.
 */
package com.torrerio.server.impl.monitor;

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

/**
 * 服务可用性监控
 * 使用http状态码检测（如果返回的status code>=400，或连接失败，认为状态异常）
 */
public class ServerConnectionMonitorImpl extends AbstractMonitorImpl {
    /**
     * timer to schedule monitor task
     */
    private Timer timer;

    /**
     * continuous count to ping failed
     */
    private int offlineCheckTimes = 2;

    /**
     * check interval by milliseconds
     */
    private int checkInterval = 60 * 1000;

    /**
     * map of monitor tasks
     */
    private Map<String, ServerConnectionMonitorTask> monitorTasks;

    /**
     * offlineCheckTimes is read from the config even when alarms are disabled. In that case no
     * task is scheduled and the timer stays idle until addMonitorNode is called.
     */
    public ServerConnectionMonitorImpl(NodeServerAlarmConfig nodeServerAlarmConfig, List<MonitorNodeInfo> nodeInfos,
            MonitorRecordManager monitorRecordManager) {
        super(monitorRecordManager);
        this.timer = new Timer();
        this.monitorTasks = new HashMap<String, ServerConnectionMonitorImpl.ServerConnectionMonitorTask>();
        this.offlineCheckTimes = nodeServerAlarmConfig.offlineCheckTimes;
        if (!nodeServerAlarmConfig.enabled) {
            return;
        }
        // schedule ping tasks
        for (MonitorNodeInfo info : nodeInfos) {
            scheduleMonitorTask(info);
        }
    }

    public void setOffLineCheckTimes(int offLineCheckTimes) {
        this.offlineCheckTimes = offLineCheckTimes;
    }

    /**
     * Disabled nodes are skipped. Each call makes a new task, because a cancelled TimerTask cannot
     * be scheduled again, and the task replaces any map entry for the same id.
     */
    private void scheduleMonitorTask(MonitorNodeInfo info) {
        if (!info.enabled) {
            return;
        }
        ServerConnectionMonitorTask task = new ServerConnectionMonitorTask(info);
        monitorTasks.put(info.id, task);
        // delay 1 second, then task run every check interval
        timer.schedule(task, 1000, checkInterval);
    }

    public void addMonitorNode(MonitorNodeInfo nodeInfo) {
        if (nodeInfo != null) {
            scheduleMonitorTask(nodeInfo);
        }
    }

    /**
     * For an enabled node, only a change of address, compared without case, replaces the running
     * task; other changes leave the old task and its counters untouched. Disabling a node cancels
     * its task and removes it from the map.
     */
    public void updateMonitorNode(MonitorNodeInfo nodeInfo) {
        ServerConnectionMonitorTask task = monitorTasks.get(nodeInfo.id);
        if (nodeInfo.enabled) {
            if (task == null) {
                addMonitorNode(nodeInfo);
            } else if (!task.getTaskMonitorNodeInfo().address.equalsIgnoreCase(nodeInfo.address)) {
                // cancel old task and schedule a new task
                task.cancel();
                addMonitorNode(nodeInfo);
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

    public void dispose() {
        // A cancelled Timer cannot schedule tasks again, so this instance cannot be reused after
        // dispose().
        timer.cancel();
        for (ServerConnectionMonitorTask task : monitorTasks.values()) {
            task.cancel();
        }
        monitorTasks.clear();
    }

    /**
     * timer task to detect node online or offline
     */
    private class ServerConnectionMonitorTask extends TimerTask {

        /**
         * node info
         */
        private MonitorNodeInfo nodeInfo;

        /**
         * <p>
         * The <code>timeout</code> specifies the timeout value(in milliseconds) for the connection
         * </p>
         */
        private long timeoutMillis = 5000;

        /**
         * <p>
         * count to ping failed
         * </p>
         */
        private int failureCount = 0;

        /**
         * count to continuous ping failed
         */
        private int exceptionCount = 0;

        public ServerConnectionMonitorTask(MonitorNodeInfo nodeInfo) {
            this.nodeInfo = nodeInfo;
        }

        public MonitorNodeInfo getTaskMonitorNodeInfo() {
            return nodeInfo;
        }

        @Override
        public void run() {
            HttpURLConnection httpURLConnection = null;
            try {
                URL url = new URL(nodeInfo.address);
                httpURLConnection = (HttpURLConnection) url.openConnection();

                httpURLConnection.setRequestMethod("GET");
                httpURLConnection.setInstanceFollowRedirects(true);
                // Each check waits up to 5000 ms to connect and up to 5000 ms for each read.
                httpURLConnection.setConnectTimeout((int) timeoutMillis);
                httpURLConnection.setReadTimeout((int) timeoutMillis);
                httpURLConnection.connect();

                int status = httpURLConnection.getResponseCode();
                // Redirects are followed, so status comes from the final response; for example, a
                // 302 that leads to a 200 page counts as success.
                if (status < 400) {
                    failureCount = 0;
                    exceptionCount = 0;
                } else {
                    handleFailure();
                }
            } catch (IOException e) {
                // IOException covers a refused connection, a timeout and a malformed address
                // alike.
                handleFailure();
            } finally {
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }
        }

        // 处理发生异常的情况
        private void handleFailure() {
            // With offlineCheckTimes at 2, two failed checks in a row (about two minutes at the 60
            // s period) bring failureCount to 2. It then resets to 0 and exceptionCount becomes 1,
            // so one alarm is recorded. Two more failures raise exceptionCount to 2 and record
            // nothing, until a successful check resets both counters.
            failureCount += 1;
            if (failureCount == offlineCheckTimes) {
                failureCount = 0;
                exceptionCount++;
                // 只发送一次id邮件，后续不在发送，不然重复太多，接收无法查看邮件
                if (exceptionCount <= 1) {
                    addMonitorException(nodeInfo.id, MonitorExceptionInfo.MonitorExceptionType.SERVERCONNECTION,
                            MonitorExceptionInfo.MonitorExceptionLevel.SEVERITY, System.currentTimeMillis(),
                            resourceManager.getMessage(
                                    ServerMonitorResource.SERVERCONNECTIONMONITORIMPL_EXCEPTION_MESSAGE,
                                    offlineCheckTimes));
                }
            }
        }
    }
}
