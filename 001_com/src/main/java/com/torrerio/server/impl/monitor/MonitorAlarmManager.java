/*
 * Holds the alarm configurations by id, maps each node id to the configuration that governs it,
 * and keeps one server connection monitor and one resource utilization monitor per configuration.
 * A node with no mapping falls back to the SYSTEM configuration, which the constructor always
 * ensures is present. The constructor loads the configurations and the mapping, and start() then
 * builds the monitors from them. Add, update and remove calls keep the map, the monitors and the
 * sender log settings pushed to nodes in step. Node and receiver events from the listener base
 * send each node to its configuration's monitors.
 */
package com.torrerio.server.impl.monitor;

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
import com.torrerio.services.event.SimpleEventHelper;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * Node and receiver events arrive through the overridden listener callbacks; changes to
 * configurations are announced to registered listeners through listenerDelegate.
 */
public class MonitorAlarmManager extends AbstractMonitorManagerListener implements Disposable {

	private static ResourceManager resourceManager = new ResourceManager(ServerMonitorResource.class);
	private static LocLogger logger = LogUtil.getLocLogger(MonitorAlarmManager.class, resourceManager);
	/**
	 * Id of the fallback configuration. removeAlarmConfigs skips it, and updateAlarmConfig rejects
	 * it when it carries applyNodeIds.
	 */
	private static final String SYSTEM_ID = "SYSTEM";
	static final int MAX_CHECK_LEVEL = 2;
	static final int MIN_CHECK_LEVEL = 1;

	private MonitorRecordManager monitorRecordManager;
	private MonitorNodesManager monitorNodesManager;
	/**
	 * One delegate that forwards each alarm-config event to every listener added through
	 * addMonitorManagerListener.
	 */
	private MonitorManagerListener listenerDelegate = SimpleEventHelper.createDelegate(MonitorManagerListener.class);
	/**
	 * Configurations keyed by their id; the SYSTEM entry is put in by the constructor and is never
	 * removed by this class.
	 */
	private ConcurrentHashMap<String, AlarmConfig> alarmConfigs = new ConcurrentHashMap<String, AlarmConfig>();
	/**
	 * Node id to owning configuration id; lookups treat a missing or blank value as SYSTEM.
	 */
	private ConcurrentHashMap<String, String> nodeIdToAlarmConfigId = new ConcurrentHashMap<String, String>();
	/**
	 * Keyed by configuration id; an entry exists only while that configuration's nodeServer part
	 * is enabled, since only enabled parts create one.
	 */
	ConcurrentHashMap<String, ServerConnectionMonitorImpl> serverConnectionMonitors = new ConcurrentHashMap<String, ServerConnectionMonitorImpl>();
	/**
	 * Keyed by configuration id; an entry exists only while that configuration's hardware part is
	 * enabled.
	 */
	ConcurrentHashMap<String, ResourceUtilizationMonitorImpl> resourceUtilizationMonitors = new ConcurrentHashMap<String, ResourceUtilizationMonitorImpl>();
	/**
	 * While its enabled flag is false, applySenderLogSettings pushes nothing; its queue names
	 * where node senders are configured to send.
	 */
	private MonitorReceiverConfig monitorReceiverConfig;

	/**
	 * Configurations with a blank id are dropped. When two configurations list the same node, the
	 * one registered later owns it. No monitors are built here; start() must be called for that.
	 */
	public MonitorAlarmManager(List<AlarmConfig> alarmConfigs, MonitorRecordManager monitorRecordManager, MonitorNodesManager monitorNodesManager,
							   MonitorReceiverConfig monitorReceiverConfig) {
		if (alarmConfigs != null) {
			for (AlarmConfig config : alarmConfigs) {
				if (StringUtils.isBlank(config.id)) {
					continue;
				}
				this.alarmConfigs.put(config.id, config);
				registerApplyNodeIds(config);
			}
			// A list without a SYSTEM entry, and a null list, both get a fresh default SYSTEM
			// configuration.
			if (!this.alarmConfigs.containsKey(SYSTEM_ID)) {
				logger.debug("MonitorAlarmManager.constructor.alarmConfigs donot have system alarmConfig, so getDefaultSystemAlarmConfig.");
				this.alarmConfigs.put(SYSTEM_ID, createDefaultSystemAlarmConfig());
			}
		} else {
			this.alarmConfigs.put(SYSTEM_ID, createDefaultSystemAlarmConfig());
		}
		this.monitorRecordManager = monitorRecordManager;
		this.monitorNodesManager = monitorNodesManager;
		this.monitorReceiverConfig = monitorReceiverConfig;
	}

	/**
	 * The SYSTEM configuration's applyNodeIds are ignored. For example "n1, n2,," maps the trimmed
	 * ids n1 and n2 to this configuration's id and skips the empty items.
	 */
	private void registerApplyNodeIds(AlarmConfig alarmConfig) {
		if (SYSTEM_ID.equals(alarmConfig.id)) {
			return;
		}
		if (StringUtils.isBlank(alarmConfig.applyNodeIds)) {
			return;
		}
		String[] nodeIds = alarmConfig.applyNodeIds.split(",");
		for (String nodeId : nodeIds) {
			if (StringUtils.isNotBlank(nodeId)) {
				nodeIdToAlarmConfigId.put(nodeId.trim(), alarmConfig.id);
			}
		}
	}

