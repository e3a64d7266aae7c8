/*
 * Keeps the registry of monitored nodes in concurrent maps, one keyed by id and one keyed by
 * address, plus one live-status entry per node, and notifies registered listeners when a node is
 * added, updated or removed. Addresses are checked as URLs and stored without a trailing slash, so
 * the address index matches lookups. When the receiver config is enabled, a timer task probes each
 * node's address every 10 seconds and records whether it answered; at construction this only
 * happens under iPortal. dispose cancels that task. Removing a node also stops its sender on the
 * receiver queue and updates the node's status through the record manager.
 */
package com.torrerio.server.impl.monitor;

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
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * 监控节点管理类
 */
public class MonitorNodesManager {
	private static ResourceManager resourceManager = new ResourceManager(ServerMonitorResource.class);
	private static LocLogger logger = LogUtil.getLocLogger(MonitorNodesManager.class, resourceManager);

	/**
	 * Node configurations by id. nodeIdsByAddress is the reverse index by trimmed address, and the
	 * two must change together so that ensureAddressUnused and getMonitorNodeIdByAddress stay
	 * accurate.
	 */
	private ConcurrentHashMap<String, MonitorNodeInfo> nodeInfos = new ConcurrentHashMap<String, MonitorNodeInfo>();
	private ConcurrentHashMap<String, String> nodeIdsByAddress = new ConcurrentHashMap<String, String>();
	private MonitorReceiverConfig receiverConfig;
	/**
	 * Runtime state per node id. It is rebuilt from the node info on add and update, and the timer
	 * task and updateLiveCPUAndMemory change its entries in place.
	 */
	private ConcurrentHashMap<String, MonitorNodeLiveInfo> liveInfos = new ConcurrentHashMap<String, MonitorNodeLiveInfo>();

	/**
	 * A delegate created by SimpleEventHelper. Listeners passed to addMonitorManagerListener are
	 * attached to it, so one call on it reaches all of them.
	 */
	private MonitorManagerListener listener = SimpleEventHelper.createDelegate(MonitorManagerListener.class);

	private MonitorRecordManager recordManager;
	/**
	 * A single timer thread that runs the scheduled check task; stopNodesOnlineCheck cancels the
	 * task but keeps the timer.
	 */
	private Timer timer = new Timer("NodeOnlineCheckTask");
	private NodeOnlineCheckTask onlineCheckTask = null;
	/**
	 * In milliseconds. It is both the polling period and the connect and read timeout of each
	 * probe.
	 */
	private static final long checkInterval = 10000;

	public MonitorNodesManager(List<MonitorNodeInfo> monitorInfos, MonitorRecordManager recordManager,
			MonitorReceiverConfig receiverConfig) {
		this.receiverConfig = receiverConfig;
		// The check starts before any nodes are loaded, but its first run is 10 s later, by which
		// time the loop below has filled liveInfos.
		if (ProductTypeUtil.iPortal && this.receiverConfig != null && this.receiverConfig.enabled) {
			startNodesOnlineCheck();
		}
		this.recordManager = recordManager;
		// A null or empty list leaves the maps empty, though the timer may already be running.
		if (monitorInfos == null || monitorInfos.size() <= 0) {
			return;
		}

		for (MonitorNodeInfo nodeInfo : monitorInfos) {
			if (isValidNode(nodeInfo)) {
				nodeInfo.address = MonitorManagerUtils.trimLastSlash(nodeInfo.address);
				nodeInfos.put(nodeInfo.id, nodeInfo);
				nodeIdsByAddress.put(nodeInfo.address, nodeInfo.id);
				MonitorNodeLiveInfo liveInfo = new MonitorNodeLiveInfo(nodeInfo);
				liveInfos.put(liveInfo.id, liveInfo);
			}
		}
	}

	public void updateMonitorRecordManager(MonitorRecordManager recordManager) {
		this.recordManager = recordManager;
	}

	/**
	 * Does nothing while a task is scheduled. After a stop, a new task object is built because a
	 * cancelled TimerTask cannot be scheduled again.
	 */
	public void startNodesOnlineCheck() {
		if (this.onlineCheckTask != null) {
			return;
		}
		this.onlineCheckTask = new NodeOnlineCheckTask();
		this.timer.schedule(onlineCheckTask, checkInterval, checkInterval);
		logger.debug(String.format("NodeOnlineCheckTask timer start. The Interval is %d ms.", checkInterval));
	}

