package com.torrerio.services.dataflow.config;

import com.google.common.collect.Sets;

import java.io.Serializable;
import java.util.Set;

/**
 * The data-flow configuration that iserver-dataflow.xml holds: the classes the server builds its
 * parts from, the WebSocket server's port and SSL settings, the data-flow interfaces and the
 * services published on them.
 */
public class DataFlowSetting implements Serializable {
    private static final long serialVersionUID = 4725813396842531187L;

    public DataFlowServerMetaInfo dataFlowServerMetaInfo;

    public DataFlowServerSetting serverSetting;

    /**
     * Held as sets, so adding an entry equal to one already present changes nothing; equality is
     * whatever the setting classes define.
     */
    public Set<DataFlowInterfaceSetting> interfaceSettings = Sets.newHashSet();

    public Set<DataFlowServiceSetting> serviceSettings = Sets.newHashSet();
}
