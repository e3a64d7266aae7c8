/*
 * Keeps a status record for each service instance the container reports, fed by the container's
 * listener callbacks and read through getInstanceInfos. Records live in a concurrent map keyed by
 * instance name. After every change the map's values are copied into a new fixed-size list that
 * replaces infoList, so a caller holding an earlier list keeps that list while later callers get
 * the new one. Status starts as the instance's own state, or INITIALIZING when that is null, and
 * becomes OK or FAILED when initialization ends.
 */
package com.torrerio.server.impl;

import com.torrerio.server.api.ServiceInstance;
import com.torrerio.server.api.ServicesContainer;
import com.torrerio.server.config.InstanceInfo;
import com.torrerio.services.components.commontypes.AuthorizeSetting;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.ArrayUtils;

/**
 * 管理服务实例的状态
 */
class InstanceInfoManager implements ServicesContainer.Listener {
    /**
     * Keyed by ServiceInstance.getName(); a later add with the same name replaces the earlier
     * record.
     */
    private Map<String, InstanceInfo> infoByName = new ConcurrentHashMap<String, InstanceInfo>();
    /**
     * Volatile so a newly built list is seen by readers on other threads; its order follows the
     * map's iteration, not the order of adds.
     */
    private volatile List<InstanceInfo> infoList = Collections.emptyList();

    @Override
    public void onAddInstance(ServiceInstance si) {
        InstanceInfo instanceInfo = new InstanceInfo();
        instanceInfo.authorizeSetting = new AuthorizeSetting();
        if (si.isComponent()) {
            // Only one of componentName and componentSetName is filled, chosen by isComponent.
            instanceInfo.componentName = si.firstPartOfName();
        } else {
            instanceInfo.componentSetName = si.firstPartOfName();
        }
        instanceInfo.componentType = si.getComponentType();
        instanceInfo.enabled = si.isEnabled();
        instanceInfo.interfaceName = si.interfaceName();
        instanceInfo.interfaceType = si.interfaceType();
        instanceInfo.name = si.getName();
        ServiceInstance.State state = si.status();
        // A null state is shown as the name of ServicesContainer.State.INITIALIZING.
        instanceInfo.status = state == null ? ServicesContainer.State.INITIALIZING.name() : state.name();
        infoByName.put(instanceInfo.name, instanceInfo);
        Collection<InstanceInfo> values = infoByName.values();
        infoList = Arrays.asList(values.toArray(new InstanceInfo[values.size()]));
    }

    @Override
    public void onInstanceInited(ServiceInstance si) {
        this.updateStatus(si.getName(), ServicesContainer.State.OK.name());
    }

    @Override
    public void onInstanceInitedFailed(ServiceInstance si) {
        this.updateStatus(si.getName(), ServicesContainer.State.FAILED.name());
    }

    @Override
    public void onRemoveInstance(ServiceInstance si) {
        infoByName.remove(si.getName());
        Collection<InstanceInfo> values = infoByName.values();
        infoList = Arrays.asList(values.toArray(new InstanceInfo[values.size()]));
    }

    @Override
    public void onUpdateInstance(ServiceInstance oldInstance,
                                 ServiceInstance newInstance) {
        ServiceInstance si = newInstance;
        // Writes a fresh record under the new instance's name; a record under the old instance's
        // name stays unless both names match.
        this.onAddInstance(si);
    }

    @Override
    public void onInstanceDisabled(String... serviceNames) {
        this.setInstancesEnabled(false, serviceNames);
    }

    @Override
    public void onInstanceEnabled(String... serviceNames) {
        this.setInstancesEnabled(true, serviceNames);
    }

    void setInstancesEnabled(boolean enabled, String... serviceNames) {
        // Null or empty names return before the list is rebuilt.
        if (ArrayUtils.isEmpty(serviceNames)) {
            return;
        }

        for (String name : serviceNames) {
            InstanceInfo info = infoByName.get(name);
            // Names with no record are skipped.
            if (info != null) {
                info.enabled = enabled;
            }
        }
        Collection<InstanceInfo> values = infoByName.values();
        infoList = Arrays.asList(values.toArray(new InstanceInfo[values.size()]));
    }

    void updateStatus(String serviceName, String status) {
        // Expects serviceName to have a record already, as put by onAddInstance.
        infoByName.get(serviceName).status = status;
        Collection<InstanceInfo> values = infoByName.values();
        infoList = Arrays.asList(values.toArray(new InstanceInfo[values.size()]));
    }

    List<InstanceInfo> getInstanceInfos() {
        return infoList;
    }
}
