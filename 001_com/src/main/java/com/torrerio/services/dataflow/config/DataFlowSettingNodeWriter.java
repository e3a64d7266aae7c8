package com.torrerio.services.dataflow.config;

/**
 * Writes each change of the data flow settings to the settings file.
 */
public interface DataFlowSettingNodeWriter {
    boolean addService(DataFlowServiceSetting serviceSetting);

    void removeService(String serviceName);

    boolean addInterface(DataFlowInterfaceSetting interfaceSetting);

    void removeInterface(String interfaceName);

    boolean updateDataFlowServerSetting(DataFlowServerSetting serverSetting);
}
