/*
 * Splits a whole instances setting across the known workers and pushes each worker its share.
 * update keeps a clone and asks the separator to partition it over the current worker ids.
 * setWorkerUpdaters replaces the worker set and asks the separator to reassign. Either way, for
 * each affected worker the instances are first marked as deploying in the status manager, then
 * sent to that worker's updater. One lock serialises both paths, so the ids and updater map never
 * change during a dispatch.
 */
package com.torrerio.server.master;

import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.torrerio.server.api.InstancesSettingSeparator;
import com.torrerio.server.api.InstancesSettingUpdater;
import com.torrerio.server.api.ServiceStatusManager;
import com.torrerio.server.commontypes.InstancesSetting;
import com.torrerio.server.commontypes.InstancesSettingAssignResult;
import com.torrerio.server.commontypes.WorkerId;
import com.torrerio.server.commontypes.WorkerServiceAssignInfo;

import java.util.Map;

public class SplitSettingByWorkerUpdater implements InstancesSettingUpdater {
	private InstancesSettingSeparator separator;
	/**
	 * Starts empty, so an update before any workers are set partitions over zero workers.
	 */
	private WorkerId[] workerIds = new WorkerId[0];
	private Map<WorkerId, InstancesSettingUpdater> workerUpdaters = Maps.newConcurrentMap();
	private ServiceStatusManager serviceStatusManager;

	private Object lock = new Object();
	private InstancesSetting currentSetting;

	@Override
	public void update(InstancesSetting instancesSetting) {
		synchronized (lock) {
			// The held setting is a clone rather than the caller's object.
			this.currentSetting = instancesSetting.clone();
			separateSetting();
		}
	}

	private void separateSetting() {
		InstancesSettingAssignResult assignResults = separator.separate(this.currentSetting, workerIds);
		dispatchAssignResult(assignResults);
	}

	public void setServiceStatusManager(ServiceStatusManager serviceStatusManager) {
		this.serviceStatusManager = serviceStatusManager;
	}

	public void setWorkerUpdaters(Map<WorkerId, InstancesSettingUpdater> settings) {
		synchronized (lock) {
			this.workerUpdaters.clear();
			this.workerUpdaters.putAll(settings);
			// Ids come from the new map's keys, so the separator sees exactly the workers that
			// have an updater.
			this.workerIds = Iterables.toArray(settings.keySet(), WorkerId.class);

			InstancesSettingAssignResult assignResults = this.separator.reassign(this.workerIds);
			dispatchAssignResult(assignResults);
		}
	}

	private void dispatchAssignResult(InstancesSettingAssignResult assignResult) {
		// The outs list is dispatched before the ins list; each entry gets the same two steps,
		// status first and then the push.
		for (WorkerServiceAssignInfo workerService : assignResult.outs) {
			this.serviceStatusManager.setDeployingToWorker(workerService.afterReassign.instanceNames,
					workerService.workerId, workerService.afterReassign.sequence);
			// A worker id with no entry in the updater map makes get return null, and this call
			// then throws.
			this.workerUpdaters.get(workerService.workerId).update(workerService.afterReassign);
		}
		for (WorkerServiceAssignInfo workerService : assignResult.ins) {
			this.serviceStatusManager.setDeployingToWorker(workerService.afterReassign.instanceNames,
					workerService.workerId, workerService.afterReassign.sequence);
			this.workerUpdaters.get(workerService.workerId).update(workerService.afterReassign);
		}
	}

	public void setInstancesSettingSeparator(InstancesSettingSeparator separator) {
		this.separator = separator;
	}
}
