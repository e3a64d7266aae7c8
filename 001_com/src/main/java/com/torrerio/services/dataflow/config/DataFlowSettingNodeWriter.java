package com.torrerio.services.dataflow.config;

/**
 * Mirrors each change of the data-flow configuration into its config file.
 */
public interface DataFlowSettingNodeWriter {
    /**
     * Each method returns true only when the change was made and the whole configuration was
     * written back to the file.
     */
    boolean addService(DataFlowServiceSetting serviceSetting);

    boolean removeService(String serviceName);

    boolean addInterface(DataFlowInterfaceSetting interfaceSetting);

    boolean removeInterface(String interfaceName);

    boolean updateDataFlowServerSetting(DataFlowServerSetting serverSetting);
}