	@Override
	public void onMonitorReceiverUpdated(MonitorReceiverConfig monitorReceiverConfig) {
		// The stored config is replaced before any push, because applySenderLogSettings reads the
		// field and must already see the new enabled flag and queue.
		MonitorReceiverConfig old = this.monitorReceiverConfig;
		this.monitorReceiverConfig = new MonitorReceiverConfig(monitorReceiverConfig);
		List<MonitorNodeInfo> infos = monitorNodesManager.getMonitorNodeInfos();
		// A change of the enabled flag wins over a queue change: when both change, only the enable
		// or disable branch runs.
		if (old.enabled != monitorReceiverConfig.enabled) {
			if (monitorReceiverConfig.enabled) {
				logger.debug("MonitorAlarmManager.onMonitorReceiverUpdated.enableMonitorReceiver.");
				for (MonitorNodeInfo info : infos) {
					AlarmConfig alarmConfig = getAlarmConfigByNodeInfo(info);
					logger.debug(String.format("MonitorAlarmManager.onMonitorReceiverUpdated.enableMonitorReceiver.update.monitorSenderConfig of node:%s (%s)", info.id, info.address));
					// Each node gets the nodeServer settings of its own configuration, or SYSTEM's
					// when it has no mapping.
					updateSenderLogSettingForNode(alarmConfig.nodeServer, info);
				}
			} else {
				logger.debug("MonitorAlarmManager.onMonitorReceiverUpdated.disableMonitorReceiver.");
				for (MonitorNodeInfo info : infos) {
					if (!info.enabled) {
						continue;
					}

					try {
						// Senders are stopped on the old queue, since that is the queue they were
						// configured with. A failure for one node is logged, and the loop moves on
						// to the next node.
						MonitorManagerUtils.stopSender(old.queue, info);
						logger.debug(String.format("MonitorAlarmManager.onMonitorReceiverUpdated.stopSender(id: %s).success.", info.id));
					} catch (RuntimeException e) {
						logger.warn(resourceManager.getMessage(ServerMonitorResource.MONITOR_STOPSENDER_FAIL, info.id));
					}
				}
			}
		} else if (!StringUtils.equals(old.queue, monitorReceiverConfig.queue)) {
			logger.debug("MonitorAlarmManager.onMonitorReceiverUpdated.change.MonitorReceiver.queueName");
			if (!monitorReceiverConfig.enabled) {
				return;
			}
			for (MonitorNodeInfo info : infos) {
				AlarmConfig alarmConfig = getAlarmConfigByNodeInfo(info);
				updateSenderLogSettingForNode(alarmConfig.nodeServer, info);
			}
		}
	}

	/**
	 * Monitors that already exist receive the new record manager here; monitors created later pick
	 * it up from the field.
	 */
	public void updateMonitorRecordManager(MonitorRecordManager monitorRecordManager) {
		logger.debug("MonitorAlarmManager.updateMonitorRecordManager.called.");
		this.monitorRecordManager = monitorRecordManager;
		for (ServerConnectionMonitorImpl serverConnectionMonitor : serverConnectionMonitors.values()) {
			serverConnectionMonitor.updateMonitorRecordManager(monitorRecordManager);
		}
		for (ResourceUtilizationMonitorImpl resourceUtilizationMonitor : resourceUtilizationMonitors.values()) {
			resourceUtilizationMonitor.updateMonitorRecordManager(monitorRecordManager);
		}
	}

	/**
	 * Records go to the hardware monitor of the node's configuration. If that configuration has no
	 * hardware monitor, the record is dropped, and the SYSTEM monitor is not tried instead.
	 */
	public void processMonitorRecordMessage(String nodeId, MonitorRecord monitorRecord) {
		String alarmConfigId = nodeIdToAlarmConfigId.get(nodeId);
		if (StringUtils.isBlank(alarmConfigId)) {
			alarmConfigId = SYSTEM_ID;
		}
		ResourceUtilizationMonitorImpl resourceUtilizationMonitor = resourceUtilizationMonitors.get(alarmConfigId);
		if (resourceUtilizationMonitor != null) {
			resourceUtilizationMonitor.processMonitorRecordMessage(nodeId, monitorRecord);
		}
	}


	public void addMonitorManagerListener(MonitorManagerListener listener) {
		SimpleEventHelper.addListener(listenerDelegate, listener);
	}

	/**
	 * The list is a new snapshot, but it holds the same AlarmConfig objects the manager keeps, so
	 * changing one changes manager state.
	 */
	public List<AlarmConfig> getAlarmConfigs() {
		List<AlarmConfig> result = new ArrayList<AlarmConfig>();
		result.addAll(this.alarmConfigs.values());
		return result;
	}

	public AlarmConfig getAlarmConfigById(String alarmConfigId) {
		return alarmConfigs.get(alarmConfigId);
	}

