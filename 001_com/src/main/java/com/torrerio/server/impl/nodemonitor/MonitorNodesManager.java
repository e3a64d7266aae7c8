/*
 * Keeps an in-memory registry of monitored nodes keyed by id, a reverse map from slash-trimmed
 * address to id, and a parallel map of live runtime data such as the online flag, CPU and memory.
 * Adding, updating and removing nodes validates the input, fetches a manager token for nodes that
 * are neither cloud-native nor data-science servers, keeps the three maps in step, and then
 * notifies the registered listeners. Reachability is probed with an HTTP request only when both
 * the receiver config and the node are enabled. A timer task re-probes every node every ten
 * seconds. That task is started from the constructor only on a portal product, and later started
 * or stopped by receiver-config updates.
 */
package com.torrerio.server.impl.nodemonitor;

import com.torrerio.server.api.MonitorRecordManager;
import com.torrerio.server.config.MonitorNodeInfo;
import com.torrerio.server.config.MonitorNodeLiveInfo;
import com.torrerio.server.config.MonitorReceiverConfig;
import com.torrerio.server.impl.resource.ServerMonitorResource;
import com.torrerio.services.event.SimpleEventHelper;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

public class MonitorNodesManager {
	private static ResourceManager resourceManager = new ResourceManager(ServerMonitorResource.class);
	private static LocLogger logger = LogUtil.getLocLogger(MonitorNodesManager.class, resourceManager);

	// 当前需要监控的节点
	private ConcurrentHashMap<String, MonitorNodeInfo> nodeInfos = new ConcurrentHashMap<>();

	// 当前监控节点地址（不包括已删除的节点）与id的映射关系
	private ConcurrentHashMap<String, String> nodeIdsByAddress = new ConcurrentHashMap<>();

	// 接收监控消息的配置信息
	private MonitorReceiverConfig receiverConfig;

	// 所有监控节点的运行信息
	private ConcurrentHashMap<String, MonitorNodeLiveInfo> liveInfos = new ConcurrentHashMap<>();

	// 监听代理
	private MonitorManagerListener listener = SimpleEventHelper.createDelegate(MonitorManagerListener.class);

	/**
	 * Record manager that removeNode tells about removed nodes; updateMonitorRecordManager can
	 * replace it.
	 */
	private MonitorRecordManager recordManager;

	// 定时任务线程
	private Timer onlineCheckTimer = null;

	// 定时任务
	private NodeOnlineCheckTask onlineCheckTask = null;

	/**
	 * 10 * 1000 = 10000 ms, used both as the delay before the first check and as the period
	 * between checks.
	 */
	private static final long checkIntervalMillis = 10 * 1000;

	/**
	 * 实例化一个MonitorNodesManager
	 *
	 * @param monitorNodeInfos
	 * @param monitorRecordManager
	 */
	public MonitorNodesManager(List<MonitorNodeInfo> monitorNodeInfos,
			MonitorRecordManager monitorRecordManager, MonitorReceiverConfig receiverConfig) {
		this.receiverConfig = receiverConfig;
		// The check starts before the node maps are filled, which is harmless because its first
		// run comes only after the ten-second delay.
		if (ProductTypeUtil.isPortal() && receiverConfig != null && receiverConfig.enabled) {
			startNodesOnlineCheck();
		}
		this.recordManager = monitorRecordManager;
		// Invalid nodes are logged at debug level and skipped instead of throwing. No token is
		// fetched and no address clash is checked here, so a later node with the same address
		// overwrites the address map entry. No online probe runs here either; the timer task sets
		// isOnline later.
		if (monitorNodeInfos != null && monitorNodeInfos.size() > 0) {
			for (MonitorNodeInfo nodeInfo : monitorNodeInfos) {
				if (isValidNode(nodeInfo)) {
					// 去掉地址最后的"/"
					nodeInfo.address = MonitorManagerUtils.trimLastSlash(nodeInfo.address);
					nodeInfos.put(nodeInfo.id, nodeInfo);
					nodeIdsByAddress.put(nodeInfo.address, nodeInfo.id);
					MonitorNodeLiveInfo liveInfo = new MonitorNodeLiveInfo(nodeInfo);
					liveInfos.put(liveInfo.id, liveInfo);
				}
			}
		}
	}

