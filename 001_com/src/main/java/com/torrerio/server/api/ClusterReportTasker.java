/*
 * Abstract java.util.TimerTask, so a Timer can schedule it and call run() on each tick; subclasses
 * supply run() and every setter. The setters set an id, tokens, the report address and URI root,
 * plus flags that choose between reporting to the cluster and to the local node. getStatus exposes
 * the resulting ReporterInfo status.
 */
package com.torrerio.server.api;

import com.torrerio.server.config.ReporterInfo;

import java.util.TimerTask;

public abstract class ClusterReportTasker  extends TimerTask {
    /** 
     * 设置ID，坐标信息，能力列表
     * @param id
     */
    public abstract void setId(String id);

    public abstract void setIsControllable(boolean isControllable);

    public abstract void setIsTileWorker(boolean isTileWorker);

    /** 
     * 设置token，区分本地和集群
     * @param token
     */
    public abstract void setToken(String token);

    public abstract void setControlToken(String controlToken);

    public abstract void setServiceToken(String serviceToken);

    /** 
     * 设置上报到的地址
     * @param reportAddress
     */
    public abstract void setReportAddress(String reportAddress);

    /** 
     * 设置URI根
     * @param URIRoot
     */
    public abstract void setURIRoot(String URIRoot);

    /** 
     * 更新是否正在注销
     * @param isReporterRemoved
     */
    public abstract void setIsReporterRemoved(boolean isReporterRemoved);

    /**
     * The setter and getter for the same local-address flag.
     */
    public abstract void setLocalAddressSetted(boolean isLocalAddressSetted);

    public abstract boolean isLocalAddressSetted();

    /**
     * Two separate flags that can both be set; this interface does not enforce which wins.
     */
    public abstract void setReportToUsingCluster(boolean reportToUsingCluster);

    public abstract void setReportToLocal(boolean reportToLocal);
    
    public abstract ReporterInfo.Status getStatus();
}