	/**
	 * Returns false and changes nothing for a null config, a blank id or blank applyNodeIds.
	 * Otherwise the config is stored under its id and every listed node is moved to it. Its
	 * monitors are then started for the nodes that were found, sender settings are pushed to them,
	 * and listeners are told.
	 */
	public boolean addAlarmConfig(AlarmConfig alarmConfig) {
		boolean result = false;
		if (null != alarmConfig && !StringUtils.isBlank(alarmConfig.id) && !StringUtils.isBlank(alarmConfig.applyNodeIds)) {
			alarmConfigs.put(alarmConfig.id, alarmConfig);
			String applyNodeIds[] = alarmConfig.applyNodeIds.split(",");
			List<MonitorNodeInfo> applyNodes = new ArrayList<MonitorNodeInfo>();
			for (String nodeId : applyNodeIds) {
				if (StringUtils.isBlank(nodeId)) {
					logger.debug("MonitorAlarmManager.addAlarmConfig.applyNodeIds.hasBlankItem.");
					continue;
				}
				nodeId = nodeId.trim();
				MonitorNodeInfo applyNode = monitorNodesManager.getMonitorNode(nodeId);
				// Unknown or repeated nodes are left out of the monitor list but are still mapped
				// below. For "n1,n1,n9" with n9 unknown, the monitors get only n1, while both n1
				// and n9 map to this id.
				if (null != applyNode && !applyNodes.contains(applyNode)) {
					applyNodes.add(applyNode);
				} else {
					logger.debug(String.format("MonitorAlarmManager.addAlarmConfig.applyNode(id: %s) is null or added more than once.", nodeId));
				}

				// remove then put yields the previous owner, so that owner's monitors, or SYSTEM's
				// when there was none, can drop the node.
				String pastAlarmConfigId = nodeIdToAlarmConfigId.remove(nodeId);
				nodeIdToAlarmConfigId.put(nodeId, alarmConfig.id);
				if (StringUtils.isBlank(pastAlarmConfigId)) {
					pastAlarmConfigId = SYSTEM_ID;
				} else {
					logger.debug(String.format("MonitorAlarmManager.addAlarmConfig.applyNode(id: %s) will update alarmConfig(old alarmConfig.id is %s , new  alarmConfig.id is %s", nodeId, pastAlarmConfigId, alarmConfig.id));
				}
				ServerConnectionMonitorImpl pastServerConnectionMonitorImpl = serverConnectionMonitors.get(pastAlarmConfigId);
				if (pastServerConnectionMonitorImpl != null) {
					pastServerConnectionMonitorImpl.removeMonitorNode(nodeId);
				}

				ResourceUtilizationMonitorImpl pastResourceUtilizationMonitorImpl = resourceUtilizationMonitors.get(pastAlarmConfigId);
				if (pastResourceUtilizationMonitorImpl != null) {
					pastResourceUtilizationMonitorImpl.removeMonitorNode(nodeId);
				}
			}
			// startMonitors puts new monitors under this id, replacing any entries an earlier
			// config with the same id left there.
			startMonitors(alarmConfig, applyNodes);
			applySenderLogSettings(alarmConfig.nodeServer, applyNodes);
			listenerDelegate.onAlarmConfigAdded(alarmConfig);
			return true;
		}
		return result;
	}

