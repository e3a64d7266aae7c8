/*
 * Reacts to each change in the set of available workers. It builds a new map from every listed
 * worker id to the instance-setting updater the factory returns for that id, then passes the whole
 * map to the split-setting updater, replacing what that updater held before. Both setters must run
 * before the first change arrives.
 */
package com.torrerio.server.master;

import com.google.common.collect.Maps;
import com.torrerio.server.api.WorkerInstanceSettingUpdaterFactory;
import com.torrerio.server.api.WorkerUpdatedProcesser;
import com.torrerio.server.commontypes.WorkerId;

import java.util.List;
import java.util.Map;

public class WorkerUpdatersManager implements WorkerUpdatedProcesser {
	private WorkerInstanceSettingUpdaterFactory instanceSettingUpdaterFactory;
	private SplitSettingByWorkerUpdater splitSettingUpdater;
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public void processAvailableWorkerUpdated(List<WorkerId> availableWorkerIds) {
		Map updaterMap = Maps.newHashMap();
		// If an id is listed twice, the map keeps the updater from its last occurrence.
		for(WorkerId id:availableWorkerIds){
			updaterMap.put(id, instanceSettingUpdaterFactory.get(id));
		}
		splitSettingUpdater.setWorkerUpdaters(updaterMap);
	}

	public void setWorkerInstanceSettingUpdaterFactory(WorkerInstanceSettingUpdaterFactory factory){
		this.instanceSettingUpdaterFactory = factory;
	}
	
	public void setSplitSettingByWorkerUpdater(SplitSettingByWorkerUpdater updater){
		this.splitSettingUpdater = updater;
	}
}
