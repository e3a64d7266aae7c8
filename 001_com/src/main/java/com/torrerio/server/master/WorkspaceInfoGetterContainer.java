/*
 * Maps each live worker id to a workspace info getter, fetched from the bean factory under the
 * id's external form, and finds which getter holds a workspace given by name or by number. Started
 * and recovered events add or replace one entry, an abnormal exit removes one, and an update of
 * available workers swaps in a new map holding exactly the listed workers. Every read and write
 * holds the same lock, so a lookup never runs in the middle of a change. The bean factory must be
 * set before any event arrives.
 */
package com.torrerio.server.master;

import com.google.common.collect.Maps;
import com.torrerio.server.api.WorkerExitedAbnormalProcesser;
import com.torrerio.server.api.WorkerRecoveredProcesser;
import com.torrerio.server.api.WorkerStartedProcesser;
import com.torrerio.server.api.WorkerUpdatedProcesser;
import com.torrerio.server.api.WorkspaceInfoGetter;
import com.torrerio.server.commontypes.WorkerId;
import com.torrerio.server.commontypes.WorkerStartParam;

import java.util.List;
import java.util.Map;

public class WorkspaceInfoGetterContainer
		implements
			WorkerExitedAbnormalProcesser,
			WorkerRecoveredProcesser,
			WorkerStartedProcesser,
			WorkerUpdatedProcesser {

	private Map<WorkerId, WorkspaceInfoGetter> workspaceInfoGetters = Maps.newConcurrentMap();
	private WorkerBeanFactory beanFactory;
	public WorkspaceInfoGetterContainer(){}
	private Object lock =new Object();
	
	public void setWorkerBeanFactory(WorkerBeanFactory beanFactory){
		this.beanFactory = beanFactory;
	}
	
	/**
	 * Returns the first getter that reports the named workspace, or null if none does. If several
	 * getters claim it, which one is returned depends on the map's iteration order.
	 */
	public WorkspaceInfoGetter get(String name) {
		WorkspaceInfoGetter getter = null;
		synchronized (lock) {
			for (WorkspaceInfoGetter _getter : workspaceInfoGetters.values()) {
				if (_getter.hasWorkspace(name)) {
					getter = _getter;
					break;
				}
			}
			return getter;

		}
	}
	
	/**
	 * Same search as the name lookup, using a number instead.
	 */
	public WorkspaceInfoGetter get(int v) {
		WorkspaceInfoGetter getter = null;
		synchronized (lock) {
			for (WorkspaceInfoGetter _getter : workspaceInfoGetters.values()) {
				if (_getter.hasWorkspace(v)) {
					getter = _getter;
					break;
				}
			}
			return getter;

		}
	}

	/**
	 * A second registration for the same id replaces the earlier getter.
	 */
	private void registerGetter(WorkerId workerId){
		synchronized (lock) {
			workerId = workerId.clone();
			workspaceInfoGetters.put(workerId, beanFactory.getWorkspaceInfoGetter(workerId.toExternalForm()));
		}
	}
	
	@Override
	public void processStarted(WorkerStartParam param) {
		registerGetter(new WorkerId(param.workerId));
	}
	
	@Override
	public void processRecovered(WorkerId workerId) {
		registerGetter(workerId);
	}
	
	@Override
	public void processExitedAbnormal(WorkerId workerId) {
		synchronized (lock) {
			workspaceInfoGetters.remove(workerId.clone());
		}
	}
	
	@Override
	public void processAvailableWorkerUpdated(List<WorkerId> availableWorkerIds) {
		synchronized (lock) {
			// The map is built separately and then assigned, so workers missing from the list lose
			// their getters.
			Map<WorkerId,WorkspaceInfoGetter> _newworkspaceInfoGetters = Maps.newConcurrentMap();
			for(WorkerId workerId:availableWorkerIds){
				workerId = workerId.clone();
				_newworkspaceInfoGetters.put(workerId, beanFactory.getWorkspaceInfoGetter(workerId.toExternalForm()));
			}
			this.workspaceInfoGetters = _newworkspaceInfoGetters;
		}
	}
}