	public boolean updateAlarmConfig(AlarmConfig alarmConfig) {
		boolean hasAlarmConfig = false;
		// SYSTEM must have blank applyNodeIds and any other config must have non-blank ones;
		// otherwise IllegalArgumentException is thrown before anything changes.
		if (null != alarmConfig && !StringUtils.isBlank(alarmConfig.id)) {
			if (SYSTEM_ID.equals(alarmConfig.id)) {
				if (StringUtils.isNotBlank(alarmConfig.applyNodeIds)) {
					throw new IllegalArgumentException(resourceManager.getMessage(ServerMonitorResource.MONITORALARMMANAGER_UPDATEALARMCONFIG_SYSTEMALARM_APPLYNODEIDS_MUSTNULL));
				}
			} else if (StringUtils.isBlank(alarmConfig.applyNodeIds)) {
				throw new IllegalArgumentException(resourceManager.getMessage(ServerMonitorResource.MONITORALARMMANAGER_UPDATEALARMCONFIG_APPLYNODEIDS_NULL));
			}

			// A config with this id is expected to exist already, since its previous version is
			// read right away to compute the differences.
			AlarmConfig pastAlarmConfig = alarmConfigs.get(alarmConfig.id);
			alarmConfigs.put(alarmConfig.id, alarmConfig);
			// With new "a,b,c" and past "b,d", addedIds is [a, c] and removedIds is [d].
			List<String> addedIds = diffNodeIds(alarmConfig.applyNodeIds, pastAlarmConfig.applyNodeIds, true);
			List<String> removedIds = diffNodeIds(alarmConfig.applyNodeIds, pastAlarmConfig.applyNodeIds, false);
			// This runs before the mapping is changed below. For SYSTEM, a newly built connection
			// monitor therefore takes the nodes that are unmapped at this point.
			updateServerConnectionMonitor(alarmConfig.id, alarmConfig.nodeServer, pastAlarmConfig.nodeServer, addedIds, removedIds,
					alarmConfig.applyNodeIds);

			// A missing nodeServer counts as disabled. The log levels are compared ignoring case,
			// and null equals null.
			boolean nodeServerEnableChanged = (pastAlarmConfig.nodeServer == null ? false : pastAlarmConfig.nodeServer.enabled) != (alarmConfig.nodeServer == null ?
					false : alarmConfig.nodeServer.enabled);
			boolean logLevelChanged = !StringUtils.equalsIgnoreCase(pastAlarmConfig.nodeServer == null ? null : pastAlarmConfig.nodeServer.logLevel,
					alarmConfig.nodeServer == null ? null : alarmConfig.nodeServer.logLevel);

			logger.debug(String.format("MonitorAlarmManager.updateAlarmConfig(id: %s; nodeServerEnableChanged: %s; logLevelChanged: %s;)", alarmConfig.id, nodeServerEnableChanged, logLevelChanged));
			// The SYSTEM settings are pushed only to unmapped nodes, since mapped nodes follow
			// their own configuration.
			if (SYSTEM_ID.equals(alarmConfig.id)) {
				if (nodeServerEnableChanged || logLevelChanged) {
					List<MonitorNodeInfo> values = monitorNodesManager.getMonitorNodeInfos();
					List<MonitorNodeInfo> notMappedNodes = new ArrayList<MonitorNodeInfo>();
					for (MonitorNodeInfo value : values) {
						if (!nodeIdToAlarmConfigId.containsKey(value.id)) {
							notMappedNodes.add(value);
						}
					}
					applySenderLogSettings(alarmConfig.nodeServer, notMappedNodes);
				}
			} else {
				// Removed nodes fall back to SYSTEM, so they get SYSTEM's sender settings.
				if (removedIds.size() > 0) {
					logger.debug(String.format("MonitorAlarmManager.updateAlarmConfig(id: %s;).updateSenderLogSetting as system config to removed nodes:%s", alarmConfig.id, removedIds));
					updateSenderLogSettingForNodeIds(getAlarmConfigById(SYSTEM_ID).nodeServer, removedIds);
				}
				// When enabled or level changed, every listed node is updated. Otherwise only the
				// newly added ones need settings.
				if (nodeServerEnableChanged || logLevelChanged) {
					logger.debug(String.format("MonitorAlarmManager.updateAlarmConfig(id: %s;).updateSenderLogSetting to added nodes:%s", alarmConfig.id, addedIds));
					updateSenderLogSettingForNodeIds(alarmConfig.nodeServer, splitNodeIds(alarmConfig.applyNodeIds));
				} else {
					logger.debug(String.format("MonitorAlarmManager.updateAlarmConfig(id: %s;).updateSenderLogSetting to added nodes:%s", alarmConfig.id, addedIds));
					updateSenderLogSettingForNodeIds(alarmConfig.nodeServer, addedIds);
				}
			}
			// Each added node is mapped here. Its previous owner, or SYSTEM when there was none,
			// drops it from its monitors unless that owner is this same configuration.
			for (String nodeId : addedIds) {
				String pastAlarmConfigId = nodeIdToAlarmConfigId.put(nodeId, alarmConfig.id);
				if (StringUtils.isBlank(pastAlarmConfigId)) {
					pastAlarmConfigId = SYSTEM_ID;
				}
				if (!alarmConfig.id.equals(pastAlarmConfigId)) {
					ServerConnectionMonitorImpl pastServerConnectionMonitorImpl = serverConnectionMonitors.get(pastAlarmConfigId);
					if (pastServerConnectionMonitorImpl != null) {
						pastServerConnectionMonitorImpl.removeMonitorNode(nodeId);
					}
					ResourceUtilizationMonitorImpl pastResourceUtilizationMonitorImpl = resourceUtilizationMonitors.get(pastAlarmConfigId);
					if (pastResourceUtilizationMonitorImpl != null) {
						pastResourceUtilizationMonitorImpl.removeMonitorNode(nodeId);
					}
				}
			}
			// Removed nodes lose their mapping, so later lookups for them resolve to SYSTEM.
			for (String nodeId : removedIds) {
				nodeIdToAlarmConfigId.remove(nodeId);
			}

			// The hardware monitor is updated last, after the mapping already reflects the new
			// node list.
			updateHardwareMonitor(alarmConfig.id, alarmConfig.hardware, pastAlarmConfig.hardware, removedIds);
			listenerDelegate.onAlarmConfigUpdated(alarmConfig);
			hasAlarmConfig = true;
		}
		return hasAlarmConfig;
	}

