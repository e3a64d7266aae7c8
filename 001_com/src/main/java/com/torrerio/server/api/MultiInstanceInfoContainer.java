package com.torrerio.server.api;

import com.torrerio.server.commontypes.InstanceName;

import java.util.Set;

/**
 * The services (by the component part of their instance names) that run in several instances.
 */
public interface MultiInstanceInfoContainer {
    void setMultiInstanceNames(Set<InstanceName> instances);

    /**
     * name is the component part of an instance name, not the whole name.
     */
    boolean supportMultiInstance(String name);
}
