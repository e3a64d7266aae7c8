/*
 * Adapts an in-process TileWorker to the TileWorkerClient interface, so callers drive a local
 * worker through the same calls they would use for any worker client. Deploy and add-task calls
 * pass the worker a copy of their argument and run through executeOnWorker, which turns any
 * exception into ConnectTileWorkerException. State, id and task queries read the stored worker
 * info or ask the worker directly. setTileWorker and setConnectionInfo must be called first,
 * because getState, getId and the delegating methods dereference those fields.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.TileWorker;
import com.torrerio.services.components.TileWorkerClient;
import com.torrerio.services.components.commontypes.CompConnInfo;
import com.torrerio.services.components.commontypes.ConnectionState;
import com.torrerio.services.components.commontypes.JobBuildConfig;
import com.torrerio.services.components.commontypes.JobDeployingInfo;
import com.torrerio.services.components.commontypes.TileTask;
import com.torrerio.services.components.commontypes.TileTaskState;
import com.torrerio.services.components.commontypes.TileWorkerInfo;
import com.torrerio.services.components.commontypes.TileWorkerState;

import java.util.concurrent.Callable;

public class LocalTileWorkerClient implements TileWorkerClient {
	private TileWorker tileWorker;
	private TileWorkerInfo workerInfo;

	public TileWorker getTileWorker() {
		return tileWorker;
	}

	public void setTileWorker(TileWorker tileWorker) {
		this.tileWorker = tileWorker;
	}

	public TileWorkerState getState() {
		TileWorkerState state = new TileWorkerState(this.workerInfo);
		// The connection state is set to CONNECTED unconditionally; only the executing job states
		// come from the worker.
		state.connectionState = ConnectionState.CONNECTED;
		state.jobExecutingStates = tileWorker.whatAreYouDoing();
		return state;
	}

	public void addListener(WorkerConnectionStateListener listener) {
	}

	public void deployJob(final JobBuildConfig jobConfig) throws ConnectTileWorkerException {
		Callable<Void> task = new Callable<Void>() {
			public Void call() throws Exception {
				// the worker gets its own copy, marked as local
				JobBuildConfig newJobConfig = new JobBuildConfig(jobConfig);
				newJobConfig.local = true;
				tileWorker.deployJob(newJobConfig);
				return null;
			}
		};
		executeOnWorker(task);
	}

	public CompConnInfo deployData(JobBuildConfig jobConfig, JobDeployingInfo info) {
		return null;
	}

	/**
	 * Runs the task synchronously on the calling thread, so the deploy or add finishes before the
	 * caller's method returns. Any checked or runtime exception from the worker is rethrown
	 * wrapped in ConnectTileWorkerException.
	 */
	private <T> T executeOnWorker(Callable<T> task) throws ConnectTileWorkerException {
		try {
			return task.call();
		} catch (Exception e) {
			throw new ConnectTileWorkerException(e);
		}
	}

	public void addTask(final TileTask task) throws ConnectTileWorkerException {
		Callable<Void> callable = new Callable<Void>() {
			public Void call() throws Exception {
				// The worker is given a copy built with the TileTask copy constructor instead of
				// the caller's instance.
				TileTask localTask = new TileTask(task);
				tileWorker.addTask(localTask);
				return null;
			}
		};
		executeOnWorker(callable);
	}

	public TileWorkerInfo getInfo() {
		// A new TileWorkerInfo is returned on each call. setConnectionInfo also stores a copy, so
		// the caller's object and the stored info are separate instances.
		return new TileWorkerInfo(this.workerInfo);
	}

	public String getId() {
		return this.workerInfo.id;
	}

	public TileTaskState getTaskState(String taskId) {
		return this.tileWorker.getTaskState(taskId);
	}

	public void quit() {
	}

	public void removeListener(WorkerConnectionStateListener listener) {
	}

	public void setConnectionInfo(TileWorkerInfo worker) {
		this.workerInfo = new TileWorkerInfo(worker);
	}

	public boolean notifyJobCompleted(String guid) {
		return this.tileWorker.notifyJobCompleted(guid);
	}

	@Override
	public boolean notifyJobTaskComplete(String jobId, String taskId) {
		return false;
	}
}
