/*
 * Reports the deploy state of one service on a first-level node, with per-instance details. The
 * copy constructor shares the server ID and the enum values but rebuilds the instance list, so
 * changing the copy's instance entries leaves the source untouched.
 */
package com.torrerio.server.commontypes;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class ClusterDeployTaskInfo implements Serializable {

    private static final long serialVersionUID = -1233750471807528623L;

    /**
     * 一级节点上服务的 ID
     */
    public String serverID;

    /**
     * 一级节点服务的运行状态
     */
    public DeployRunState runState;

    /**
     * 部署的结果，如果一级节点上有服务部署失败，那么整个服务就失败了
     */
    public DeployResult result;

    public List<InstanceDeployInfo> instanceDeployInfos;

    /**
     * 新对象。
     */
    public ClusterDeployTaskInfo() {
        // 无需实现
    }

    /**
     * 新对象。
     * @param info 构造参数。
     */
    public ClusterDeployTaskInfo(ClusterDeployTaskInfo info) {
        // A null info throws NullPointerException here.
        this.serverID = info.serverID;
        this.runState = info.runState;
        this.result = info.result;

        // Keeps order, copies each element through InstanceDeployInfo's copy constructor and keeps
        // null elements as null; a null list stays null.
        if (info.instanceDeployInfos != null) {
            this.instanceDeployInfos = new LinkedList<>();
            for (int i = 0, len = info.instanceDeployInfos.size(); i < len; i++) {
                InstanceDeployInfo iRunState = info.instanceDeployInfos.get(i);
                InstanceDeployInfo newIRunState = iRunState == null ? null : new InstanceDeployInfo(iRunState);
                this.instanceDeployInfos.add(newIRunState);
            }
        } else {
            this.instanceDeployInfos = null;
        }
    }
}
