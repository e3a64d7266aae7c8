/*
 * Serializable description of a monitored node: its identity, address, enabled flag, management
 * credentials, publishing readiness and hardware figures. The fields are public with no
 * validation, and enabled starts false.
 */
package com.torrerio.services.rest.management;

import java.io.Serializable;

/**
 * 监控节点信息
 *
 */
public class MonitorNodeContent implements Serializable{
    /**
     * A fixed serialVersionUID keeps previously serialized instances readable as long as it stays
     * unchanged.
     */
    private static final long serialVersionUID = -2937945795193195610L;

    /**
     * 节点Id
     */
    public String id;

    /**
     * 节点别名
     */
    public String alias;

    /**
     * 地址
     */
    public String address;

    /**
     * 是否启用
     */
    public boolean enabled = false;

    /**
     * iManager用户名
     */
    public String managerAccount;

    /**
     * iManager密码
     */
    public String managerPassword;

    /**
     * 是否可以发布服务
     */
    public boolean servicePublishable;

    /**
     * 节点发布服务前预检查结果
     */
    public boolean servicePrecheckAvailable;

    /**
     * cpu总核数
     */
    public int cpuTotalCores;

    /**
     * cpu主频
     */
    public long cpuFrequency;

    /**
     * 内存总量
     */
    public long memorySize;

}