	public void updateMonitorRecordManager(MonitorRecordManager monitorRecordManager) {
		this.recordManager = monitorRecordManager;
	}

	/**
	 * 启动Master节点的节点存活检测
	 */
	public void startNodesOnlineCheck() {
		// Makes starting idempotent: calling this again while a task is scheduled does nothing.
		if (onlineCheckTask != null) {
			return;
		}
		onlineCheckTimer = new Timer("NodeOnlineCheckTask");
		onlineCheckTask = new NodeOnlineCheckTask();
		// java.util.Timer.schedule with a period runs with fixed delay, so each check follows the
		// previous one by about 10 s.
		onlineCheckTimer.schedule(onlineCheckTask, checkIntervalMillis, checkIntervalMillis);
		logger.debug(String.format("NodeOnlineCheckTask timer start. The Interval is %d ms.", checkIntervalMillis));
	}

	/**
	 * 停止Master节点的节点存活检测
	 */
	public void stopNodesOnlineCheck() {
		// Both fields are nulled because a cancelled Timer cannot be reused; the next
		// startNodesOnlineCheck then builds a fresh timer and task.
		if (onlineCheckTask != null) {
			onlineCheckTask.cancel();
			onlineCheckTask = null;
		}
		if (onlineCheckTimer != null) {
			onlineCheckTimer.cancel();
			onlineCheckTimer = null;
		}
		logger.debug("NodeOnlineCheckTask timer stop.");
	}

	public void addMonitorManagerListener(MonitorManagerListener monitorManagerListener) {
		SimpleEventHelper.addListener(listener, monitorManagerListener);
	}

	/**
	 * Only changes of the enabled flag act: false to true starts checking, true to false stops it,
	 * and an unchanged flag leaves the timer alone. Both arguments must be non-null.
	 */
	public void updateMonitorReceiverConfig(MonitorReceiverConfig oldReceiverConfig,
			MonitorReceiverConfig newReceiverConfig) {
		this.receiverConfig = newReceiverConfig;
		if (!oldReceiverConfig.enabled && newReceiverConfig.enabled) {
			startNodesOnlineCheck();
		}
		if (oldReceiverConfig.enabled && !newReceiverConfig.enabled) {
			stopNodesOnlineCheck();
		}
	}

	/**
	 * Returns a new list, so callers may change the list, but the node objects in it are the same
	 * ones held in the map.
	 */
	public List<MonitorNodeInfo> getMonitorNodeInfos() {
		List<MonitorNodeInfo> list = new ArrayList<>();
		list.addAll(nodeInfos.values());
		return list;
	}

	public MonitorNodeInfo getMonitorNode(String nodeID) {
		return nodeInfos.get(nodeID);
	}

	public String getMonitorNodeIdByAddress(String nodeAddress) {
		return nodeIdsByAddress.get(MonitorManagerUtils.trimLastSlash(nodeAddress));
	}

