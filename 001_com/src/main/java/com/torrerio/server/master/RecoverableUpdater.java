/*
 * Wraps a worker's InstancesSettingUpdater so that each update records the last setting, updates
 * are silently dropped while the worker is flagged as exited abnormally, and recover can replay
 * that setting. update and recover share one lock. exitAbnormal only writes a volatile flag, so it
 * takes effect without waiting for an update in progress.
 */
package com.torrerio.server.master;

import com.torrerio.server.api.InstancesSettingUpdater;
import com.torrerio.server.commontypes.InstancesSetting;
import com.torrerio.services.util.MethodInvokingHelper;

/**
 * 做恢复工作用,供{@link RecoveryController}使用.
 *
 */
public class RecoverableUpdater implements InstancesSettingUpdater {

    private InstancesSettingUpdater updater;
    private InstancesSettingUpdater fallbackUpdater;
    private InstancesSetting lastSetting;
    private Object lock = new Object();
    private volatile boolean exitingAbnormal = false;

    /*
     * (non-Javadoc)
     *
     * @see com.torrerio.server.api.InstancesSettingUpdater#update(com.torrerio
     * .server.commontypes.InstancesSetting)
     */
    @Override
    public void update(InstancesSetting instances) {
        synchronized (lock) {
            //worker已异常退出时直接返回,不抛异常
            if (exitingAbnormal) {
                return;
            }
            // Recorded before the delegate runs, so a setting whose update failed is still the one
            // recover replays.
            lastSetting = instances.clone();
            try {
                updater.update(instances);
            }catch (RuntimeException e) {
                //更新过程中worker异常退出时,忽略这个异常
                if (!exitingAbnormal) {
                    // The exception is passed on unless the worker was flagged as exited
                    // abnormally while the update ran.
                    throw e;
                }
            }
        }
    }

    public void setUpdater(InstancesSettingUpdater updater) {
        this.updater = updater;
        //只有recover的时候要调用的方法直接不抛出异常
        fallbackUpdater = MethodInvokingHelper.ignoreException(updater, InstancesSettingUpdater.class);
    }

    public void recover() {
        synchronized (lock) {
            // Cleared first, so updates that take the lock after recover go through again.
            exitingAbnormal = false;
            //尚未更新过时没有lastSetting
            if (lastSetting!=null) {
                // Replays through fallbackUpdater, which setUpdater derived from the current
                // updater.
                fallbackUpdater.update(lastSetting);
            }
        }
    }

    public void exitAbnormal() {
        exitingAbnormal  = true;
    }
}
