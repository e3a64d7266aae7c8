/*
 * Keeps the alarm configurations for monitored nodes and the connection and resource monitors
 * built from them, at most one of each kind per configuration id. Each node maps to at most one
 * configuration id through nodeAlarmConfigIds, and a node with no entry falls back to the SYSTEM
 * configuration, which the constructor always puts in place. The constructor only records
 * configurations and mappings, and start then builds the monitors. Later add, update and remove
 * calls, plus node and receiver events from the listener base class, move nodes between monitors
 * and push each node's sender log setting through MonitorManagerUtils. Listeners attached with
 * addMonitorManagerListener hear of each configuration change through a delegate.
 */
package com.torrerio.server.impl.nodemonitor;

import com.torrerio.server.api.MonitorRecordManager;
import com.torrerio.server.commontypes.MonitorRecord;
import com.torrerio.server.config.AlarmConfig;
import com.torrerio.server.config.HardwareAlarmConfig;
import com.torrerio.server.config.InstanceAccessAlarmConfig;
import com.torrerio.server.config.MonitorLogSetting;
import com.torrerio.server.config.MonitorNodeInfo;
import com.torrerio.server.config.MonitorReceiverConfig;
import com.torrerio.server.config.NodeServerAlarmConfig;
import com.torrerio.server.impl.resource.ServerMonitorResource;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/*
    监控告警管理器，管理所有与告警相关的监控，如服务器连接监控与资源监控
*/
public class MonitorAlarmManager extends AbstractMonitorManagerListener implements Disposable {

    /**
     * Shared bundle for the localized log lines and exception messages below; the logger at the
     * next line is bound to it.
     */
    private static ResourceManager resourceManager = new ResourceManager(ServerMonitorResource.class);
    private static LocLogger logger = LogUtil.getLocLogger(MonitorAlarmManager.class, resourceManager);
    /**
     * Fallback configuration id: its applyNodeIds are never registered, updateAlarmConfig rejects
     * non-blank ones for it, and removeAlarmConfigs skips it.
     */
    private static final String SYSTEM_ALARM_ID = "SYSTEM";// 系统默认告警配置项
    static final int PRIORITY_HIGH = 2;
    static final int PRIORITY_LOW = 1;
    /**
     * Passed to every monitor created here; updateMonitorRecordManager swaps it both here and
     * inside the running monitors.
     */
    private MonitorRecordManager monitorRecordManager;
    private MonitorNodesManager monitorNodesManager;
    /**
     * Read by updateSenderLogSettings for the enabled flag and the queue; onMonitorReceiverUpdated
     * replaces it with a copy of the new settings.
     */
    private MonitorReceiverConfig receiverConfig;
    /**
     * Delegate built by SimpleEventHelper; addMonitorManagerListener attaches listeners to it, and
     * config additions, updates and removals are announced through it.
     */
    private MonitorManagerListener managerListener = (MonitorManagerListener) com.torrerio.services.event.SimpleEventHelper.createDelegate(MonitorManagerListener.class);
    // key: AlarmConfig id
    private ConcurrentHashMap<String, AlarmConfig> alarmConfigs = new ConcurrentHashMap<String, AlarmConfig>();
    // key: node id; value: AlarmConfig id
    private ConcurrentHashMap<String, String> nodeAlarmConfigIds = new ConcurrentHashMap<String, String>();
    // key: alarmConfig id
    ConcurrentHashMap<String, ServerConnectionMonitorImpl> serverConnectionMonitors = new ConcurrentHashMap<String, ServerConnectionMonitorImpl>();
    // key: alarmConfig id
    ConcurrentHashMap<String, ResourceUtilizationMonitorImpl> resourceUtilizationMonitors = new ConcurrentHashMap<String, ResourceUtilizationMonitorImpl>();

    /**
     * Only records state; no monitor exists until start is called. Entries with blank ids are
     * dropped, and a later entry with the same id overwrites an earlier one. Node mappings follow
     * list order, so with configs A "n1,n2" then B "n2", n2 ends up mapped to B.
     */
    public MonitorAlarmManager(List<AlarmConfig> alarmConfigList, MonitorRecordManager monitorRecordManager, MonitorNodesManager monitorNodesManager, MonitorReceiverConfig receiverConfig) {
        if (alarmConfigList != null) {
            for (AlarmConfig alarmConfig : alarmConfigList) {
                if (StringUtils.isBlank(alarmConfig.id)) {
                    continue;
                }
                alarmConfigs.put(alarmConfig.id, alarmConfig);
                registerApplyNodes(alarmConfig);
            }

            // Whether or not a list is given, a SYSTEM entry always exists afterwards, so lookups
            // that fall back to SYSTEM find a configuration.
            if (!alarmConfigs.containsKey(SYSTEM_ALARM_ID)) {
                logger.debug("MonitorAlarmManager.constructor.alarmConfigs donot have system alarmConfig, so getDefaultSystemAlarmConfig.");
                alarmConfigs.put(SYSTEM_ALARM_ID, createDefaultSystemAlarmConfig());
            }
        } else {
            alarmConfigs.put(SYSTEM_ALARM_ID, createDefaultSystemAlarmConfig());
        }
        this.monitorRecordManager = monitorRecordManager;
        this.monitorNodesManager = monitorNodesManager;
        this.receiverConfig = receiverConfig;
    }

    /**
     * Maps each listed node id to this config. SYSTEM is skipped because any unmapped node already
     * uses it. For example " n1, ,n2" maps n1 and n2 and ignores the blank item.
     */
    private void registerApplyNodes(AlarmConfig alarmConfig) {
        if (SYSTEM_ALARM_ID.equals(alarmConfig.id)) {
            return;
        }
        if (StringUtils.isBlank(alarmConfig.applyNodeIds)) {
            return;
        }
        for (String item : alarmConfig.applyNodeIds.split(",")) {
            if (StringUtils.isNotBlank(item)) {
                nodeAlarmConfigIds.put(item.trim(), alarmConfig.id);
            }
        }
    }