	/**
	 * An existing monitor is changed in place with the added and removed ids. Of the nodeServer
	 * settings, only offlineCheckTimes is passed on to it.
	 */
	private void updateServerConnectionMonitor(String alarmConfigId, NodeServerAlarmConfig nodeServerAlarmConfig, NodeServerAlarmConfig pastNodeServerAlarmConfig,
											   List<String> addedIds, List<String> removedIds, String applyNodeIds) {
		// A disabled or missing nodeServer disposes and drops this config's connection monitor. A
		// later enable builds a new monitor from the full applyNodeIds list, or for SYSTEM from the
		// unmapped nodes.
		if (nodeServerAlarmConfig == null || !nodeServerAlarmConfig.enabled) {
			ServerConnectionMonitorImpl pastMonitor = serverConnectionMonitors.remove(alarmConfigId);
			if (pastMonitor != null) {
				logger.debug(String.format("MonitorAlarmManager.updateAlarmConfig(id: %s).disableServerConnectionMonitor.", alarmConfigId));
				pastMonitor.dispose();
			}
		} else {
			ServerConnectionMonitorImpl monitor = serverConnectionMonitors.get(alarmConfigId);
			if (monitor == null) {
				logger.debug(String.format("MonitorAlarmManager.updateAlarmConfig(id: %s).enableServerConnectionMonitor.", alarmConfigId));
				List<MonitorNodeInfo> applyNodes = new ArrayList<MonitorNodeInfo>();
				if (SYSTEM_ID.equals(alarmConfigId)) {
					for (MonitorNodeInfo value : monitorNodesManager.getMonitorNodeInfos()) {
						if (!nodeIdToAlarmConfigId.containsKey(value.id)) {
							applyNodes.add(value);
						}
					}
				}
				// For SYSTEM the list is blank, so this loop adds nothing. For other
				// configurations, unknown ids and nodes already collected are skipped.
				for (String nodeId : splitNodeIds(applyNodeIds)) {
					if (StringUtils.isNotBlank(nodeId)) {
						MonitorNodeInfo applyNode = monitorNodesManager.getMonitorNode(nodeId.trim());
						if (null != applyNode && !applyNodes.contains(applyNode)) {
							applyNodes.add(applyNode);
						}
					}
				}
				monitor = new ServerConnectionMonitorImpl(nodeServerAlarmConfig, applyNodes, monitorRecordManager);
				serverConnectionMonitors.put(alarmConfigId, monitor);
			} else {
				logger.debug(String.format("MonitorAlarmManager.updateAlarmConfig(id: %s).updateServerConnectionMonitor.", alarmConfigId));
				for (String nodeId : addedIds) {
					monitor.addMonitorNode(monitorNodesManager.getMonitorNode(nodeId));
				}
				for (String nodeId : removedIds) {
					monitor.removeMonitorNode(nodeId);
				}
				// Reached only when a monitor already exists for this id; the new check count is
				// passed on only when it differs from the previous one.
				if (nodeServerAlarmConfig.offlineCheckTimes != pastNodeServerAlarmConfig.offlineCheckTimes) {
					monitor.setOffLineCheckTimes(nodeServerAlarmConfig.offlineCheckTimes);
				}
			}
		}
	}


	private void updateHardwareMonitor(String alarmConfigId, HardwareAlarmConfig hardwareAlarmConfig, HardwareAlarmConfig pastHardwareAlarmConfig, List<String> removedIds) {
		// A disabled or missing hardware part just drops this configuration's entry from the map.
		if (hardwareAlarmConfig == null || !hardwareAlarmConfig.enabled) {
			resourceUtilizationMonitors.remove(alarmConfigId);
		} else {
			ResourceUtilizationMonitorImpl monitor = resourceUtilizationMonitors.get(alarmConfigId);
			if (monitor == null) {
				logger.debug(String.format("MonitorAlarmManager.processUpdateHardWareAlarmConfig(alarmConfigId: %s;).enableHardWareMonitor", alarmConfigId));
				// The new monitor is built from the hardware config alone, with no node list.
				monitor = new ResourceUtilizationMonitorImpl(hardwareAlarmConfig, monitorRecordManager);
				resourceUtilizationMonitors.put(alarmConfigId, monitor);
			} else {
				// An equal hardware config leaves the monitor untouched; the nodes removed from
				// the configuration are dropped either way.
				if (!hardwareAlarmConfig.equals(pastHardwareAlarmConfig)) {
					logger.debug(String.format("MonitorAlarmManager.processUpdateHardWareAlarmConfig(alarmConfigId: %s;).updateHardWareAlarmConfig", alarmConfigId));
					monitor.updateHardWareAlarmConfig(hardwareAlarmConfig);
				}
				for (String nodeId : removedIds) {
					monitor.removeMonitorNode(nodeId);
				}
			}
		}
	}

	/**
	 * Returns the ids in the first list that are missing from the second, without repeats, in
	 * first-list order. getAdded selects new-minus-past, and false selects past-minus-new. Ids are
	 * trimmed and compared case-sensitively.
	 */
	static List<String> diffNodeIds(String newApplyNodeIds, String pastApplyNodeIds, boolean getAdded) {
		List<String> result = new ArrayList<String>();
		List<String> newIdList;
		List<String> pastIdList;
		if (getAdded) {
			newIdList = splitNodeIds(newApplyNodeIds);
			pastIdList = splitNodeIds(pastApplyNodeIds);
		} else {
			newIdList = splitNodeIds(pastApplyNodeIds);
			pastIdList = splitNodeIds(newApplyNodeIds);
		}
		for (String nodeId : newIdList) {
			if (!pastIdList.contains(nodeId) && !result.contains(nodeId)) {
				result.add(nodeId);
			}
		}
		return result;
	}

