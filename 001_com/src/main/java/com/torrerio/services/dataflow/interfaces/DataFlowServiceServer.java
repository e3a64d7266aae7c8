/*
 * Declares the server that runs data flow services. A service factory is set, the server is
 * started and stopped, and named service instances are added from a config file path, then
 * started, stopped, updated and removed. It also exposes the server setting for update and lists
 * service instances, service settings, interface settings and instance infos.
 */
package com.torrerio.services.dataflow.interfaces;

import com.torrerio.server.api.ServiceInstance;
import com.torrerio.server.config.InstanceInfo;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.services.dataflow.DataFlowServiceFactory;
import com.torrerio.services.dataflow.config.DataFlowInterfaceSetting;
import com.torrerio.services.dataflow.config.DataFlowServerSetting;
import com.torrerio.services.dataflow.config.DataFlowServiceSetting;

import java.util.List;

public interface DataFlowServiceServer {
    void setDataFlowServiceFactory(DataFlowServiceFactory serviceFactory);

    void start();

    /**
     * Unlike start, stop declares a checked Exception, so callers must handle failures during
     * shutdown.
     */
    void stop() throws Exception;

    ServiceInstance getService(String serviceName);

    DataFlowServerSetting getDataFlowServerSetting();

    boolean updateDataFlowServerSetting(DataFlowServerSetting serverSetting);

    String addService(String serviceInstanceName, String configFilePath);

    void stopService(String serviceName);

    void startService(String serviceName);

    boolean removeService(String serviceName);

    List<ServiceInstance> listServices();

    List<DataFlowServiceSetting> listerviceSettings();

    List<DataFlowInterfaceSetting> listInterfaces();

    List<InterfaceSetting> listInterfaceSettings();

    List<InstanceInfo> listInstanceInfos();

    boolean updateService(DataFlowServiceSetting dataFlowServiceSetting);
}