    @Override
    public void onMonitorReceiverUpdated(MonitorReceiverConfig monitorReceiverConfig) {
        // The old settings are kept to detect which field changed and to know which queue the
        // running senders were set up on.
        MonitorReceiverConfig oldMonitorReceiverConfig = receiverConfig;
        // Must be replaced before the pushes below, because updateSenderLogSettings reads
        // receiverConfig.enabled and receiverConfig.queue; with the old value an enabling update
        // would be dropped as disabled.
        receiverConfig = new MonitorReceiverConfig(monitorReceiverConfig);
        List<MonitorNodeInfo> monitorNodeInfos = monitorNodesManager.getMonitorNodeInfos();
        // An enabled-flag change takes priority; a queue change arriving together with it is only
        // covered because the enable path pushes with the new queue.
        if (oldMonitorReceiverConfig.enabled != monitorReceiverConfig.enabled) {
            if (monitorReceiverConfig.enabled) {
                logger.debug("MonitorAlarmManager.onMonitorReceiverUpdated.enableMonitorReceiver.");
                // On enabling, each node gets the nodeServer setting of its own configuration, or
                // SYSTEM when unmapped.
                for (MonitorNodeInfo monitorNodeInfo : monitorNodeInfos) {
                    AlarmConfig alarmConfig = getAlarmConfigByNodeInfo(monitorNodeInfo);
                    logger.debug(String.format("MonitorAlarmManager.onMonitorReceiverUpdated.enableMonitorReceiver.update.monitorSenderConfig of node:%s (%s)", monitorNodeInfo.id, monitorNodeInfo.address));
                    updateSenderLogSettingForNode(alarmConfig.nodeServer, monitorNodeInfo);
                }
            } else {
                logger.debug("MonitorAlarmManager.onMonitorReceiverUpdated.disableMonitorReceiver.");
                for (MonitorNodeInfo monitorNodeInfo : monitorNodeInfos) {
                    // Disabled nodes are skipped; updateSenderLogSettings skips them too, so they
                    // never had a sender set up here.
                    if (!monitorNodeInfo.enabled) {
                        continue;
                    }
                    try {
                        // Stops the sender on the old queue, the one it was configured with.
                        MonitorManagerUtils.stopSender(oldMonitorReceiverConfig.queue, monitorNodeInfo);
                        logger.debug(String.format("MonitorAlarmManager.onMonitorReceiverUpdated.stopSender(id: %s).success.", monitorNodeInfo.id));
                    } catch (RuntimeException e) {
                        // A failing node is only logged, so the remaining nodes are still stopped.
                        logger.warn(resourceManager.getMessage(ServerMonitorResource.MONITOR_STOPSENDER_FAIL, monitorNodeInfo.alias));
                    }
                }
            }
        } else if (!StringUtils.equals(oldMonitorReceiverConfig.queue, monitorReceiverConfig.queue)) {
            // 消息队列的名称改变了，需要将所有节点发送的消息变更往新队列
            logger.debug("MonitorAlarmManager.onMonitorReceiverUpdated.change.MonitorReceiver.queueName");
            // With the receiver off nothing is pushed; receiverConfig already holds the new queue
            // for when it is enabled.
            if (!monitorReceiverConfig.enabled) {
                return;
            }
            // Pushes each node's current setting again so its sender now targets
            // receiverConfig.queue, the new name.
            for (MonitorNodeInfo monitorNodeInfo : monitorNodeInfos) {
                AlarmConfig alarmConfig = getAlarmConfigByNodeInfo(monitorNodeInfo);
                updateSenderLogSettingForNode(alarmConfig.nodeServer, monitorNodeInfo);
            }
        }
    }

    /**
     * Updates the field for monitors built later and hands the new manager to every monitor
     * already running.
     */
    public void updateMonitorRecordManager(MonitorRecordManager monitorRecordManager) {
        logger.debug("MonitorAlarmManager.updateMonitorRecordManager.called.");
        this.monitorRecordManager = monitorRecordManager;
        for (ServerConnectionMonitorImpl impl : serverConnectionMonitors.values()) {
            impl.updateMonitorRecordManager(monitorRecordManager);
        }

        for (ResourceUtilizationMonitorImpl impl : resourceUtilizationMonitors.values()) {
            impl.updateMonitorRecordManager(monitorRecordManager);
        }
    }

    /**
     * Routes a record to the resource monitor of the node's configuration, or of SYSTEM when the
     * node is unmapped. If that configuration has hardware monitoring off, no monitor is stored
     * and the record is dropped.
     */
    public void processMonitorRecordMessage(String nodeId, MonitorRecord record) {
        String alarmConfigId = nodeAlarmConfigIds.get(nodeId);
        if (StringUtils.isBlank(alarmConfigId)) {
            alarmConfigId = SYSTEM_ALARM_ID;
        }
        ResourceUtilizationMonitorImpl impl = resourceUtilizationMonitors.get(alarmConfigId);
        if (impl != null) {
            impl.processMonitorRecordMessage(nodeId, record);
        }
    }

    public void addMonitorManagerListener(MonitorManagerListener listener) {
        com.torrerio.services.event.SimpleEventHelper.addListener(managerListener, listener);
    }

    /**
     * Returns a new list each call, so callers may change it; the AlarmConfig objects in it are
     * the stored ones.
     */
    public List<AlarmConfig> getAlarmConfigs() {
        List<AlarmConfig> configs = new ArrayList<AlarmConfig>();
        configs.addAll(alarmConfigs.values());
        return configs;
    }

    /**
     * Gives null for an unknown id.
     */
    public AlarmConfig getAlarmConfigById(String alarmConfigId) {
        return alarmConfigs.get(alarmConfigId);
    }