	/**
	 * Blank ids, SYSTEM and unknown ids are skipped. The result is true when at least one
	 * configuration was removed, and listeners then get a single event listing all of them.
	 */
	public boolean removeAlarmConfigs(List<String> alarmConfigIds) {
		if (null == alarmConfigIds || alarmConfigIds.size() == 0) {
			return false;
		}
		List<String> removeIds = new ArrayList<String>();
		for (String removeId : alarmConfigIds) {
			if (StringUtils.isNotBlank(removeId) && !SYSTEM_ID.equals(removeId) && alarmConfigs.containsKey(removeId)) {
				AlarmConfig removedAlarmConfig = alarmConfigs.remove(removeId);
				removeIds.add(removeId);
				ServerConnectionMonitorImpl removedMonitor = serverConnectionMonitors.remove(removeId);
				if (removedMonitor != null) {
					logger.debug(String.format("MonitorAlarmManager.removeAlarmConfigs.disposeServerConnectionMonitor of alarmConfig(%s)", removeId));
					removedMonitor.dispose();
				}
				resourceUtilizationMonitors.remove(removeId);

				// Nodes still mapped to a removed config go back to the SYSTEM connection monitor
				// and lose their mapping, so they fall back to SYSTEM.
				List<String> applyNodeIdList = splitNodeIds(removedAlarmConfig.applyNodeIds);
				for (String nodeId : applyNodeIdList) {
					// A listed node now mapped to another configuration that claimed it later is
					// left with that owner.
					if (!removeId.equals(nodeIdToAlarmConfigId.get(nodeId))) {
						continue;
					}
					ServerConnectionMonitorImpl monitor = serverConnectionMonitors.get(SYSTEM_ID);
					if (monitor != null) {
						logger.debug(String.format("MonitorAlarmManager.removeAlarmConfigs(%s).node(%s) use system serverConnectionMonitor)", removeId, nodeId));
						monitor.addMonitorNode(monitorNodesManager.getMonitorNode(nodeId));
					}
					nodeIdToAlarmConfigId.remove(nodeId);
				}
				// Sender settings are pushed only when SYSTEM's nodeServer differs by equals from
				// the removed one, and then to every node the removed config listed.
				if (!alarmConfigs.get(SYSTEM_ID).nodeServer.equals(removedAlarmConfig.nodeServer)) {
					logger.debug(String.format("MonitorAlarmManager.removeAlarmConfigs(%s).updateSenderLogSetting.to applyNodes %s)", removeId, applyNodeIdList));
					updateSenderLogSettingForNodeIds(alarmConfigs.get(SYSTEM_ID).nodeServer, applyNodeIdList);
				}
			}

		}
		if (removeIds.size() > 0) {
			logger.debug(String.format("MonitorAlarmManager.removeAlarmConfigs %s.success", removeIds));
			listenerDelegate.onAlarmConfigsRemoved(removeIds);
			return true;
		}
		return false;
	}


	/**
	 * A null list does nothing. Each id is handled as if that node had been removed.
	 */
	public void clearAlarmConfigsForNodeIds(List<String> nodeIds) {
		if (nodeIds != null) {
			for (String nodeId : nodeIds) {
				removeNodeIdFromAlarmConfigs(nodeId);
			}
		}
	}

	/**
	 * " a, ,b," gives [a, b], and a blank input gives an empty list. Repeated ids are kept.
	 */
	static List<String> splitNodeIds(String nodeIds) {
		List<String> result = new ArrayList<String>();
		if (StringUtils.isBlank(nodeIds)) {
			return result;
		}
		for (String nodeId : nodeIds.split(",")) {
			if (StringUtils.isNotBlank(nodeId)) {
				result.add(nodeId.trim());
			}
		}
		return result;
	}

	/**
	 * Ids are resolved through the nodes manager. Blank ids, unknown nodes and nodes already
	 * collected are skipped before the push.
	 */
	private void updateSenderLogSettingForNodeIds(NodeServerAlarmConfig nodeServerAlarmConfig, List<String> nodeIds) {
		List<MonitorNodeInfo> nodes = new ArrayList<MonitorNodeInfo>();
		for (String nodeId : nodeIds) {
			if (StringUtils.isNotBlank(nodeId)) {
				MonitorNodeInfo node = monitorNodesManager.getMonitorNode(nodeId);
				if (null != node && !nodes.contains(node)) {
					nodes.add(node);
				}
			}
		}
		applySenderLogSettings(nodeServerAlarmConfig, nodes);
	}

	private void updateSenderLogSettingForNode(NodeServerAlarmConfig nodeServerAlarmConfig, MonitorNodeInfo node) {
		List<MonitorNodeInfo> nodes = new ArrayList<MonitorNodeInfo>();
		nodes.add(node);
		applySenderLogSettings(nodeServerAlarmConfig, nodes);
	}