	public void stopNodesOnlineCheck() {
		if (this.onlineCheckTask != null) {
			this.onlineCheckTask.cancel();
			this.onlineCheckTask = null;
			logger.debug("NodeOnlineCheckTask timer stop.");
		}
	}

	public void addMonitorManagerListener(MonitorManagerListener listener) {
		SimpleEventHelper.addListener(this.listener, listener);
	}

	/**
	 * Polling starts or stops only when the enabled flag differs between the two configs;
	 * currentConfig must not be null.
	 */
	public void updateMonitorReceiverConfig(MonitorReceiverConfig currentConfig, MonitorReceiverConfig monitorReceiverConfig) {
		this.receiverConfig = monitorReceiverConfig;
		if (!currentConfig.enabled && monitorReceiverConfig.enabled) {
			startNodesOnlineCheck();
		}
		if (currentConfig.enabled && !monitorReceiverConfig.enabled) {
			stopNodesOnlineCheck();
		}
	}

	/**
	 * Returns a new list, so callers can change the list without touching the map; the node
	 * objects themselves are shared.
	 */
	public List<MonitorNodeInfo> getMonitorNodeInfos() {
		List<MonitorNodeInfo> result = new ArrayList<MonitorNodeInfo>();
		result.addAll(this.nodeInfos.values());
		return result;
	}

	public MonitorNodeInfo getMonitorNode(String id) {
		return nodeInfos.get(id);
	}

	/**
	 * The address is trimmed the same way as stored addresses, so a lookup with a trailing slash
	 * still finds the node.
	 */
	public String getMonitorNodeIdByAddress(String address) {
		address = MonitorManagerUtils.trimLastSlash(address);
		return nodeIdsByAddress.get(address);
	}

	/**
	 * Throws IllegalArgumentException for a null node, an empty id or address, a malformed URL, or
	 * an address already indexed.
	 */
	public void addMonitorNode(MonitorNodeInfo nodeInfo) {
		checkNodeInfo(nodeInfo);
		nodeInfo.address = MonitorManagerUtils.trimLastSlash(nodeInfo.address);
		ensureAddressUnused(nodeInfo);
		nodeInfos.put(nodeInfo.id, nodeInfo);
		nodeIdsByAddress.put(nodeInfo.address, nodeInfo.id);

		MonitorNodeLiveInfo liveInfo = new MonitorNodeLiveInfo(nodeInfo);
		liveInfos.put(nodeInfo.id, liveInfo);
		// Disabled nodes are stored and announced but not probed here; their live entry keeps
		// whatever the MonitorNodeLiveInfo constructor sets.
		if (!nodeInfo.enabled) {
			listener.onMonitorNodeAdded(nodeInfo);
			return;
		}

		// The probe runs on the caller's thread, so adding an enabled node can block for the
		// connect and read timeouts.
		if (this.receiverConfig != null && this.receiverConfig.enabled) {
			liveInfo = this.liveInfos.get(nodeInfo.id);
			liveInfo.isOnline = this.isNodeOnline(nodeInfo.address);
			this.liveInfos.put(nodeInfo.id, liveInfo);
		}
		logger.debug("MonitorNodesManager.enabled-MonitorNode.added,node address is: " + nodeInfo.address);
		listener.onMonitorNodeAdded(nodeInfo);
	}

	/**
	 * Any existing mapping for the address counts, even one for the same id, which is why
	 * updateMonitorNode calls this only when the address changed.
	 */
	private void ensureAddressUnused(MonitorNodeInfo nodeInfo) {
		String monitorNodeId = getMonitorNodeIdByAddress(nodeInfo.address);
		if (StringUtils.isNotEmpty(monitorNodeId)) {
			throw new IllegalArgumentException(resourceManager
					.getMessage(ServerMonitorResource.MONITORNODESMANAGER_MONITORNODE_ADDRESS_EXIST, monitorNodeId));
		}
	}

