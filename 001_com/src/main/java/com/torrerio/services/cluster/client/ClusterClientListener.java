/*
 * Declares a single callback that takes a hid string and the previous ServiceInfo list.
 */
package com.torrerio.services.cluster.client;

import com.torrerio.services.components.commontypes.ServiceInfo;

import java.util.List;

public interface ClusterClientListener
{
    void availableServicesChanged(String hid,List<ServiceInfo> previous);
}
