package com.torrerio.services.commontypes;

import java.io.Serializable;

/**
 * 集群中一个服务实例的地址、名称、类型与负载。
 */
public class ServiceInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String address;

    public int port;

    public String name;

    public ServiceType serviceType;

    public int loadnum;

    /**
     * All fields start null or zero until the caller sets them.
     */
    public ServiceInfo() {
    }
}
