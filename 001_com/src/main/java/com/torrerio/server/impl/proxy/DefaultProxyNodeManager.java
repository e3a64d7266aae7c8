/*
 * Keeps an in-memory registry of proxy nodes keyed by node ID and marks nodes offline when they
 * stop reporting. Each add or update stores the info in a new entity, and the entity's creation
 * time becomes the last report time, so repeated updateProxyNode calls act as a heartbeat.
 * startCheckProxyNode runs markOfflineNodes once right away and then every checkInterval on a
 * daemon Timer. The check compares each entity's last report time with the filter's timeout and
 * sets isOffLine on the stored info; it never removes entries. dispose stops the timer and the
 * task, and startCheckProxyNode can be called again afterwards.
 */
package com.torrerio.server.impl.proxy;

import com.torrerio.server.api.ProxyNodeManager;
import com.torrerio.server.config.ProxyNodeInfo;
import com.torrerio.services.util.Tool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.lang3.StringUtils;

public class DefaultProxyNodeManager implements ProxyNodeManager {

    // 定时器名
    private static final String timerNamePrefix = "check-proxynode-timer-";
    // 超时时间（即客户端多少秒未上报信息视为离线）
    private long timeout = 3 * 1000;
    // 定时检查间隔(3秒)
    private long checkInterval = 3 * 1000;

    // 定时器-用于状态检查
    private Timer checkTimer;
    // 定时任务
    private CheckProxyNodeTask checkTask;

    // 存储代理服务节点
    private ConcurrentMap<String, ProxyNodeEntity> proxyNodes = new ConcurrentHashMap<String, ProxyNodeEntity>();
    // 定义过滤器
    DefaultFilter filter = new DefaultFilter(timeout);

    /**
     * 新增代理服务节点信息
     *
     * @param proxyNodeInfo
     */
    @Override
    public void addProxyNode(ProxyNodeInfo proxyNodeInfo) {
        // Inserts only when the ID is absent, so a second add keeps the existing entity and its
        // original last report time.
        if (!proxyNodes.containsKey(proxyNodeInfo.proxyNodeID)) {
            ProxyNodeEntity entity = new ProxyNodeEntity();
            entity.proxyNodeInfo = proxyNodeInfo;
            proxyNodes.put(proxyNodeInfo.proxyNodeID, entity);
        }
    }

    /**
     * 更新代理服务节点信息
     *
     * @param proxyNodeInfo
     */
    @Override
    public void updateProxyNode(ProxyNodeInfo proxyNodeInfo) {
        if (proxyNodes.containsKey(proxyNodeInfo.proxyNodeID)) {
            // A new entity, rather than a change to the old one, sets lastReporterTime to now;
            // this is what keeps a reporting node from timing out.
            ProxyNodeEntity entity = new ProxyNodeEntity();
            entity.proxyNodeInfo = proxyNodeInfo;
            // 重新覆盖数据
            proxyNodes.replace(proxyNodeInfo.proxyNodeID, entity);
        } else {
            // An unknown ID is registered as a new node, so a first report needs no separate add.
            addProxyNode(proxyNodeInfo);
        }
    }

    /**
     * 移除代理服务
     * @param proxyNodeID
     */
    @Override
    public void removeProxyNode(String proxyNodeID) {
        // A null or blank ID is ignored.
        if (StringUtils.isNotBlank(proxyNodeID)) {
            proxyNodes.remove(proxyNodeID);
        }
    }

    /**
     * 获取代理服务列表
     *
     * @return
     */
    @Override
    public List<ProxyNodeInfo> getProxyNodes() {
        // Returns a new list built from the current map values, in the map's unspecified iteration
        // order.
        List<ProxyNodeInfo> nodes = new ArrayList<>();
        for (Map.Entry<String, ProxyNodeEntity> entry : proxyNodes.entrySet()) {
            ProxyNodeEntity node = entry.getValue();
            nodes.add(node.proxyNodeInfo);
        }
        return nodes;
    }

