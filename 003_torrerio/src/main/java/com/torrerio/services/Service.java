package com.torrerio.services;

import com.torrerio.services.commontypes.ServiceStatus;

/**
 * 服务的基类：保存服务状态。服务主机把服务导出为 RMI 远程对象后绑定到注册表。
 */
public abstract class Service implements IService {

    /**
     * 服务状态，未启动时为 STOPPED
     */
    protected ServiceStatus serviceStatus = ServiceStatus.STOPPED;

    /**
     * 启动、停止时同步用的对象，由服务在初始化前创建
     */
    protected Object lockTarget;

    /**
     * Returns the protected field as it is. It stays STOPPED until a subclass changes it.
     */
    public ServiceStatus getStatus() {
        return serviceStatus;
    }

    /**
     * Brings the service up from its configuration (service, server and workspace settings);
     * false when it cannot.
     */
    protected abstract boolean initialize(Object initializeInfo) throws Exception;

    /**
     * 服务使用的许可：连接某一产品的许可并验证，返回 0 表示通过。
     */
    public static class InternalLicense extends com.torrerio.data.License {
    }
}