	/**
	 * Failed ids are joined into one warning, nothing is thrown; for example, ids ["a","x"] where
	 * "x" is unknown logs "x,".
	 */
	public void removeMonitorNodes(List<String> ids) {
		if (ids == null || ids.size() == 0) {
			return;
		}

		StringBuilder failIds = new StringBuilder();
		for (String id : ids) {
			if (!this.removeMonitorNodeById(id)) {
				failIds.append(id);
				failIds.append(",");
			}
		}

		if (failIds.length() > 0) {
			logger.warn(resourceManager
					.getMessage(ServerMonitorResource.MONITORNODESMANAGER_REMOVEMONITORNODES_SOMENODE_FAIL, failIds.toString()));
		}
	}

	/**
	 * Returns false for an id that is not registered. For a known id it drops all three map
	 * entries, stops the sender, notifies listeners and asks the record manager to update the
	 * node's status. A failure to stop the sender or to update the status is only logged.
	 */
	private boolean removeMonitorNodeById(String id) {
		if (!nodeInfos.containsKey(id)) {
			return false;
		}

		MonitorNodeInfo nodeInfo = nodeInfos.remove(id);
		liveInfos.remove(id);
		if (nodeInfo != null) {
			nodeIdsByAddress.remove(nodeInfo.address);
			try {
				MonitorManagerUtils.stopSender(this.receiverConfig.queue, nodeInfo);
				logger.debug(String.format("MonitorNodesManager.removeMonitorNode(id: %s address: %s).stopSender.success.", id,
						nodeInfo.address));
			} catch (RuntimeException e) {
				logger.warn(resourceManager.getMessage(ServerMonitorResource.MONITOR_STOPSENDER_FAIL, id));
			}

			logger.debug("MonitorNodesManager.monitorNode.removed,node id is: " + id);
		} else {
			logger.debug(String.format("MonitorNodesManager.removeMonitorNode(id:%s),the node object is null.", id));
		}
		listener.onMonitorNodeRemoved(id);

		boolean isSuccess = recordManager.updateMonitorNodeStatus(id, true);
		if (!isSuccess) {
			logger.warn(
					resourceManager.getMessage(ServerMonitorResource.MONITORNODESMANAGER_REMOVEMONITORNODE_UPDATEMONITORNODESTATUS_FAIL, id));
		}
		// nodeInfo is null only if another thread removed the id between containsKey and remove.
		return nodeInfo == null ? false : true;
	}