	public void addMonitorNode(MonitorNodeInfo monitorNodeInfo) {
		// Throws IllegalArgumentException on null, empty id, empty address or a malformed URL. The
		// address is trimmed and checked for clashes before the token request, so a duplicate
		// fails without a network call.
		validateNodeInfo(monitorNodeInfo);

		// 去掉地址最后的"/"
		monitorNodeInfo.address = MonitorManagerUtils.trimLastSlash(monitorNodeInfo.address);

		checkAddressUnused(monitorNodeInfo);

		// 云原生节点与数据科学服务器不获取token
		if (!monitorNodeInfo.supportCloudNative && MonitorNodeInfo.ServerType.ISERVER_DATA_SCIENCE !=
				monitorNodeInfo.serverType) {
			monitorNodeInfo.managerToken = MonitorManagerUtils
					.getToken(monitorNodeInfo.address, monitorNodeInfo.managerAccount, monitorNodeInfo.managerPassword,
							5256000L);
		}

		// A node whose id already exists is replaced, not rejected; only the address is checked
		// for duplicates.
		nodeInfos.put(monitorNodeInfo.id, monitorNodeInfo);
		nodeIdsByAddress.put(monitorNodeInfo.address, monitorNodeInfo.id);

		MonitorNodeLiveInfo liveInfo = new MonitorNodeLiveInfo(monitorNodeInfo);
		liveInfos.put(monitorNodeInfo.id, liveInfo);

		// 如果节点未启用，则直接返回
		if (!monitorNodeInfo.enabled) {
			listener.onMonitorNodeAdded(monitorNodeInfo);
			return;
		}

		// The probe runs synchronously, so the caller waits for the HTTP request to finish.
		if (receiverConfig != null && receiverConfig.enabled) {
			MonitorNodeLiveInfo live = liveInfos.get(monitorNodeInfo.id);
			live.isOnline = isNodeOnline(monitorNodeInfo.address);
			liveInfos.put(monitorNodeInfo.id, live);
		}
		logger.debug("MonitorNodesManager.enabled-MonitorNode.added,node address is: " + monitorNodeInfo.address);

		listener.onMonitorNodeAdded(monitorNodeInfo);
	}

	/**
	 * 校验是否已经存在这个地址，避免重复
	 *
	 * @param monitorNodeInfo
	 */
	private void checkAddressUnused(MonitorNodeInfo monitorNodeInfo) {
		// The address has already been trimmed by the caller, so the lookup compares trimmed
		// forms.
		String oldId = getMonitorNodeIdByAddress(monitorNodeInfo.address);
		if (StringUtils.isNotEmpty(oldId)) {
			throw new IllegalArgumentException(resourceManager
					.getMessage(ServerMonitorResource.MONITORNODESMANAGER_MONITORNODE_ADDRESS_EXIST,
							oldId));
		}
	}

	public void removeMonitorNodes(List<String> nodeIDs) {
		// Unknown ids do not stop the loop. They are joined into one warning; for example,
		// removing ["a","x"] where only "a" exists logs "x,".
		if (nodeIDs == null || nodeIDs.size() == 0) {
			return;
		}

		// 对于不存在的节点给出提示
		StringBuilder nodeIDBuilder = new StringBuilder();
		for (String nodeId : nodeIDs) {
			boolean notExist = !removeNode(nodeId);
			if (notExist) {
				nodeIDBuilder.append(nodeId);
				nodeIDBuilder.append(",");
			}
		}

		if (nodeIDBuilder.length() > 0) {
			logger.warn(resourceManager
					.getMessage(ServerMonitorResource.MONITORNODESMANAGER_REMOVEMONITORNODES_SOMENODE_FAIL,
							nodeIDBuilder.toString()));
		}
	}

	/**
	 * @param nodeID
	 * @return 删除成功返回true, 否则返回false
	 */
	private boolean removeNode(String nodeID) {
		// An unknown id returns false with no side effects and no listener call.
		if (!nodeInfos.containsKey(nodeID)) {
			return false;
		}
		MonitorNodeInfo nodeInfo = nodeInfos.remove(nodeID);
		liveInfos.remove(nodeID);
		if (nodeInfo != null) {
			nodeIdsByAddress.remove(nodeInfo.address);
			try {
				// A failure to stop the sender is only logged, so the removal still completes.
				// This line reads receiverConfig.queue.
				MonitorManagerUtils.stopSender(receiverConfig.queue, nodeInfo);
				logger.debug(
						String.format("MonitorNodesManager.removeMonitorNode(id: %s address: %s).stopSender.success.",
								nodeID, nodeInfo.address));
			} catch (RuntimeException e) {
				logger.warn(resourceManager
						.getMessage(ServerMonitorResource.MONITOR_STOPSENDER_FAIL, nodeInfo.alias));
			}
			logger.debug("MonitorNodesManager.monitorNode.removed,node address is: " + nodeInfo.address);
		} else {
			logger.debug(
					String.format("MonitorNodesManager.removeMonitorNode(id :%s),the node object is null.", nodeID));
		}
		// The listener and the record manager are told only after all three maps are cleared. A
		// failed status update is logged, not thrown.
		listener.onMonitorNodeRemoved(nodeID);
        if(!recordManager.updateMonitorNodeStatus(nodeID, true)) {
            logger.warn(resourceManager
                    .getMessage(ServerMonitorResource.MONITORNODESMANAGER_REMOVEMONITORNODE_UPDATEMONITORNODESTATUS_FAIL,
                            nodeInfo != null ? nodeInfo.alias : null));
        }
		return nodeInfo != null;
	}

