package com.torrerio.services;

import com.torrerio.services.commontypes.ServiceInfo;
import com.torrerio.services.commontypes.ServiceType;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

/**
 * 集群控制器：给出负载最小的服务实例和集群中所有服务的信息。
 */
public interface IClusterService extends Remote {

    /**
     * These are remote calls, so each can fail with RemoteException when the controller cannot be
     * reached.
     */
    ServiceInfo getMinLoadMapService(String serviceName, String mapName) throws RemoteException;

    ServiceInfo getMinLoadDataService(String serviceName, String dataSourceName) throws RemoteException;

    ServiceInfo getMinLoadSpatialAnalystService(String serviceName, String dataSourceName) throws RemoteException;

    ServiceInfo getMinLoadNetworkAnalystService(String serviceName, String dataSourceName) throws RemoteException;

    ServiceInfo getMinLoadTrafficTransferAnalystService(String serviceName, String dataSourceName)
            throws RemoteException;

    /**
     * This general form picks by service type instead of by a map or data source name.
     */
    ServiceInfo getMinLoadService(String serviceName, ServiceType serviceType) throws RemoteException;

    /**
     * This is a raw List; its element type is not fixed by the signature.
     */
    List getAllServiceInfos() throws RemoteException;
}