	/**
	 * While the receiver is disabled, nothing is pushed and nodes keep their current sender
	 * settings.
	 */
	private void applySenderLogSettings(NodeServerAlarmConfig nodeServerAlarmConfig, List<MonitorNodeInfo> nodes) {
		if (!monitorReceiverConfig.enabled) {
			logger.debug("MonitorAlarmManager.updateSenderLogSetting.receiverConfig.enabled.false");
			return;
		}

		// One setting object is built and sent to every node. A null nodeServer gives enabled
		// false with a null log level.
		MonitorLogSetting monitorLogSetting = new MonitorLogSetting();
		monitorLogSetting.enabled = nodeServerAlarmConfig != null && nodeServerAlarmConfig.enabled;
		monitorLogSetting.logLevel = nodeServerAlarmConfig == null ? null : nodeServerAlarmConfig.logLevel;
		for (MonitorNodeInfo applyNode : nodes) {
			// Disabled nodes are skipped. A failure on one node is logged with its exception, and
			// the loop continues with the rest.
			if (!applyNode.enabled) {
				logger.debug(String.format("MonitorAlarmManager.updateSenderLogSetting.node(id:%s).ignore.because nodeInfo.disable", applyNode.id));
				continue;
			}

			try {
				MonitorManagerUtils.updateMonitorSenderConfig(monitorReceiverConfig.queue, applyNode, monitorLogSetting);
				logger.debug(String.format("MonitorAlarmManager.updateSenderLogSetting(id: %s).success.", applyNode.id));
			} catch (RuntimeException e) {
				logger.warn(resourceManager.getMessage(ServerMonitorResource.MONITORALARMMANAGER_UPDATESENDERLOGSETTING_OCCURS_RUNTIMEEXCEPTION, e.getMessage()), e);
			}
		}
	}

	/**
	 * Expected to run once after construction. SYSTEM monitors all nodes without a mapping. Each
	 * other configuration gets only the listed nodes whose mapping still points to it, so a node
	 * listed by two configurations goes to the one registered later.
	 */
	public void start() {
		List<MonitorNodeInfo> systemApplyNodes = monitorNodesManager.getMonitorNodeInfos();
		List<MonitorNodeInfo> monitorNodeInfos = new ArrayList<MonitorNodeInfo>();
		for (MonitorNodeInfo value : systemApplyNodes) {
			if (!nodeIdToAlarmConfigId.containsKey(value.id)) {
				monitorNodeInfos.add(value);
			}
		}

		for (AlarmConfig alarmConfig : this.alarmConfigs.values()) {
			if (SYSTEM_ID.equals(alarmConfig.id)) {
				logger.debug("MonitorAlarmManager.startSystemAlarmMonitor");
				startMonitors(alarmConfig, monitorNodeInfos);
			} else {
				List<String> applyNodeIdList = splitNodeIds(alarmConfig.applyNodeIds);
				List<MonitorNodeInfo> applyNodes = new ArrayList<MonitorNodeInfo>();
				for (String nodeId : applyNodeIdList) {
					if (alarmConfig.id.equals(nodeIdToAlarmConfigId.get(nodeId))) {
						applyNodes.add(monitorNodesManager.getMonitorNode(nodeId));
					} else {
						logger.debug(String.format("MonitorAlarmManager.start.alarmConfig(id: %s).applyNodeIds(id: %s) is invalid.this node will use alarmConfig(id:%s)", alarmConfig.id, nodeId, nodeIdToAlarmConfigId.get(nodeId)));
					}
				}
				startMonitors(alarmConfig, applyNodes);
			}
		}
	}

	/**
	 * Each monitor kind is created only if its part is enabled, and put replaces any monitor
	 * already stored under this id.
	 */
	private void startMonitors(AlarmConfig alarmConfig, List<MonitorNodeInfo> monitorNodeInfos) {
		startServerConnectionMonitor(alarmConfig.id, alarmConfig.nodeServer, monitorNodeInfos);
		startHardwareMonitor(alarmConfig.id, alarmConfig.hardware);
	}

	private void startServerConnectionMonitor(String alarmConfigId, NodeServerAlarmConfig nodeServerAlarmConfig, List<MonitorNodeInfo> monitorNodeInfos) {
		if (null != nodeServerAlarmConfig && nodeServerAlarmConfig.enabled) {
			logger.debug(String.format("MonitorAlarmManager.startServerConnectionMonitor(alarmConfigId: %s).", alarmConfigId));
			ServerConnectionMonitorImpl monitorImpl = new ServerConnectionMonitorImpl(nodeServerAlarmConfig, monitorNodeInfos, monitorRecordManager);
			serverConnectionMonitors.put(alarmConfigId, monitorImpl);
		}
	}

	private void startHardwareMonitor(String alarmConfigId, HardwareAlarmConfig hardwareAlarmConfig) {
		if (null != hardwareAlarmConfig && hardwareAlarmConfig.enabled) {
			logger.debug(String.format("MonitorAlarmManager.startHardWareMonitor(alarmConfigId: %s).", alarmConfigId));
			ResourceUtilizationMonitorImpl monitorImpl = new ResourceUtilizationMonitorImpl(hardwareAlarmConfig, monitorRecordManager);
			resourceUtilizationMonitors.put(alarmConfigId, monitorImpl);
		}
	}


	/**
	 * 返回一个全新的默认SystemAlarmConfig，注意需要重新生成一个，AlarmConfig为可更改对象
	 */
	static AlarmConfig createDefaultSystemAlarmConfig() {
		// Hardware, instanceAccess and nodeServer are all enabled. Other fields keep the defaults
		// of their classes, and applyNodeIds is left unset.
		AlarmConfig defaultSystemAlarmConfig = new AlarmConfig();
		defaultSystemAlarmConfig.id = SYSTEM_ID;

		defaultSystemAlarmConfig.hardware = new HardwareAlarmConfig();
		defaultSystemAlarmConfig.hardware.enabled = true;

		defaultSystemAlarmConfig.instanceAccess = new InstanceAccessAlarmConfig();
		defaultSystemAlarmConfig.instanceAccess.enabled = true;

		defaultSystemAlarmConfig.nodeServer = new NodeServerAlarmConfig();
		defaultSystemAlarmConfig.nodeServer.enabled = true;
		return defaultSystemAlarmConfig;
	}

