/*
 * Resolves each worker's settings updater straight from the WorkerBeanFactory on every call, with
 * no caching. The bean factory must be set through the setter before get is called. Its interface
 * matches the delegate that CachedUpdaterFactory memoizes.
 */
package com.torrerio.server.master;

import com.torrerio.server.api.InstancesSettingUpdater;
import com.torrerio.server.api.WorkerInstanceSettingUpdaterFactory;
import com.torrerio.server.commontypes.WorkerId;

public class DefaultWorkerInstanceSettingUpdaterFactory implements WorkerInstanceSettingUpdaterFactory{

    private WorkerBeanFactory beanFactory;
    
    @Override
    public InstancesSettingUpdater get(WorkerId workerId) {        
        return beanFactory.getInstancesSettingUpdater(workerId);
    }

    public void setWorkerBeanFactory(WorkerBeanFactory beanFactory) {
        this.beanFactory = beanFactory;
        
    }
}