	public void updateMonitorNode(MonitorNodeInfo monitorNodeInfo) {

		// Same validation and trimming as addMonitorNode. The id must already be registered, and
		// the token is refreshed before the address is checked.
		validateNodeInfo(monitorNodeInfo);

		// 去掉地址最后的"/"
		monitorNodeInfo.address = MonitorManagerUtils.trimLastSlash(monitorNodeInfo.address);

		if (!nodeInfos.containsKey(monitorNodeInfo.id)) {
			throw new IllegalArgumentException(
					resourceManager.getMessage(ServerMonitorResource.MONITORNODESMANAGER_UPDATEMONITORNODE_NOT_EXIST,
							monitorNodeInfo.id));
		}

		if (!(monitorNodeInfo.supportCloudNative)
				&& MonitorNodeInfo.ServerType.ISERVER_DATA_SCIENCE != monitorNodeInfo.serverType) {
			monitorNodeInfo.managerToken = MonitorManagerUtils
					.getToken(monitorNodeInfo.address, monitorNodeInfo.managerAccount,
							monitorNodeInfo.managerPassword, 5256000L);
		}

		MonitorNodeInfo oldMonitorNodeInfo = nodeInfos.get(monitorNodeInfo.id);
		// The address clash check runs only when the address changed; otherwise the node's own
		// entry would make it fail.
		if (!StringUtils.equals(oldMonitorNodeInfo.address, monitorNodeInfo.address)) {
			checkAddressUnused(monitorNodeInfo);
		}
		nodeInfos.put(monitorNodeInfo.id, monitorNodeInfo);

		// 更新节点live info
		MonitorNodeLiveInfo liveInfo = new MonitorNodeLiveInfo(monitorNodeInfo);
		if (liveInfos.containsKey(monitorNodeInfo.id)) {
			MonitorNodeLiveInfo mnlf = liveInfos.get(monitorNodeInfo.id);
			liveInfo.isOnline = mnlf.isOnline;
			liveInfo.cpuRatio = mnlf.cpuRatio;
			liveInfo.memTotal = mnlf.memTotal;
			liveInfo.memUsed = mnlf.memUsed;
			liveInfo.instancesAccessCount = mnlf.instancesAccessCount;
			liveInfo.unReadExceptionCount = mnlf.unReadExceptionCount;
		}

		// Exactly one of three branches runs: address changed, enabled flag changed, or neither.
		// receiverConfig is dereferenced in each of them without a null check.
		if (!StringUtils.equals(oldMonitorNodeInfo.address, monitorNodeInfo.address)) {
			logger.debug(String
					.format("MonitorNodesManager.updateMonitorNode(id:%s).updateNodeAddress.to.%s", monitorNodeInfo.id,
							monitorNodeInfo.address));
			nodeIdsByAddress.remove(oldMonitorNodeInfo.address);
			nodeIdsByAddress.put(monitorNodeInfo.address, monitorNodeInfo.id);
			// The old sender is stopped, since it was bound to the old address, before the new
			// address is probed.
			if (receiverConfig.enabled) {
				// 关闭旧的sender
				try {
					MonitorManagerUtils.stopSender(receiverConfig.queue, oldMonitorNodeInfo);
					logger.debug(String
							.format("MonitorNodesManager.updateMonitorNode(id: %s).updateNodeAddress.stopOldSender(%s).success.",
									monitorNodeInfo.id, oldMonitorNodeInfo.address));
				} catch (RuntimeException e) {
					logger.warn(resourceManager
							.getMessage(ServerMonitorResource.MONITORNODESMANAGER_UPDATEMONITORNODE_STOPSENDER_FAIL,
									oldMonitorNodeInfo.address));
				}
				// If the node is disabled, isOnline keeps the value copied from the old live
				// record.
				if (monitorNodeInfo.enabled) {
					liveInfo.isOnline = isNodeOnline(monitorNodeInfo.address);
				}
			}
		} else if (oldMonitorNodeInfo.enabled != monitorNodeInfo.enabled) {
			//enabled状态发生变化，更新liveInfos启用/停用监控
			if (receiverConfig.enabled) {
				if (monitorNodeInfo.enabled) {
					logger.debug(String
							.format("MonitorNodesManager.updateMonitorNode.enableMonitorNode(id: %s, address: %s)",
									monitorNodeInfo.id, monitorNodeInfo.address));
					liveInfo.isOnline = isNodeOnline(monitorNodeInfo.address);
				} else {
					logger.debug(String
							.format("MonitorNodesManager.updateMonitorNode.disableMonitorNode(id: %s, address: %s)",
									monitorNodeInfo.id, monitorNodeInfo.address));
					try {
						MonitorManagerUtils.stopSender(receiverConfig.queue, monitorNodeInfo);
						logger.debug(String
								.format("MonitorNodesManager.updateMonitorNode.disableMonitorNode(alias: %s).stopSender.success.",
										monitorNodeInfo.alias));
					} catch (RuntimeException e) {
						logger.warn(resourceManager
								.getMessage(ServerMonitorResource.MONITORNODESMANAGER_UPDATEMONITORNODE_STOPSENDER_FAIL,
										monitorNodeInfo.address));
					}
					liveInfo.isOnline = false;
				}
			}
		} else {
			// 地址与启用状态都没有变化，账号或密码变化时重新检测在线状态
			if (!(monitorNodeInfo.enabled && receiverConfig.enabled && StringUtils
					.isNotBlank(monitorNodeInfo.managerAccount))) {
				logger.debug(String.format(
						"MonitorNodesManager.updateMonitorNode(id:%s):currentMaster.receiverConfig.enabled:%s; monitorNodeInfo.enabled:%s; monitorNodeInfo.managerAccount:%s;",
						monitorNodeInfo.id, receiverConfig.enabled, monitorNodeInfo.enabled,
						monitorNodeInfo.managerAccount));
				liveInfos.put(liveInfo.id, liveInfo);
				listener.onMonitorNodeUpdated(monitorNodeInfo);
				return;
			} else if (!monitorNodeInfo.managerAccount.equals(oldMonitorNodeInfo.managerAccount) ||
					!monitorNodeInfo.managerPassword.equals(oldMonitorNodeInfo.managerPassword)) {
				liveInfo.isOnline = isNodeOnline(monitorNodeInfo.address);
			}
		}
		liveInfos.put(liveInfo.id, liveInfo);
		listener.onMonitorNodeUpdated(monitorNodeInfo);
	}