    /**
     * Needs a non-null config with non-blank id and applyNodeIds; otherwise returns false and no
     * event fires. Each listed node is remapped to this config and detached from the monitors of
     * its previous config, or of SYSTEM when it had none. Fresh monitors for this config are then
     * started over the nodes that were found, and their senders get this config's setting.
     */
    public boolean addAlarmConfig(AlarmConfig alarmConfig) {
        if (alarmConfig != null && !StringUtils.isBlank(alarmConfig.id) && !StringUtils.isBlank(alarmConfig.applyNodeIds)) {
            alarmConfigs.put(alarmConfig.id, alarmConfig);
            String[] applyNodeIdArray = alarmConfig.applyNodeIds.split(",");
            List<MonitorNodeInfo> nodeInfos = new ArrayList<MonitorNodeInfo>();
            for (String applyNodeId : applyNodeIdArray) {
                if (StringUtils.isBlank(applyNodeId)) {
                    logger.debug("MonitorAlarmManager.addAlarmConfig.applyNodeIds.hasBlankItem.");
                    continue;
                }
                applyNodeId = applyNodeId.trim();
                MonitorNodeInfo node = monitorNodesManager.getMonitorNode(applyNodeId);
                // An unknown or repeated id stays out of the monitor list, but the mapping below
                // is still written for it.
                if (node == null || nodeInfos.contains(node)) {
                    logger.debug(String.format("MonitorAlarmManager.addAlarmConfig.applyNode(id: %s) is null or added more than once.", applyNodeId));
                } else {
                    nodeInfos.add(node);
                }

                // The previous mapping says which monitors still watch this node; a missing one
                // means the node was under SYSTEM.
                String oldAlarmConfigId = nodeAlarmConfigIds.remove(applyNodeId);
                nodeAlarmConfigIds.put(applyNodeId, alarmConfig.id);
                if (StringUtils.isBlank(oldAlarmConfigId)) {
                    oldAlarmConfigId = SYSTEM_ALARM_ID;
                } else {
                    logger.debug(String.format("MonitorAlarmManager.addAlarmConfig.applyNode(id: %s) will update alarmConfig(old alarmConfig.id is %s , new  alarmConfig.id is %s", applyNodeId, oldAlarmConfigId, alarmConfig.id));
                }
                // Detaching before startMonitors keeps the node from being watched by both the old
                // and the new connection monitor.
                ServerConnectionMonitorImpl serverConnectionMonitor = serverConnectionMonitors.get(oldAlarmConfigId);
                if (serverConnectionMonitor != null) {
                    serverConnectionMonitor.removeMonitorNode(applyNodeId);
                }
                ResourceUtilizationMonitorImpl resourceUtilizationMonitor = resourceUtilizationMonitors.get(oldAlarmConfigId);
                if (resourceUtilizationMonitor != null) {
                    resourceUtilizationMonitor.removeMonitorNode(applyNodeId);
                }
            }
            // startMonitors stores new monitors with put, so any monitors already stored under
            // this id are replaced.
            startMonitors(alarmConfig, nodeInfos);
            // Only the nodes that were found are pushed, and nothing is pushed while the receiver
            // is disabled.
            updateSenderLogSettings(alarmConfig.nodeServer, nodeInfos);
            managerListener.onAlarmConfigAdded(alarmConfig);
            return true;
        }
        return false;
    }

