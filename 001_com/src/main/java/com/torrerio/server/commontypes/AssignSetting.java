/*
 * Pairs the worker an instance is tied to with the instance settings used when assigning it.
 */
package com.torrerio.server.commontypes;

public class AssignSetting {
    /**
     * 实例所部署的Worker 的id。当上端有指定时，从上端获取。如果是实例之间相互拉取，在分布式一级节点模式下，可能会发生该实例所关联的Worker与正在部署该实例的Worker不一致的情况
     */
    public WorkerId relatedWorkerId;

    public InstancesSetting instancesSetting;
}
