package com.torrerio.services;

import com.torrerio.services.commontypes.DataSourceInfo;
import com.torrerio.services.commontypes.DatasetInfo;
import com.torrerio.services.commontypes.ServiceStatus;
import com.torrerio.services.commontypes.ServiceType;

import java.rmi.Remote;

/**
 * 所有远程服务共有的操作：类型、标识、状态、启停和自定义调用。
 */
public interface IService extends Remote {

    /**
     * The lifecycle calls report success as a boolean; failures beyond that come out as
     * exceptions.
     */
    boolean start() throws Exception;
    boolean restart() throws Exception;
    boolean stop() throws Exception;
    /**
     * The parameter is XML text and the result is a string.
     */
    String customInvoke(String xmlParam) throws Exception;
    DataSourceInfo[] getDataSourceInfos() throws Exception;
    DatasetInfo[] getDatasetInfos(String sourceName) throws Exception;
    ServiceType getType() throws Exception;
    String getServiceID() throws Exception;
    ServiceStatus getStatus() throws Exception;
}