    /**
     * Blank or null id returns false. SYSTEM must come with blank applyNodeIds and any other id
     * with non-blank ones, otherwise IllegalArgumentException is thrown before anything changes.
     * The stored config with the same id is read as the old state. The connection monitor, sender
     * settings, node mappings and resource monitor are then brought in line, in that order.
     */
    public boolean updateAlarmConfig(AlarmConfig alarmConfig) {
        if (alarmConfig != null && !StringUtils.isBlank(alarmConfig.id)) {
            if (SYSTEM_ALARM_ID.equals(alarmConfig.id)) {
                if (StringUtils.isNotBlank(alarmConfig.applyNodeIds)) {
                    throw new IllegalArgumentException(resourceManager.getMessage(ServerMonitorResource.MONITORALARMMANAGER_UPDATEALARMCONFIG_SYSTEMALARM_APPLYNODEIDS_MUSTNULL));
                }
            } else {
                if (StringUtils.isBlank(alarmConfig.applyNodeIds)) {
                    throw new IllegalArgumentException(resourceManager.getMessage(ServerMonitorResource.MONITORALARMMANAGER_UPDATEALARMCONFIG_APPLYNODEIDS_NULL));
                }
            }
            AlarmConfig oldAlarmConfig = alarmConfigs.get(alarmConfig.id);
            // The new config is stored before the monitors change, so later lookups by id see it.
            alarmConfigs.put(alarmConfig.id, alarmConfig);
            // With old "n1,n2" and new "n2,n3", addedNodeIds is [n3] and removedNodeIds is [n1].
            List<String> addedNodeIds = diffNodeIds(alarmConfig.applyNodeIds, oldAlarmConfig.applyNodeIds, true);
            List<String> removedNodeIds = diffNodeIds(alarmConfig.applyNodeIds, oldAlarmConfig.applyNodeIds, false);
            // Runs while nodeAlarmConfigIds still holds the old mappings; that matters only when a
            // SYSTEM monitor is newly built from the unmapped nodes.
            updateServerConnectionMonitor(alarmConfig.id, alarmConfig.nodeServer, oldAlarmConfig.nodeServer, addedNodeIds, removedNodeIds, alarmConfig.applyNodeIds);
            // A missing nodeServer counts as disabled. Log levels are compared ignoring case, and
            // two null levels count as equal.
            boolean nodeServerEnableChanged = (oldAlarmConfig.nodeServer == null ? false : oldAlarmConfig.nodeServer.enabled) != (alarmConfig.nodeServer == null ? false : alarmConfig.nodeServer.enabled);
            boolean logLevelChanged = !StringUtils.equalsIgnoreCase((oldAlarmConfig.nodeServer == null ? null : oldAlarmConfig.nodeServer.logLevel), (alarmConfig.nodeServer == null ? null : alarmConfig.nodeServer.logLevel));
            logger.debug(String.format("MonitorAlarmManager.updateAlarmConfig(id: %s; nodeServerEnableChanged: %s; logLevelChanged: %s;)", alarmConfig.id, nodeServerEnableChanged, logLevelChanged));

            // SYSTEM's sender setting applies only to nodes without a mapping, so only those are
            // pushed, and only when the enabled flag or the level changed.
            if (SYSTEM_ALARM_ID.equals(alarmConfig.id)) {
                if (nodeServerEnableChanged || logLevelChanged) {
                    List<MonitorNodeInfo> monitorNodeInfos = monitorNodesManager.getMonitorNodeInfos();
                    List<MonitorNodeInfo> needUpdatedNodeInfos = new ArrayList<MonitorNodeInfo>();
                    for (MonitorNodeInfo info : monitorNodeInfos) {
                        if (!nodeAlarmConfigIds.containsKey(info.id)) {
                            needUpdatedNodeInfos.add(info);
                        }
                    }
                    updateSenderLogSettings(alarmConfig.nodeServer, needUpdatedNodeInfos);
                }
            } else {
                // 对于删除的节点，需要使用system配置项重新设置sender的队列信息与日志等级
                if (removedNodeIds.size() > 0) {
                    // Nodes dropped from this config revert to SYSTEM's sender setting, matching
                    // the fallback they get once their mapping is removed below.
                    logger.debug(String.format("MonitorAlarmManager.updateAlarmConfig(id: %s;).updateSenderLogSetting as system config to removed nodes:%s", alarmConfig.id, removedNodeIds));
                    NodeServerAlarmConfig systemNodeServer = alarmConfigs.get(SYSTEM_ALARM_ID).nodeServer;
                    updateSenderLogSettingsByNodeIds(systemNodeServer, removedNodeIds);
                }

                // A changed enabled flag or level affects every listed node; otherwise only
                // newcomers need this config's setting.
                if (nodeServerEnableChanged || logLevelChanged) {
                    logger.debug(String.format("MonitorAlarmManager.updateAlarmConfig(id: %s;).updateSenderLogSetting to added nodes:%s", alarmConfig.id, addedNodeIds));
                    updateSenderLogSettingsByNodeIds(alarmConfig.nodeServer, splitNodeIds(alarmConfig.applyNodeIds));
                } else {
                    logger.debug(String.format("MonitorAlarmManager.updateAlarmConfig(id: %s;).updateSenderLogSetting to added nodes:%s", alarmConfig.id, addedNodeIds));
                    updateSenderLogSettingsByNodeIds(alarmConfig.nodeServer, addedNodeIds);
                }
            }
            // Each added node is remapped. The monitors of its previous config, or of SYSTEM when
            // it had none, drop it. For example, n3 previously under B leaves B's monitors.
            for (String addedNodeId : addedNodeIds) {
                String oldAlarmConfigId = nodeAlarmConfigIds.put(addedNodeId, alarmConfig.id);
                if (StringUtils.isBlank(oldAlarmConfigId)) {
                    oldAlarmConfigId = SYSTEM_ALARM_ID;
                }
                // If the node already pointed at this config, its monitors are the ones just
                // updated, so nothing is detached.
                if (!alarmConfig.id.equals(oldAlarmConfigId)) {
                    ServerConnectionMonitorImpl oldServerConnectionMonitor = serverConnectionMonitors.get(oldAlarmConfigId);
                    if (oldServerConnectionMonitor != null) {
                        oldServerConnectionMonitor.removeMonitorNode(addedNodeId);
                    }
                    ResourceUtilizationMonitorImpl oldResourceUtilizationMonitor = resourceUtilizationMonitors.get(oldAlarmConfigId);
                    if (oldResourceUtilizationMonitor != null) {
                        oldResourceUtilizationMonitor.removeMonitorNode(addedNodeId);
                    }
                }
            }
            // Without a mapping, these nodes resolve to SYSTEM in later lookups.
            for (String removeNodeId : removedNodeIds) {
                nodeAlarmConfigIds.remove(removeNodeId);
            }

            // The resource monitor is handled last; its removal of dropped nodes uses the same
            // removedNodeIds list.
            updateResourceUtilizationMonitor(alarmConfig.id, alarmConfig.hardware, oldAlarmConfig.hardware, removedNodeIds);

            managerListener.onAlarmConfigUpdated(alarmConfig);
            return true;
        }
        return false;
    }