	/**
	 * Validates the new info, requires an existing id, and rejects an address that is new for this
	 * node but already indexed. Exactly one branch then runs: an address change, an enabled
	 * toggle, a credential change on an enabled node with a non-blank account, or nothing further.
	 * Every path that gets past validation stores the new live entry and fires
	 * onMonitorNodeUpdated.
	 */
	public void updateMonitorNode(MonitorNodeInfo newMonitorNodeInfo) {
		checkNodeInfo(newMonitorNodeInfo);
		newMonitorNodeInfo.address = MonitorManagerUtils.trimLastSlash(newMonitorNodeInfo.address);
		if (!nodeInfos.containsKey(newMonitorNodeInfo.id)) {
			throw new IllegalArgumentException(resourceManager
					.getMessage(ServerMonitorResource.MONITORNODESMANAGER_UPDATEMONITORNODE_NOT_EXIST, newMonitorNodeInfo.id));
		}
		MonitorNodeInfo oldMonitorNodeInfo = nodeInfos.get(newMonitorNodeInfo.id);
		if (!StringUtils.equals(oldMonitorNodeInfo.address, newMonitorNodeInfo.address)) {
			ensureAddressUnused(newMonitorNodeInfo);
		}
		nodeInfos.put(newMonitorNodeInfo.id, newMonitorNodeInfo);
		MonitorNodeLiveInfo newLiveInfo = new MonitorNodeLiveInfo(newMonitorNodeInfo);
		// Carries over the last measured values instead of the defaults set by the
		// MonitorNodeLiveInfo constructor.
		if (liveInfos.containsKey(newMonitorNodeInfo.id)) {
			MonitorNodeLiveInfo liveInfo = liveInfos.get(newMonitorNodeInfo.id);
			newLiveInfo.isOnline = liveInfo.isOnline;
			newLiveInfo.cpuRatio = liveInfo.cpuRatio;
			newLiveInfo.memTotal = liveInfo.memTotal;
			newLiveInfo.memUsed = liveInfo.memUsed;
			newLiveInfo.instancesAccessCount = liveInfo.instancesAccessCount;
			newLiveInfo.unReadExceptionCount = liveInfo.unReadExceptionCount;
		}
		if (!StringUtils.equals(oldMonitorNodeInfo.address, newMonitorNodeInfo.address)) {
			logger.debug(String.format("MonitorNodesManager.updateMonitorNode(id:%s).updateNodeAddress.to.%s", newMonitorNodeInfo.id,
					newMonitorNodeInfo.address));
			// The old address leaves the index before the new one is added, so the node is never
			// indexed under both addresses afterwards.
			nodeIdsByAddress.remove(oldMonitorNodeInfo.address);
			nodeIdsByAddress.put(newMonitorNodeInfo.address, newMonitorNodeInfo.id);
			if (this.receiverConfig.enabled) {
				try {
					MonitorManagerUtils.stopSender(this.receiverConfig.queue, oldMonitorNodeInfo);
					logger.debug(String.format(
							"MonitorNodesManager.updateMonitorNode(id: %s).updateNodeAddress.stopOldSender(%s).success.",
							newMonitorNodeInfo.id, oldMonitorNodeInfo.address));
				} catch (RuntimeException e) {
					logger.warn(resourceManager.getMessage(ServerMonitorResource.MONITORNODESMANAGER_UPDATEMONITORNODE_STOPSENDER_FAIL,
							oldMonitorNodeInfo.address));
				}
				// If the node is disabled, isOnline keeps the value copied from the old live
				// entry.
				if (newMonitorNodeInfo.enabled) {
					newLiveInfo.isOnline = this.isNodeOnline(newMonitorNodeInfo.address);
				}
			}
		} else if (oldMonitorNodeInfo.enabled != newMonitorNodeInfo.enabled) {
			if (this.receiverConfig.enabled) {
				if (newMonitorNodeInfo.enabled) {
					logger.debug(String.format("MonitorNodesManager.updateMonitorNode.enableMonitorNode(id: %s, address: %s)",
							newMonitorNodeInfo.id, newMonitorNodeInfo.address));
					newLiveInfo.isOnline = this.isNodeOnline(newMonitorNodeInfo.address);
				} else {
					logger.debug(String.format("MonitorNodesManager.updateMonitorNode.disableMonitorNode(id: %s, address: %s)",
							newMonitorNodeInfo.id, newMonitorNodeInfo.address));
					try {
						MonitorManagerUtils.stopSender(this.receiverConfig.queue, newMonitorNodeInfo);
						logger.debug(String.format("MonitorNodesManager.updateMonitorNode.disableMonitorNode(id: %s).stopSender.success.",
								newMonitorNodeInfo.id));
					} catch (RuntimeException e) {
						logger.warn(resourceManager.getMessage(ServerMonitorResource.MONITORNODESMANAGER_UPDATEMONITORNODE_STOPSENDER_FAIL,
								newMonitorNodeInfo.address));
					}
					// Marks the node offline at once instead of waiting for the next timer run.
					newLiveInfo.isOnline = false;
				}
			}
		} else if (newMonitorNodeInfo.enabled && receiverConfig.enabled
				&& StringUtils.isNotBlank(newMonitorNodeInfo.managerAccount)) {
			// Only a changed account or password triggers a new probe.
			if (!StringUtils.equals(newMonitorNodeInfo.managerAccount, oldMonitorNodeInfo.managerAccount)
					|| !StringUtils.equals(newMonitorNodeInfo.managerPassword, oldMonitorNodeInfo.managerPassword)) {
				newLiveInfo.isOnline = this.isNodeOnline(newMonitorNodeInfo.address);
			}
		} else {
			logger.debug(
					String.format("MonitorNodesManager.updateMonitorNode(id:%s):currentMaster.receiverConfig.enabled:%s; monitorNodeInfo.enabled:%s; monitorNodeInfo.managerAccount:%s;",
							newMonitorNodeInfo.id, this.receiverConfig.enabled, newMonitorNodeInfo.enabled,
							newMonitorNodeInfo.managerAccount));
			liveInfos.put(newLiveInfo.id, newLiveInfo);
			listener.onMonitorNodeUpdated(newMonitorNodeInfo);
			return;
		}
		liveInfos.put(newLiveInfo.id, newLiveInfo);
		listener.onMonitorNodeUpdated(newMonitorNodeInfo);
	}

