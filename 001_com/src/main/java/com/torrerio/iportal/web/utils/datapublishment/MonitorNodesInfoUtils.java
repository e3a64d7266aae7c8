/*
 * Chooses the server node that a data service is published to or looked up on. Nodes come from the
 * monitored nodes of a MonitorManager, with a fallback to a local node built from the local
 * directory services URL. One shared instance comes from getInstance, and setMonitorManager has to
 * be called first. Without it, lookups fail inside their try blocks and log a warning, then return
 * the local node (getAvailableMonitorNodeInfo) or null (getMonitorNodeInfoById). The local node is
 * built once and cached in defaultNodeInfo.
 */
package com.torrerio.iportal.web.utils.datapublishment;

import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.LocalServicesRegister;
import com.torrerio.server.config.MonitorNodeInfo;
import com.torrerio.server.impl.monitor.MonitorManager;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.TypedResourceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

public class MonitorNodesInfoUtils {
    private static MonitorNodesInfoUtils instance = null;
    private MonitorManager monitorManager;
    private MonitorNodeInfo defaultNodeInfo;
    /**
     * getMonitorNodeInfoById maps this id to the local node instead of searching the monitored
     * nodes.
     */
    public static String LOCAL_NODE_ID = "local";
    private static TypedResourceManager<IPortalResource> resourceManager = new TypedResourceManager<IPortalResource>(IPortalResource.class);
    private static LocLogger logger = LogUtil.getLocLogger(MonitorNodesInfoUtils.class,resourceManager);
    private MonitorNodesInfoUtils() {

    }

    private List<MonitorNodeInfo> loadMonitorNodeInfos() {
        List<MonitorNodeInfo> monitorNodeInfos;
        monitorNodeInfos = monitorManager.getMonitoredNodesManager().getMonitorNodeInfos();
        // Both a null list and an empty list come back as null, so callers only test for null.
        if (null == monitorNodeInfos || 0 >= monitorNodeInfos.size()) {
            logger.warn("服务节点为空");
            return null;
        }
        return monitorNodeInfos;
    }

    /**
     * Picks uniformly at random among nodes marked servicePublishable. When none qualify or
     * loading fails, the local node is returned, which is still null if the local URL is empty.
     */
    public MonitorNodeInfo getAvailableMonitorNodeInfo() {

        MonitorNodeInfo nodeInfo = null;
        Random random = null;
        try {
            List<MonitorNodeInfo> monitorNodeInfos = loadMonitorNodeInfos();
            if (null != monitorNodeInfos) {
                List<MonitorNodeInfo> publishableNodeInfos = new ArrayList<>();
                for (MonitorNodeInfo candidate : monitorNodeInfos) {
                    if (candidate.servicePublishable) {
                        publishableNodeInfos.add(candidate);
                    }
                }
                if (publishableNodeInfos.size() > 0) {
                    random = new Random();
                    nodeInfo = publishableNodeInfos.get(random.nextInt(publishableNodeInfos.size()));
                }

            }
        } catch (Exception e) {
            logger.warn("服务其多节点配置获取失败");
        }
        if (null == nodeInfo) {
            nodeInfo = getDefauleNodeInfo();
        }
        return nodeInfo;
    }

    public MonitorNodeInfo getMonitorNodeInfoById(String id) {
        // An empty id is treated the same as "local".
        if (StringUtils.isEmpty(id) || LOCAL_NODE_ID.equals(id)) {
            //如果节点 id 为“local”也返回本地节点
            return getDefauleNodeInfo();
        }
        List<MonitorNodeInfo> monitorNodeInfos = null;
        MonitorNodeInfo nodeInfo = null;
        try {
            monitorNodeInfos = loadMonitorNodeInfos();
            if (null != monitorNodeInfos) {
                for (MonitorNodeInfo candidate : monitorNodeInfos) {
                    if (id.equals(candidate.id)) {
                        nodeInfo = candidate;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            logger.warn("服务多节点配置获取异常");
        }
        // Null when no monitored node has a matching id.
        return nodeInfo;
    }

    public void setMonitorManager(MonitorManager monitorManager) {
        this.monitorManager = monitorManager;
    }

    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public synchronized static MonitorNodesInfoUtils getInstance() {
        if (null == instance) {
            instance = new MonitorNodesInfoUtils();
        }
        return instance;
    }

    public MonitorNodeInfo getDefauleNodeInfo() {
        String serviceInfoPath = LocalServicesRegister.getInstance().getLocalDirectoryServicesURL();
        // Built only once: after that the cached node is returned even if the URL changes. While
        // the URL is empty and nothing is cached, null is returned.
        if (null == defaultNodeInfo && !StringUtils.isEmpty(serviceInfoPath)) {
            defaultNodeInfo = new MonitorNodeInfo();
            // Drops the last nine characters of the URL, so a URL shorter than nine characters
            // makes substring throw.
            defaultNodeInfo.address = serviceInfoPath.substring(0, serviceInfoPath.length() - 9);
            defaultNodeInfo.id = LOCAL_NODE_ID;
            defaultNodeInfo.enabled = true;
            defaultNodeInfo.servicePublishable = true;
        }
        return defaultNodeInfo;
    }
}