	@Override
	public void onMonitorNodeAdded(MonitorNodeInfo monitorNodeInfo) {
		// A new node has no mapping yet, so it joins the SYSTEM connection monitor when one exists
		// and gets SYSTEM's sender settings.
		ServerConnectionMonitorImpl monitor = serverConnectionMonitors.get(SYSTEM_ID);
		if (monitor != null) {
			logger.debug(String.format("MonitorAlarmManager.onMonitorNodeAdded(nodeId: %s).use system serverConnectionMonitor", monitorNodeInfo.id));
			monitor.addMonitorNode(monitorNodeInfo);
		}
		logger.debug(String.format("MonitorAlarmManager.onMonitorNodeAdded(nodeId: %s).to.updateSenderLogSetting", monitorNodeInfo.id));
		updateSenderLogSettingForNode(getAlarmConfigById(SYSTEM_ID).nodeServer, monitorNodeInfo);
	}


	@Override
	public void onMonitorNodeRemoved(String nodeId) {
		// Handled the same way as clearAlarmConfigsForNodeIds, one node at a time.
		removeNodeIdFromAlarmConfigs(nodeId);
	}

	private void removeNodeIdFromAlarmConfigs(String nodeId) {
		String alarmConfigId = nodeIdToAlarmConfigId.get(nodeId);
		// An unmapped node belonged to SYSTEM, whose applyNodeIds are not touched. It is only
		// taken out of the SYSTEM monitors below.
		if (StringUtils.isBlank(alarmConfigId)) {
			alarmConfigId = SYSTEM_ID;
		} else {
			AlarmConfig alarmConfig = alarmConfigs.get(alarmConfigId);
			// Strips the id from the comma list by comparing each trimmed item, so "a,b,c" without
			// "b" becomes "a,c" and removing "n1" leaves "n10,n2" as it is.
			List<String> keptNodeIds = new ArrayList<String>();
			for (String item : alarmConfig.applyNodeIds.split(",")) {
				if (!nodeId.equals(item.trim())) {
					// Kept items keep their original spacing: removing "a" from "a, b" leaves "
					// b".
					keptNodeIds.add(item);
				}
			}
			// The owning configuration is changed in place, so anyone holding that object sees the
			// shorter list. Listeners are told even when the list becomes blank.
			alarmConfig.applyNodeIds = StringUtils.join(keptNodeIds, ",");
			if (StringUtils.isBlank(alarmConfig.applyNodeIds)) {
				logger.warn(resourceManager.getMessage(ServerMonitorResource.MONITORALARMMANAGER_REMOVENODEIDINALARMCONFIG_ALARMCONFIG_APPLYNODEIDS_BLANK, alarmConfigId));
			}
			listenerDelegate.onAlarmConfigUpdated(alarmConfig);
		}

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
	public void onMonitorNodeUpdated(MonitorNodeInfo node) {
		// The updated node is handed to its configuration's connection monitor, and that
		// configuration's sender settings are pushed to the node again.
		String alarmConfigId = nodeIdToAlarmConfigId.get(node.id);
		if (StringUtils.isBlank(alarmConfigId)) {
			alarmConfigId = SYSTEM_ID;
		}
		ServerConnectionMonitorImpl serverConnectionMonitor = serverConnectionMonitors.get(alarmConfigId);
		if (serverConnectionMonitor != null) {
			logger.debug(String.format("MonitorAlarmManager.onMonitorNodeUpdated(nodeId: %s).serverConnectionMonitor of alarmConfig(id:%s) updateMonitorNode", node.id, alarmConfigId));
			serverConnectionMonitor.updateMonitorNode(node);
		}
		AlarmConfig alarmConfig = alarmConfigs.get(alarmConfigId);
		logger.debug(String.format("MonitorAlarmManager.onMonitorNodeUpdated(nodeId: %s).toUpdateSenderLogSetting", node.id));

		// splitNodeIds turns the single id into a one-item list, or an empty one if the id is
		// blank.
		updateSenderLogSettingForNodeIds(alarmConfig.nodeServer, splitNodeIds(node.id));
	}

	private AlarmConfig getAlarmConfigByNodeInfo(MonitorNodeInfo info) {
		// A null node is rejected with IllegalArgumentException; a node without a mapping resolves
		// to the SYSTEM configuration.
		if (info == null) {
			throw new IllegalArgumentException(resourceManager.getMessage(ServerMonitorResource.MONITORALARMMANAGER_GETALARMCONFIGBYNODEINFO_NODEINFO_NULL));
		}
		String getAlarmConfigId = nodeIdToAlarmConfigId.get(info.id);
		if (StringUtils.isBlank(getAlarmConfigId)) {
			getAlarmConfigId = SYSTEM_ID;
		}
		return alarmConfigs.get(getAlarmConfigId);
	}

	@Override
	public void dispose() {
		// Only the connection monitors are disposed here, and the maps keep their entries.
		for (ServerConnectionMonitorImpl monitor : serverConnectionMonitors.values()) {
			monitor.dispose();
		}
	}
}