	@Deprecated
	public void updateMonitorNodes(List<MonitorNodeInfo> monitorNodeInfos) {

		// Invalid entries are dropped. Ids new to the registry are added, registered ids missing
		// from the list are removed, and then nodes that differ by equals are updated. A failure
		// on one node is logged, and the rest are still processed.
		Map<String, MonitorNodeInfo> newMonitorNodeInfos = new HashMap<>();
		if (monitorNodeInfos != null && monitorNodeInfos.size() > 0) {
			for (MonitorNodeInfo nodeInfo : monitorNodeInfos) {
				if (isValidNode(nodeInfo)) {
					newMonitorNodeInfos.put(nodeInfo.id, nodeInfo);
				}
			}
		}

		// Adds run before removals, so ids that are in the new map are never removed.
		diffNodeInfos(newMonitorNodeInfos, true);
		diffNodeInfos(newMonitorNodeInfos, false);

		for (Map.Entry<String, MonitorNodeInfo> entry : newMonitorNodeInfos.entrySet()) {
			String nodeID = entry.getKey();
			MonitorNodeInfo nodeInfo = entry.getValue();
			// Nodes just added are stored as the same objects, so they compare equal here and are
			// not updated a second time.
			if (nodeInfos.get(nodeID) != null && !nodeInfos.get(nodeID).equals(nodeInfo)) {
				try {
					updateMonitorNode(nodeInfo);
				} catch (RuntimeException e) {
					logger.warn("MonitorNodesManager.updateChangedMonitorNodeInfos.exception:" + e.getMessage(), e);
				}
			}
		}
	}

