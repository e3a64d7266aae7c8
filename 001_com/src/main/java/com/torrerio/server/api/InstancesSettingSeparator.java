package com.torrerio.server.api;

import com.torrerio.server.commontypes.InstancesSetting;
import com.torrerio.server.commontypes.InstancesSettingAssignResult;
import com.torrerio.server.commontypes.WorkerId;

/**
 * 
 * {@link InstancesSetting} 的重分配接口
 */
public interface InstancesSettingSeparator  {
	
    /**
     * 对传入的 instancesSetting 进行重新分配
     * @param instancesSetting
     */
    public abstract InstancesSettingAssignResult separate(InstancesSetting instancesSetting, WorkerId... workerIds);

    /**
     * 
     * @return 进行重分配InstancesSetting
     */
    public abstract InstancesSettingAssignResult reassign(WorkerId... workerIds);
}