    private void updateServerConnectionMonitor(String alarmConfigId, NodeServerAlarmConfig alarmConfig,
                                               NodeServerAlarmConfig oldConfig,
                                               List<String> addedNodeIds, List<String> removedNodeIds,
                                               String applyNodeIds) {
        // A missing or disabled connection config disposes and forgets the running monitor; the
        // node lists are then ignored.
        if (alarmConfig == null || !alarmConfig.enabled) { // 从alarmConfig得到的alarm对象需要被禁用
            ServerConnectionMonitorImpl serverConnectionMonitor = serverConnectionMonitors.remove(alarmConfigId);
            if (serverConnectionMonitor != null) {
                logger.debug(String.format("MonitorAlarmManager.updateAlarmConfig(id: %s).disableServerConnectionMonitor.", alarmConfigId));
                serverConnectionMonitor.dispose();
            }
            return;
        }
        // 如果还没有对应的监控，则建立新的监控
        ServerConnectionMonitorImpl newMonitor = serverConnectionMonitors.get(alarmConfigId);
        // With no existing monitor, one is built from the full current apply list, or for SYSTEM
        // from the unmapped nodes, so the added and removed lists are not used on this path.
        if (newMonitor == null) {
            logger.debug(String.format("MonitorAlarmManager.updateAlarmConfig(id: %s).enableServerConnectionMonitor.", alarmConfigId));
            // For SYSTEM the monitor covers every node without a mapping. Its applyNodeIds are
            // validated blank, so the loop below adds nothing for it.
            List<MonitorNodeInfo> applicableNodes = new ArrayList<MonitorNodeInfo>();
            if (SYSTEM_ALARM_ID.equals(alarmConfigId)) {
                for (MonitorNodeInfo info : monitorNodesManager.getMonitorNodeInfos()) {
                    if (!nodeAlarmConfigIds.containsKey(info.id)) {
                        applicableNodes.add(info);
                    }
                }
            }
            // Ids that are unknown or already collected are skipped.
            for (String applyNodeId : splitNodeIds(applyNodeIds)) {
                if (StringUtils.isNotBlank(applyNodeId)) {
                    MonitorNodeInfo nodeInfo = monitorNodesManager.getMonitorNode(applyNodeId.trim());
                    if (nodeInfo != null && !applicableNodes.contains(nodeInfo)) {
                        applicableNodes.add(nodeInfo);
                    }
                }
            }
            newMonitor = new ServerConnectionMonitorImpl(alarmConfig, applicableNodes, monitorRecordManager);
            serverConnectionMonitors.put(alarmConfigId, newMonitor);
        } else {
            logger.debug(String.format("MonitorAlarmManager.updateAlarmConfig(id: %s).updateServerConnectionMonitor.", alarmConfigId));
            // Adds whatever getMonitorNode returns for each added id.
            for (String addedNodeId : addedNodeIds) {
                newMonitor.addMonitorNode(monitorNodesManager.getMonitorNode(addedNodeId));
            }
            for (String removedNodeId : removedNodeIds) {
                newMonitor.removeMonitorNode(removedNodeId);
            }
            // Of the connection settings, offlineCheckTimes is the only value passed to a monitor
            // that is already running.
            if (alarmConfig.offlineCheckTimes != oldConfig.offlineCheckTimes) {
                newMonitor.setOffLineCheckTimes(alarmConfig.offlineCheckTimes);
            }
        }
    }

    /**
     * A missing or disabled hardware config drops the monitor from the map. A new monitor is built
     * from the config alone and gets nodes through processMonitorRecordMessage. A running one is
     * given the config when it is unequal by equals, and drops the removed nodes.
     */
    private void updateResourceUtilizationMonitor(String alarmConfigId, HardwareAlarmConfig alarmConfig, HardwareAlarmConfig oldHardwareConfig, List<String> removedNodeIds) {
        if (alarmConfig == null || !alarmConfig.enabled) {
            resourceUtilizationMonitors.remove(alarmConfigId);
            return;
        }

        ResourceUtilizationMonitorImpl monitor = resourceUtilizationMonitors.get(alarmConfigId);
        if (monitor == null) {
            logger.debug(String.format("MonitorAlarmManager.processUpdateHardWareAlarmConfig(alarmConfigId: %s;).enableHardWareMonitor", alarmConfigId));
            monitor = new ResourceUtilizationMonitorImpl(alarmConfig, monitorRecordManager);
            resourceUtilizationMonitors.put(alarmConfigId, monitor);
        } else {
            if (!alarmConfig.equals(oldHardwareConfig)) {
                logger.debug(String.format("MonitorAlarmManager.processUpdateHardWareAlarmConfig(alarmConfigId: %s;).updateHardWareAlarmConfig", alarmConfigId));
                monitor.updateHardWareAlarmConfig(alarmConfig);
            }
            for (String removedNodeId : removedNodeIds) {
                monitor.removeMonitorNode(removedNodeId);
            }
        }
    }

    /**
     * With isApplyNodeIdsInclude true, returns ids in the new list but not the old one; with
     * false, ids in the old list but not the new one. The result keeps source order without
     * repeats. For example, new "a,b,b" and old "a" give [b] for true and [] for false.
     */
    static List<String> diffNodeIds(String applyNodeIds, String oldApplyNodeIds, boolean isApplyNodeIdsInclude) {
        List<String> diffIds = new ArrayList<String>();
        List<String> sourceIds = isApplyNodeIdsInclude ? splitNodeIds(applyNodeIds) : splitNodeIds(oldApplyNodeIds);
        List<String> contrastIds = isApplyNodeIdsInclude ? splitNodeIds(oldApplyNodeIds) : splitNodeIds(applyNodeIds);
        for (String sourceId : sourceIds) {
            if (!contrastIds.contains(sourceId)) {
                if (!diffIds.contains(sourceId)) {
                    diffIds.add(sourceId);
                }
            }
        }
        return diffIds;
    }

    /**
     * Null or empty input returns false at once. Blank ids, SYSTEM and unknown ids are skipped.
     * One onAlarmConfigsRemoved event lists every id actually removed, and true is returned only
     * if at least one was.
     */
    public boolean removeAlarmConfigs(List<String> alarmConfigIds) {
        if (alarmConfigIds == null || alarmConfigIds.size() == 0) {
            return false;
        }
        List<String> removedAlarmConfigIds = new ArrayList<String>();
        for (String id : alarmConfigIds) {
            if (StringUtils.isNotBlank(id) && !SYSTEM_ALARM_ID.equals(id) && alarmConfigs.containsKey(id)) {
                AlarmConfig alarmConfig = alarmConfigs.remove(id);
                removedAlarmConfigIds.add(id);
                // The connection monitor is disposed; the resource monitor is only dropped from
                // the map.
                ServerConnectionMonitorImpl serverConnectionMonitorImpl = serverConnectionMonitors.remove(id);
                if (serverConnectionMonitorImpl != null) {
                    logger.debug(String.format("MonitorAlarmManager.removeAlarmConfigs.disposeServerConnectionMonitor of alarmConfig(%s)", id));
                    serverConnectionMonitorImpl.dispose();
                }
                resourceUtilizationMonitors.remove(id);
                List<String> nodeIds = splitNodeIds(alarmConfig.applyNodeIds);
                // Each node still mapped to the removed config goes back to the SYSTEM connection
                // monitor, if one is running, and loses its explicit mapping.
                for (String nodeId : nodeIds) {
                    // A node that another config has claimed since keeps that mapping and its
                    // monitors.
                    if (!id.equals(nodeAlarmConfigIds.get(nodeId))) {
                        continue;
                    }
                    ServerConnectionMonitorImpl monitor = serverConnectionMonitors.get(SYSTEM_ALARM_ID);
                    if (monitor != null) {
                        logger.debug(String.format("MonitorAlarmManager.removeAlarmConfigs(%s).node(%s) use system serverConnectionMonitor)", id, nodeId));
                        // Adds whatever getMonitorNode returns for this id.
                        monitor.addMonitorNode(monitorNodesManager.getMonitorNode(nodeId));
                    }
                    nodeAlarmConfigIds.remove(nodeId);
                }
                AlarmConfig systemConfig = alarmConfigs.get(SYSTEM_ALARM_ID);
                // When the removed config's nodeServer differs from SYSTEM's by equals, all nodes
                // it listed get SYSTEM's sender setting, including nodes now mapped elsewhere.
                if (!systemConfig.nodeServer.equals(alarmConfig.nodeServer)) {
                    logger.debug(String.format("MonitorAlarmManager.removeAlarmConfigs(%s).updateSenderLogSetting.to applyNodes %s)", id, nodeIds));
                    updateSenderLogSettingsByNodeIds(alarmConfigs.get(SYSTEM_ALARM_ID).nodeServer, nodeIds);
                }
            }
        }
        if (removedAlarmConfigIds.size() > 0) {
            logger.debug(String.format("MonitorAlarmManager.removeAlarmConfigs %s.success", removedAlarmConfigIds));
            managerListener.onAlarmConfigsRemoved(removedAlarmConfigIds);
            return true;
        }
        return false;
    }