	// isAdded为true时添加新出现的节点，否则删除已不存在的节点
	private void diffNodeInfos(Map<String, MonitorNodeInfo> newMonitorNodeInfos, boolean isAdded) {
		// For removals the loop walks nodeInfos while removeNode deletes from it; the weakly
		// consistent iterators of ConcurrentHashMap allow this.
		Set<String> keys = (isAdded == true ? newMonitorNodeInfos.keySet() : nodeInfos.keySet());
		MonitorNodeInfo nodeInfo = null;
		for (String nodeID : keys) {
			try {
				nodeInfo = (isAdded == true ? nodeInfos.get(nodeID) : newMonitorNodeInfos.get(nodeID));
				if (nodeInfo == null) {
					if (isAdded == true) {
						addMonitorNode(newMonitorNodeInfos.get(nodeID));
					} else {
						removeNode(nodeID);
					}
				}

			} catch (RuntimeException e) {
				logger.warn("MonitorNodesManager.updateChangedMonitorNodeInfos.exception:" + e.getMessage(), e);
			}
		}
	}

	/**
	 * 如果当前节点是有效的返回true，否则返回false
	 *
	 * @param monitorNodeInfo
	 * @return
	 */
	private boolean isValidNode(MonitorNodeInfo monitorNodeInfo) {
		// Turns any validation exception into false and logs a debug reason. validateNodeInfo
		// itself either returns true or throws.
		try {
			return validateNodeInfo(monitorNodeInfo);
		} catch (RuntimeException e) {
			StringBuilder sbLogMsg = new StringBuilder();
			sbLogMsg.append("MonitorNodesManager.monitorNodeInfos.hasInvalidNode:");
			if (monitorNodeInfo == null) {
				sbLogMsg.append("monitorNodeInfo.null");
			} else if (StringUtils.isBlank(monitorNodeInfo.id)) {
				sbLogMsg.append("monitorNodeInfo.id.blank");
			} else {
				// This last branch covers both an empty address and a malformed URL.
				sbLogMsg.append(String.format("monitorNodeInfo(id:%s).address.invalid", monitorNodeInfo.id));
			}
			logger.debug(sbLogMsg.toString());
		}
		return false;
	}

	/**
	 * 校验信息是否符合要求
	 *
	 * @param monitorNodeInfo
	 */
	private boolean validateNodeInfo(MonitorNodeInfo monitorNodeInfo) {

		if (monitorNodeInfo == null) {
			throw new IllegalArgumentException(
					resourceManager.getMessage(ServerMonitorResource.MONITORNODESMANAGER_MONITORNODEINFO_NULL));
		}
		if (StringUtils.isEmpty(monitorNodeInfo.id)) {
			throw new IllegalArgumentException(
					resourceManager.getMessage(ServerMonitorResource.MONITORNODESMANAGER_MONITORNODEINFO_ID_EMPTY));
		}
		if (StringUtils.isEmpty(monitorNodeInfo.address)) {
			throw new IllegalArgumentException(
					resourceManager.getMessage(ServerMonitorResource.MONITORNODESMANAGER_MONITORNODEINFO_ADDRESS_EMPTY));
		}

		try {
			// 云原生部署的节点不检查地址
			if (!monitorNodeInfo.supportCloudNative) {
				// Constructing the URL only parses the string and opens no connection. A missing
				// scheme, as in "host:8090/app", fails as an unknown protocol.
				new URL(monitorNodeInfo.address);
			}
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException(
					resourceManager.getMessage(ServerMonitorResource.MONITORNODESMANAGER_MONITORNODEINFO_ADDRESS_INVALID,
							e.getMessage()), e);
		}
		return true;
	}