	/**
	 * 按传入的监控节点列表同步：添加新节点、删除不存在的节点、更新已修改的节点。
	 *
	 * @param monitorNodeInfos 监控节点信息列表
	 */
	@Deprecated
	public void updateMonitorNodes(List<MonitorNodeInfo> monitorNodeInfos) {
		// Builds the desired set keyed by id and drops invalid entries; a later duplicate id
		// replaces an earlier one. Null or empty input leaves this map empty, so the remove pass
		// deletes every current node.
		Map<String, MonitorNodeInfo> monitorNodeInfoMap = new HashMap<String, MonitorNodeInfo>();
		if (monitorNodeInfos != null && monitorNodeInfos.size() > 0) {
			for (MonitorNodeInfo nodeInfo : monitorNodeInfos) {
				if (isValidNode(nodeInfo)) {
					monitorNodeInfoMap.put(nodeInfo.id, nodeInfo);
				}
			}
		}

		// 找出新添加的监控节点
		syncNodes(monitorNodeInfoMap, true);

		// 找出已经被删除的监控节点
		syncNodes(monitorNodeInfoMap, false);

		// 找出已经被修改的监控节点
		for (Entry<String, MonitorNodeInfo> nodeInfoEntry : monitorNodeInfoMap.entrySet()) {
			String key = nodeInfoEntry.getKey();
			MonitorNodeInfo value = nodeInfoEntry.getValue();
			if (nodeInfos.get(key) == null) {
				continue;
			}
			// Relies on MonitorNodeInfo.equals. Nodes added by the first pass are the same
			// objects, so they compare equal and are skipped. Each failure is logged so the
			// remaining nodes are still processed.
			if (!nodeInfos.get(key).equals(value)) {
				try {
					updateMonitorNode(value);
				} catch (RuntimeException e) {
					logger.warn("MonitorNodesManager.updateChangedMonitorNodeInfos.exception:" + e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * With operateAdd true, walks the desired ids and adds those not yet known; with false, walks
	 * the current ids and removes those missing from the desired map. Removing while iterating
	 * nodeInfos.keySet() does not throw, because ConcurrentHashMap iterators are weakly
	 * consistent.
	 */
	private void syncNodes(Map<String, MonitorNodeInfo> monitorNodeInfoMap, boolean operateAdd) {
		Set<String> keySet = null;
		if (operateAdd) {
			keySet = monitorNodeInfoMap.keySet();
		} else {
			keySet = nodeInfos.keySet();
		}

		for (String monitorNodeId : keySet) {
			try {
				MonitorNodeInfo currentNode = null;
				if (operateAdd) {
					currentNode = nodeInfos.get(monitorNodeId);
				} else {
					currentNode = monitorNodeInfoMap.get(monitorNodeId);
				}
				if (currentNode == null) {
					if (operateAdd) {
						addMonitorNode(monitorNodeInfoMap.get(monitorNodeId));
					} else {
						removeMonitorNodeById(monitorNodeId);
					}
				}
			} catch (RuntimeException e) {
				logger.warn("MonitorNodesManager.updateChangedMonitorNodeInfos.exception:" + e.getMessage(), e);
			}
		}
	}

	/**
	 * Turns checkNodeInfo's exceptions into false plus a debug message that names a null node, a
	 * blank id, or otherwise an invalid address.
	 */
	private boolean isValidNode(MonitorNodeInfo nodeInfo) {
		try {
			if (checkNodeInfo(nodeInfo)) {
				return true;
			}
		} catch (RuntimeException e) {
			StringBuilder sb = new StringBuilder();
			sb.append("MonitorNodesManager.monitorNodeInfos.hasInvalidNode:");
			if (nodeInfo == null) {
				sb.append("monitorNodeInfo.null");
			} else {
				if (StringUtils.isBlank(nodeInfo.id)) {
					sb.append("monitorNodeInfo.id.blank");
				} else {
					sb.append(String.format("monitorNodeInfo(id:%s).address.invalid", nodeInfo.id));
				}
			}
			logger.debug(sb.toString());
		}
		return false;
	}

	/**
	 * 监控节点修改之前必须要先调用此方法来检测新的节点信息的有效性
	 * 可以保证之后的更新逻辑直接使用有效的监控节点信息
	 *
	 * @param monitorNodeInfo 待检测的监控节点信息
	 * @return true 表示有效的节点
	 */
	private boolean checkNodeInfo(MonitorNodeInfo monitorNodeInfo) {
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

		// Only the syntax is checked (a known protocol is required); no connection is made.
		try {
			new URL(monitorNodeInfo.address);
			return true;
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException(resourceManager
					.getMessage(ServerMonitorResource.MONITORNODESMANAGER_MONITORNODEINFO_ADDRESS_INVALID, e.getMessage()), e);
		}
	}

	/**
	 * Returns the live map itself, not a copy, so callers can read and change the shared state.
	 */
	public ConcurrentHashMap<String, MonitorNodeLiveInfo> getMonitorNodeLiveInfos() {
		return liveInfos;
	}

	/**
	 * 更新监控节点实时信息中的cpu和内存信息
	 *
	 * @param percentMemoryUsed 0-100
	 */
	public void updateLiveCPUAndMemory(String nodeId, double cpuRatio, long memTotalBytes, double percentMemoryUsed) {
		MonitorNodeLiveInfo liveInfo = liveInfos.get(nodeId);
		if (liveInfo != null) {
			liveInfo.cpuRatio = cpuRatio;
			// Converts bytes to GiB: 8589934592 bytes gives 8.0, and with percentMemoryUsed 25,
			// memUsed is 8.0 * 25 * 0.01 = 2.0.
			double memTotal = memTotalBytes / (1024 * 1024 * 1024D);
			liveInfo.memTotal = memTotal;
			double memUsed = memTotal * percentMemoryUsed * 0.01;
			liveInfo.memUsed = memUsed;
			liveInfos.put(nodeId, liveInfo);
		}
	}

	/**
	 * Runs on the timer thread and probes enabled nodes one after another, so one pass can outlast
	 * the 10 s period. Timer.schedule is fixed-delay, so a slow pass pushes back the next run
	 * instead of overlapping it.
	 */
	private class NodeOnlineCheckTask extends TimerTask {
		@Override
		public void run() {
			if (receiverConfig == null) {
				return;
			}
			for (Entry<String, MonitorNodeLiveInfo> nodeLive : liveInfos.entrySet()) {
				MonitorNodeLiveInfo liveInfo = nodeLive.getValue();
				if (receiverConfig.enabled && liveInfo.enabled) {
					liveInfo.isOnline = isNodeOnline(liveInfo.address);
				} else {
					liveInfo.isOnline = false;
				}
				// Replacing the entry with itself leaves the map unchanged if the entry is still
				// this object. If updateMonitorNode stored a new entry in the meantime, the newer
				// entry is kept and this probe's result is dropped.
				liveInfos.replace(nodeLive.getKey(), liveInfo, liveInfo);
			}
		}
	}

	/**
	 * A node counts as online when the connection opens and getInputStream returns. Any exception,
	 * such as a timeout, a refused connection or an HTTP error status, counts as offline. The
	 * response body is never read.
	 */
	private boolean isNodeOnline(String nodeServiceUrl) {
		boolean isOnline = true;
		InputStream inputStream = null;
		try {
			URL url = new URL(nodeServiceUrl);
			URLConnection connection = url.openConnection();
			connection.setConnectTimeout((int) checkInterval);
			connection.setReadTimeout((int) checkInterval);
			inputStream = connection.getInputStream();
		} catch (Exception e) {
			// 接口访问失败， 则认为节点下线
			logger.debug(String.format("check node(address:%s) online exception", nodeServiceUrl), e);
			isOnline = false;
		} finally {
			if (inputStream != null) {
				IOUtils.closeQuietly(inputStream);
			}
		}
		return isOnline;
	}

	public void dispose() {
		stopNodesOnlineCheck();
	}
}