    /**
     * 获取代理服务，找不到时返回null
     * @param proxyNodeID
     * @return
     */
    @Override
    public ProxyNodeInfo getProxyNode(String proxyNodeID) {
        // Scans a fresh snapshot for an info whose own proxyNodeID matches and returns the first
        // match, or null if none matches.
        ProxyNodeInfo resultInfo = null;
        List<ProxyNodeInfo> infos = getProxyNodes();
        for (ProxyNodeInfo info : infos) {
            if (StringUtils.equals(info.proxyNodeID, proxyNodeID)) {
                resultInfo = info;
                break;
            }
        }
        return resultInfo;
    }

    /**
     * 开始检查已注册的代理服务状态
     * 通过Timer定时检查代理服务状态，判断是否离线
     */
    @Override
    public void startCheckProxyNode() {
        // Cancels any earlier task and timer so that repeated starts leave only one checker
        // running. A TimerTask cannot be scheduled twice, which is why a new task is created each
        // time.
        if (checkTask != null) {
            checkTask.cancel();
        }
        if (checkTimer != null) {
            checkTimer.cancel();
        }
        // The timer thread is a daemon, so it does not keep the JVM alive.
        checkTimer = new Timer(timerNamePrefix, true);
        checkTask = new CheckProxyNodeTask();
        // Runs one check on the calling thread, because the first scheduled run only comes after
        // checkInterval (3000 ms).
        checkTask.run();
        // 开启定时检查
        checkTimer.schedule(checkTask, checkInterval, checkInterval);
    }

    /**
     * 销毁资源
     */
    @Override
    public void dispose() {
        if (checkTimer != null) {
            checkTimer.cancel();
            checkTimer = null;
        }
        if (checkTask != null) {
            checkTask.cancel();
            checkTask = null;
        }
    }

    /**
     * 定时检查任务
     */
    private class CheckProxyNodeTask extends TimerTask {
        @Override
        public void run() {
            markOfflineNodes();
        }
    }

    /**
     * 存储实体
     */
    static class ProxyNodeEntity {
        // 代理服务信息
        public ProxyNodeInfo proxyNodeInfo;
        // 存储最后的(每次)上报信息的时间
        public volatile long lastReporterTime = System.currentTimeMillis();
        // 是否视为"超时" 离线
        public volatile boolean isTimeout = false;
    }

    /**
     * 过滤器
     */
    static class DefaultFilter {
        // 超时时间（即多少秒未上报信息视为离线）
        private long timeout;

        void setTimeout(long timeout) {
            this.timeout = timeout;
        }

        DefaultFilter(long timeout) {
            this.timeout = timeout;
        }

        /**
         * 判断是否已超时
         * @param object
         * @param time
         * @return
         */
        boolean isTimedOut(String object, long time) {
            // 当前时间减去最后上报时间的差值
            long after = System.currentTimeMillis() - time;
            // 本节点自身不视为超时
            if(StringUtils.equals(object, Tool.serverSign)){
                // The local node, identified by Tool.serverSign, never times out.
                return false;
            }
            // 超过超时时间，视为超时
            if (after > timeout) {
                // The comparison is strict: with a 3000 ms timeout, a report made 3000 ms ago
                // still counts as online, while one made 3001 ms ago counts as offline.
                return true;
            }
            return false;
        }
    }

    /**
     * 检查所有代理服务过期信息(超时/离线)进行标记。
     */
    void markOfflineNodes() {
        for (Map.Entry<String, ProxyNodeEntity> entry : proxyNodes.entrySet()) {
            String key = entry.getKey();
            ProxyNodeEntity ne = entry.getValue();
            // The map key, not the info's own ID, is checked against Tool.serverSign.
            boolean b = filter.isTimedOut(key, ne.lastReporterTime);
            if (b) {
                // This method only ever sets the flag to true and never clears it.
                ne.proxyNodeInfo.isOffLine = true;
            }
        }
    }
}