    /**
     * A null list does nothing; each id is handled as if the node had been removed.
     */
    public void clearAlarmConfigsForNodeIds(List<String> nodeIds) {
        if (nodeIds != null) {
            for (String nodeId : nodeIds) {
                removeNodeFromAlarmConfig(nodeId);
            }
        }
    }

    /**
     * Blank input gives an empty list; items are trimmed, blank items dropped and repeats kept, so
     * "a, ,b,a" gives [a, b, a].
     */
    static List<String> splitNodeIds(String applyNodeIds) {
        List<String> nodeIds = new ArrayList<String>();
        if (StringUtils.isBlank(applyNodeIds)) {
            return nodeIds;
        }
        String[] temps = applyNodeIds.split(",");
        for (String temp : temps) {
            if (StringUtils.isNotBlank(temp)) {
                nodeIds.add(temp.trim());
            }
        }

        return nodeIds;
    }

    /**
     * Resolves ids to known nodes, skipping blank, unknown and repeated ids, then pushes one
     * setting to all of them.
     */
    private void updateSenderLogSettingsByNodeIds(NodeServerAlarmConfig nodeServerAlarmConfig, List<String> nodeIds) {
        List<MonitorNodeInfo> nodeInfos = new ArrayList<MonitorNodeInfo>();
        for (String nodeId : nodeIds) {
            if (StringUtils.isNotBlank(nodeId)) {
                MonitorNodeInfo node = monitorNodesManager.getMonitorNode(nodeId);
                if (node != null && !nodeInfos.contains(node)) {
                    nodeInfos.add(node);
                }
            }
        }
        updateSenderLogSettings(nodeServerAlarmConfig, nodeInfos);
    }

    /**
     * Wraps a single node so it goes through the same receiver and enabled checks as a list.
     */
    private void updateSenderLogSettingForNode(NodeServerAlarmConfig nodeServerAlarmConfig, MonitorNodeInfo nodeInfo) {
        List<MonitorNodeInfo> nodeInfos = new ArrayList<MonitorNodeInfo>();
        nodeInfos.add(nodeInfo);
        updateSenderLogSettings(nodeServerAlarmConfig, nodeInfos);
    }

    private void updateSenderLogSettings(NodeServerAlarmConfig nodeServerAlarmConfig, List<MonitorNodeInfo> nodeInfos) {
        // With the receiver disabled no sender is touched; onMonitorReceiverUpdated pushes the
        // settings again once it is enabled.
        if (!receiverConfig.enabled) {
            logger.debug("MonitorAlarmManager.updateSenderLogSetting.receiverConfig.enabled.false");
            return;
        }

        // One setting object is built and sent to every node. A null config yields enabled false
        // and a null level.
        MonitorLogSetting senderLogSetting = new MonitorLogSetting();
        senderLogSetting.enabled = nodeServerAlarmConfig != null && nodeServerAlarmConfig.enabled;
        senderLogSetting.logLevel = nodeServerAlarmConfig == null ? null : nodeServerAlarmConfig.logLevel;

        for (MonitorNodeInfo nodeInfo : nodeInfos) {
            // Disabled nodes are skipped, matching the disable path of onMonitorReceiverUpdated.
            if (!nodeInfo.enabled) {
                logger.debug(String.format("MonitorAlarmManager.updateSenderLogSetting.node(id:%s).ignore.because nodeInfo.disable", nodeInfo.id));
                continue;
            }
            try {
                MonitorManagerUtils.updateMonitorSenderConfig(receiverConfig.queue, nodeInfo, senderLogSetting);
                logger.debug(String.format("MonitorAlarmManager.updateSenderLogSetting(id: %s).success.", nodeInfo.id));
            } catch (RuntimeException e) {
                logger.warn(resourceManager.getMessage(ServerMonitorResource.MONITORALARMMANAGER_UPDATESENDERLOGSETTING_OCCURS_RUNTIMEEXCEPTION, e.getMessage()), e);
            }
        }
    }