	/**
	 * Returns the live map itself, not a copy, so callers see later updates and their own changes.
	 */
	public ConcurrentHashMap<String, MonitorNodeLiveInfo> getMonitorNodeLiveInfos() {
		return liveInfos;
	}

	/**
	 * totalBytes is turned into GiB, and usedRatio is read as a percentage. For example,
	 * 8589934592 bytes with usedRatio 25 gives memTotal 8.0 and memUsed 2.0. An unknown id is
	 * ignored.
	 */
	public void updateLiveCPUAndMemory(String nodeID, double cpuRatio, long totalBytes, double usedRatio) {
		MonitorNodeLiveInfo liveInfo = liveInfos.get(nodeID);
		if (liveInfo != null) {
			liveInfo.cpuRatio = cpuRatio;
			liveInfo.memTotal = (double) totalBytes / (double) 1024 / (double) 1024 / (double) 1024;
			liveInfo.memUsed = liveInfo.memTotal * usedRatio * 0.01;
			liveInfos.put(nodeID, liveInfo);
		}
	}

	/**
	 * 定时检查监控节点存活状态的任务
	 */
	private class NodeOnlineCheckTask extends TimerTask {
		@Override
		public void run() {
			if (receiverConfig == null) {
				return;
			}
			MonitorNodeInfo monitorNodeInfo;
			MonitorNodeLiveInfo liveInfo;
			for (Map.Entry<String, MonitorNodeInfo> entry : nodeInfos.entrySet()) {
				monitorNodeInfo = entry.getValue();
				liveInfo = liveInfos.get(entry.getKey());
				if (liveInfo != null) {
					boolean isOnline = false;
					// 同步节点地址
					liveInfo.address = monitorNodeInfo.address;
					if (receiverConfig.enabled && monitorNodeInfo.enabled) {
						isOnline = isNodeOnline(monitorNodeInfo.address);
					}
					liveInfo.isOnline = isOnline;
					liveInfos.put(entry.getKey(), liveInfo);
				}
			}
		}
	}

	/**
	 * Any exception counts as offline, including a malformed address or an HTTP error status,
	 * which makes HttpURLConnection.getInputStream throw an IOException. The stream and connection
	 * are released either way.
	 */
	private boolean isNodeOnline(String address) {
		InputStream is = null;
		HttpURLConnection conn = null;
		boolean isOnline;
		try {
			conn = MonitorManagerUtils.getUrlConnection(new URL(address));
			is = conn.getInputStream();
			isOnline = true;
		} catch (Exception e) {
			logger.debug(String.format("check node(address:%s) online exception", address), e);
			isOnline = false;
		} finally {
			if (is != null) {
				IOUtils.closeQuietly(is);
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return isOnline;
	}

	/**
	 * Only stops the timer; the registered nodes and live data stay in memory.
	 */
	public void dispose() {
		stopNodesOnlineCheck();
	}

	void setOnlineCheckTimer(Timer onlineCheckTimer) {
		this.onlineCheckTimer = onlineCheckTimer;
	}

	/**
	 * Replaces the delegate outright, so notifications go only to the given listener.
	 */
	void setMonitorManagerListener(MonitorManagerListener monitorManagerListener) {
		this.listener = monitorManagerListener;
	}

}
