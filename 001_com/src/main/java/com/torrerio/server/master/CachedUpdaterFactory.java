/*
 * Memoizes one settings updater per WorkerId from a delegate factory. remove drops an entry so
 * that the next get asks the delegate again.
 */
package com.torrerio.server.master;

import com.google.common.collect.Maps;
import com.torrerio.server.api.InstancesSettingUpdater;
import com.torrerio.server.api.WorkerInstanceSettingUpdaterFactory;
import com.torrerio.server.commontypes.WorkerId;

import java.util.Map;

public class CachedUpdaterFactory implements WorkerInstanceSettingUpdaterFactory {

    private WorkerInstanceSettingUpdaterFactory delegate;

    /**
     * A plain HashMap; every read and write of it happens inside synchronized(lock).
     */
    private Map<WorkerId, InstancesSettingUpdater> updaters = Maps.newHashMap();

    private Object lock = new Object();

    @Override
    public InstancesSettingUpdater get(WorkerId workerId) {
        synchronized (lock) {
            // The check uses containsKey, so a null returned by the delegate is cached as well and
            // served on later calls. The delegate must be set before the first get.
            if (!updaters.containsKey(workerId)) {
                updaters.put(workerId, delegate.get(workerId));
            }
            return updaters.get(workerId);
        }
    }

    public void setWorkerInstanceSettingUpdaterFactory(WorkerInstanceSettingUpdaterFactory delegate) {
        this.delegate = delegate;
    }

    /**
     * Removes the cached updater for the given worker.
     */
    public void remove(WorkerId removeId) {
        synchronized (lock) {
            updaters.remove(removeId);
        }
    }

}
