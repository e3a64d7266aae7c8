/*
 * Wraps one worker's settings updater and keeps a copy of the last setting passed to update.
 * reUpdate fetches a fresh updater for the same worker from the WorkerBeanFactory and replays that
 * copy. Listener and status-manager calls go to whichever updater is current. Those registered
 * before a reUpdate stay on the replaced updater.
 */
package com.torrerio.server.master;

import com.google.common.base.Preconditions;
import com.torrerio.server.api.ServiceStatusManager;
import com.torrerio.server.api.WorkerInstanceSettingUpdater;
import com.torrerio.server.api.WorkerServicesCollection;
import com.torrerio.server.commontypes.InstancesSetting;
import com.torrerio.server.commontypes.WorkerId;

/**
 * 代理，可以强制重新更新。
 *
 */
class CacheSettingUpdaterProxy implements WorkerInstanceSettingReupdatableUpdater {

	WorkerInstanceSettingUpdater updater;
	InstancesSetting lastSetting;
	WorkerId workerId;
	WorkerBeanFactory beanFactory;

	public CacheSettingUpdaterProxy(WorkerId workerId, WorkerInstanceSettingUpdater updater,WorkerBeanFactory beanFactory){
		Preconditions.checkArgument(workerId != null);
		Preconditions.checkArgument(updater != null);
		Preconditions.checkArgument(beanFactory != null);
		this.updater = updater;
		this.workerId = workerId;
		this.beanFactory = beanFactory;

	}

	@Override
    public void update(InstancesSetting setting) {
		// A clone is stored rather than the caller's object, so the replay uses the setting as it
		// was at this call.
		lastSetting =  setting.clone();
		updater.update(setting);
	}

	@Override
	public void reUpdate() {
		// Calling reUpdate before any update replays a null setting.
		updater = this.beanFactory.getInstancesSettingUpdater(this.workerId);
		updater.update(lastSetting);
	}

	@Override
	public void addStatusListener(WorkerServicesCollection workerServicesCollection) {
		updater.addStatusListener(workerServicesCollection);

	}

	@Override
	public void removeStatusListener(WorkerServicesCollection workerServicesCollection) {
		updater.removeStatusListener(workerServicesCollection);
	}

	@Override
	public void setServiceStatusManager(ServiceStatusManager serviceStatusManager) {
		updater.setServiceStatusManager(serviceStatusManager);
	}
}