    /**
     * Builds the monitors for every stored config. SYSTEM watches the nodes without a mapping. Any
     * other config watches only the listed nodes whose mapping still points to it, since a later
     * config in the constructor list may have claimed a node. Calling it again replaces the stored
     * monitors.
     */
    public void start() {
        List<MonitorNodeInfo> monitorNodeInfos = monitorNodesManager.getMonitorNodeInfos();
        List<MonitorNodeInfo> systemMonitorNodes = new ArrayList<MonitorNodeInfo>();
        for (MonitorNodeInfo node : monitorNodeInfos) {
            if (!nodeAlarmConfigIds.containsKey(node.id)) {
                systemMonitorNodes.add(node);
            }
        }

        for (AlarmConfig alarmConfig : alarmConfigs.values()) {
            if (SYSTEM_ALARM_ID.equals(alarmConfig.id)) {
                logger.debug("MonitorAlarmManager.startSystemAlarmMonitor");
                startMonitors(alarmConfig, systemMonitorNodes);
                continue;
            }
            List<String> applyNodeIds = splitNodeIds(alarmConfig.applyNodeIds);
            List<MonitorNodeInfo> validateNodes = new ArrayList<MonitorNodeInfo>();
            for (String applyNodeId : applyNodeIds) {
                // A node claimed by another config is left to that config's monitors and only
                // logged here.
                if (alarmConfig.id.equals(nodeAlarmConfigIds.get(applyNodeId))) {
                    validateNodes.add(monitorNodesManager.getMonitorNode(applyNodeId));
                } else {
                    logger.debug(String.format("MonitorAlarmManager.start.alarmConfig(id: %s).applyNodeIds(id: %s) is invalid.this node will use alarmConfig(id:%s)", alarmConfig.id, applyNodeId, nodeAlarmConfigIds.get(applyNodeId)));
                }
            }
            startMonitors(alarmConfig, validateNodes);
        }
    }

    /**
     * The connection monitor gets the node list; the resource monitor is built without nodes
     * because records reach it through processMonitorRecordMessage.
     */
    private void startMonitors(AlarmConfig alarmConfig, List<MonitorNodeInfo> nodeInfos) {
        startServerConnectionMonitor(alarmConfig.id, alarmConfig.nodeServer, nodeInfos);
        startResourceUtilizationMonitor(alarmConfig.id, alarmConfig.hardware);
    }

    private void startServerConnectionMonitor(String alarmConfigId, NodeServerAlarmConfig alarmConfig, List<MonitorNodeInfo> nodeInfos) {
        // Nothing is stored for a missing or disabled config, so lookups by this id then give
        // null.
        if (alarmConfig != null && alarmConfig.enabled) {
            logger.debug(String.format("MonitorAlarmManager.startServerConnectionMonitor(alarmConfigId: %s).", alarmConfigId));
            ServerConnectionMonitorImpl serverConnectionMonitor = new ServerConnectionMonitorImpl(alarmConfig, nodeInfos, monitorRecordManager);
            serverConnectionMonitors.put(alarmConfigId, serverConnectionMonitor);
        }
    }

    private void startResourceUtilizationMonitor(String alarmConfigId, HardwareAlarmConfig hardwareConfig) {
        // Same rule as the connection monitor: built and stored only when hardware monitoring is
        // enabled.
        if (hardwareConfig != null && hardwareConfig.enabled) {
            logger.debug(String.format("MonitorAlarmManager.startHardWareMonitor(alarmConfigId: %s).", alarmConfigId));
            ResourceUtilizationMonitorImpl hardWareMonitor = new ResourceUtilizationMonitorImpl(hardwareConfig, monitorRecordManager);
            resourceUtilizationMonitors.put(alarmConfigId, hardWareMonitor);
        }
    }

    /**
     * Hardware, instance access and node server alarms start enabled; all other fields keep their
     * defaults, and applyNodeIds stays unset.
     */
    static AlarmConfig createDefaultSystemAlarmConfig() {
        AlarmConfig systemAlarmConfig = new AlarmConfig();
        systemAlarmConfig.id = SYSTEM_ALARM_ID;
        systemAlarmConfig.hardware = new HardwareAlarmConfig();
        systemAlarmConfig.hardware.enabled = true;
        systemAlarmConfig.instanceAccess = new InstanceAccessAlarmConfig();
        systemAlarmConfig.instanceAccess.enabled = true;
        systemAlarmConfig.nodeServer = new NodeServerAlarmConfig();
        systemAlarmConfig.nodeServer.enabled = true;
        return systemAlarmConfig;
    }

    @Override
    public void onMonitorNodeAdded(MonitorNodeInfo monitorNodeInfo) {
        // A new node has no mapping yet, so it joins SYSTEM's connection monitor when one is
        // running and gets SYSTEM's sender setting.
        ServerConnectionMonitorImpl serverConnectionMonitor = serverConnectionMonitors.get(SYSTEM_ALARM_ID);
        if (serverConnectionMonitor != null) {
            logger.debug(String.format("MonitorAlarmManager.onMonitorNodeAdded(node alias: %s).use system serverConnectionMonitor", monitorNodeInfo.alias));
            serverConnectionMonitor.addMonitorNode(monitorNodeInfo);
        }
        logger.debug(String.format("MonitorAlarmManager.onMonitorNodeAdded(node alias: %s).to.updateSenderLogSetting", monitorNodeInfo.alias));
        updateSenderLogSettingForNode(getAlarmConfigById(SYSTEM_ALARM_ID).nodeServer, monitorNodeInfo);
    }

    @Override
    public void onMonitorNodeRemoved(String nodeId) {
        // Same handling as clearAlarmConfigsForNodeIds, one node at a time.
        removeNodeFromAlarmConfig(nodeId);
    }

