package com.torrerio.services.dataflow.config;

import com.google.common.collect.Sets;

import java.util.Set;

/**
 * The content of the data flow settings file (iserver-dataflow.xml): the data flow services and
 * interfaces, the data flow server and the classes that make them.
 */
public class DataFlowSetting {
    public Set<DataFlowServiceSetting> serviceSettings = Sets.newHashSet();
    public Set<DataFlowInterfaceSetting> interfaceSettings = Sets.newHashSet();
    public DataFlowServerSetting serverSetting = new DataFlowServerSetting();
    public DataFlowServerMetaInfo dataFlowServerMetaInfo;
}
