/*
 * Serializable publish record: service address and status.
 */
package com.torrerio.iportal.web.commontypes;

import java.io.Serializable;

/**
 *  数据发布信息
 *
 */
public class DataPublishInfo implements Serializable {

    private static final long serialVersionUID = 9144609375248748475L;
    /**
     * 服务地址
     */
    public String address;
    /**
     * 服务状态
     */
    public DataItem.ServiceStatus serviceStatus;

}
