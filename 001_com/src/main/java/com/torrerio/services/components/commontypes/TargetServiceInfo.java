/*
 * Pairs a target service address with its service type, both set directly as public fields.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * 描述目标服务的信息
 */
public class TargetServiceInfo implements Serializable {

    private static final long serialVersionUID = -1996363310211502302L;
    /**
     * 服务地址
     */
    public String             serviceAddress;
    /**
     * 服务类型，目前有RESTDATA，RESTMAP等
     */
    public TargetServiceType  serviceType;
}
