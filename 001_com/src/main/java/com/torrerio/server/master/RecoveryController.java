/*
 * Keeps one RecoverableUpdater for each worker. get creates it around the updater from the
 * injected factory and stores it by WorkerId, an abnormal exit flags it, and recovery swaps in a
 * new underlying updater from the factory and replays the last setting. get must have been called
 * for a worker before either notification arrives for that worker.
 */
package com.torrerio.server.master;

import com.google.common.collect.Maps;
import com.torrerio.server.api.InstancesSettingUpdater;
import com.torrerio.server.api.WorkerExitedAbnormalProcesser;
import com.torrerio.server.api.WorkerInstanceSettingUpdaterFactory;
import com.torrerio.server.api.WorkerRecoveredProcesser;
import com.torrerio.server.commontypes.WorkerId;

import java.util.Map;

/**
 * Worker异常退出时停止向其更新实例设置，Worker恢复后重新应用最近一次的实例设置。
 *
 */
public class RecoveryController implements WorkerExitedAbnormalProcesser, WorkerInstanceSettingUpdaterFactory, WorkerRecoveredProcesser {

    private WorkerInstanceSettingUpdaterFactory updaterFactory;
    private Map<WorkerId, RecoverableUpdater> updaters = Maps.newConcurrentMap();

    /**
     * @param updaterFactory the updaterFactory to set
     */
    public void setUpdaterFactory(WorkerInstanceSettingUpdaterFactory updaterFactory) {
        this.updaterFactory = updaterFactory;
    }

    @Override
    public InstancesSettingUpdater get(WorkerId workerId) {
        RecoverableUpdater updater = new RecoverableUpdater();
        updater.setUpdater(updaterFactory.get(workerId));
        // Each get replaces any earlier wrapper for the same worker, so later notifications reach
        // only the most recent one.
        updaters.put(workerId, updater);
        return updater;
    }

    @Override
    public void processExitedAbnormal(WorkerId workerId) {
        updaters.get(workerId).exitAbnormal();
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.torrerio.server.api.WorkerRecoveredProcesser#processRecovered(com
     * .supermap.server.commontypes.WorkerId)
     */
    @Override
    public void processRecovered(WorkerId workerId) {
        RecoverableUpdater updater = updaters.get(workerId);
        // The delegate is replaced before recover runs, so the replay goes to an updater obtained
        // after the worker came back.
        updater.setUpdater(updaterFactory.get(workerId));
        updater.recover();
    }

}