    private void removeNodeFromAlarmConfig(String nodeId) {
        // For a mapped node its config loses the id from applyNodeIds in place, and an update
        // event fires. Either way the node then leaves the monitors of that config, or of SYSTEM.
        String alarmConfigId = nodeAlarmConfigIds.get(nodeId);
        if (StringUtils.isBlank(alarmConfigId)) {
            alarmConfigId = SYSTEM_ALARM_ID;
        } else {
            AlarmConfig alarmConfig = alarmConfigs.get(alarmConfigId);
            // The node id is cut out of the comma-separated list by comparing each trimmed item.
            // For example, "a,b,c" without "b" becomes "a,c".
            List<String> keptNodeIds = new ArrayList<String>();
            for (String item : alarmConfig.applyNodeIds.split(",")) {
                if (!nodeId.equals(item.trim())) {
                    keptNodeIds.add(item);
                }
            }
            // Kept items are joined unchanged, so their original spacing is preserved; a config
            // left with no nodes is only warned about.
            alarmConfig.applyNodeIds = StringUtils.join(keptNodeIds, ",");
            if (StringUtils.isBlank(alarmConfig.applyNodeIds)) {
                logger.warn(resourceManager.getMessage(ServerMonitorResource.MONITORALARMMANAGER_REMOVENODEIDINALARMCONFIG_ALARMCONFIG_APPLYNODEIDS_BLANK, alarmConfigId));
            }
            // The config object was changed in place, and listeners are told through the update
            // event.
            managerListener.onAlarmConfigUpdated(alarmConfig);
        }
        // Runs for both mapped and unmapped nodes, using whichever config id was resolved above.
        ServerConnectionMonitorImpl serverConnectionMonitor = serverConnectionMonitors.get(alarmConfigId);
        if (serverConnectionMonitor != null) {
            logger.debug(String.format("MonitorAlarmManager.removeNodeIdInAlarmConfig(nodeId: %s).serverConnectionMonitor of alarmConfig(id:%s) removeMonitorNode", nodeId, alarmConfigId));
            serverConnectionMonitor.removeMonitorNode(nodeId);
        }

        ResourceUtilizationMonitorImpl resourceUtilizationMonitor = resourceUtilizationMonitors.get(alarmConfigId);
        if (resourceUtilizationMonitor != null) {
            logger.debug(String.format("MonitorAlarmManager.removeNodeIdInAlarmConfig(nodeId: %s).resourceUtilizationMonitorImpl of alarmConfig(id:%s) removeMonitorNode", nodeId, alarmConfigId));
            resourceUtilizationMonitor.removeMonitorNode(nodeId);
        }
    }

    @Override
    public void onMonitorNodeUpdated(MonitorNodeInfo monitorNodeInfo) {
        // Resolves the node's effective config, falling back to SYSTEM, so the same config drives
        // both its monitor and its sender.
        String alarmConfigId = nodeAlarmConfigIds.get(monitorNodeInfo.id);
        if (StringUtils.isBlank(alarmConfigId)) {
            alarmConfigId = SYSTEM_ALARM_ID;
        }
        ServerConnectionMonitorImpl serverConnectionMonitor = serverConnectionMonitors.get(alarmConfigId);
        if (serverConnectionMonitor != null) {
            logger.debug(String.format("MonitorAlarmManager.onMonitorNodeUpdated(nodeId: %s).serverConnectionMonitor of alarmConfig(id:%s) updateMonitorNode", monitorNodeInfo.id, alarmConfigId));
            serverConnectionMonitor.updateMonitorNode(monitorNodeInfo);
        }
        // 更改sender的队列信息
        AlarmConfig alarmConfig = alarmConfigs.get(alarmConfigId);
        logger.debug(String.format("MonitorAlarmManager.onMonitorNodeUpdated(nodeId: %s).toUpdateSenderLogSetting", monitorNodeInfo.id));
        // splitNodeIds on one id gives a single-element list, or an empty one if the id is blank,
        // which reuses the lookup and enabled checks of the list path.
        updateSenderLogSettingsByNodeIds(alarmConfig.nodeServer, splitNodeIds(monitorNodeInfo.id));
    }

    /*
    这个地方，nodeAlarmConfigIds中若alarm为null的情况，都应该获取系统的，而不是由调用者自己处理null的情况
     */
    private AlarmConfig getAlarmConfigByNodeInfo(MonitorNodeInfo monitorNodeInfo) {
        // Null input throws IllegalArgumentException. Otherwise it returns the node's mapped
        // config, or SYSTEM when the node has no mapping.
        if (monitorNodeInfo == null) {
            throw new IllegalArgumentException(resourceManager.getMessage(ServerMonitorResource.MONITORALARMMANAGER_GETALARMCONFIGBYNODEINFO_NODEINFO_NULL));
        }
        String alarmConfigId = nodeAlarmConfigIds.get(monitorNodeInfo.id);
        if (StringUtils.isBlank(alarmConfigId)) {
            alarmConfigId = SYSTEM_ALARM_ID;
        }
        return alarmConfigs.get(alarmConfigId);
    }

    @Override
    public void dispose() {
        // Disposes each running connection monitor; the resource monitors get no call here.
        for (ServerConnectionMonitorImpl serverConnectionMonitor : serverConnectionMonitors.values()) {
            serverConnectionMonitor.dispose();
        }
    }

    MonitorReceiverConfig getReceiverConfig() {
        return receiverConfig;
    }

    /**
     * Returns the live map rather than a copy, so changes made through it affect the routing
     * above.
     */
    ConcurrentHashMap<String, String> getNodeAlarmConfigIds() {
        return nodeAlarmConfigIds;
    }

    void putServerConnectionMonitor(String alarmConfigId, ServerConnectionMonitorImpl serverConnectionMonitor) {
        // Replaces a monitor only when one is already stored under that id; otherwise the call
        // does nothing.
        if (serverConnectionMonitors.containsKey(alarmConfigId)) {
            serverConnectionMonitors.put(alarmConfigId, serverConnectionMonitor);
        }
    }

    void putResourceUtilizationMonitor(String alarmConfigId, ResourceUtilizationMonitorImpl resourceUtilizationMonitor) {
        // Same rule for resource monitors: an existing entry is required, or nothing changes.
        if (resourceUtilizationMonitors.containsKey(alarmConfigId)) {
            resourceUtilizationMonitors.put(alarmConfigId, resourceUtilizationMonitor);
        }
    }

    void setManagerListener(MonitorManagerListener managerListener) {
        // Replaces the delegate, so from then on events go to this listener instead of the ones
        // attached earlier.
        this.managerListener = managerListener;
    }
}
