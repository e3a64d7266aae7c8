package com.torrerio.server.api;

import com.torrerio.server.commontypes.InstancesSetting;

/**
 * 
 * 
 * iServer 通过该接口获取 {@link InstancesSetting} 对象
 */
public interface InstancesSettingProvider {

    /**
     * The returned InstancesSetting is the one iServer uses for the instances.
     */
    public InstancesSetting getInstancesSetting();
}
