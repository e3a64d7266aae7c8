/*
 * Keeps the running worker processes in line with a list of start parameters and restarts workers
 * that exit abnormally. update starts a restartable process for each new worker id, attaches a
 * restart listener and informs the started processer. It then stops workers missing from the list,
 * publishes the available ids, forgets the stopped ids and cached updaters, and releases their
 * ports. A failed restart removes the worker from the available set. update, handleExitedAbnormal
 * and destroy synchronise on the instance, so they never interleave.
 */
package com.torrerio.server.master;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.torrerio.server.api.WorkerExitedAbnormalProcesser;
import com.torrerio.server.api.WorkerRecoveredProcesser;
import com.torrerio.server.api.WorkerRecoveryFailedProcesser;
import com.torrerio.server.api.WorkerStartExceptionProcesser;
import com.torrerio.server.api.WorkerStartedProcesser;
import com.torrerio.server.api.WorkerStoppingProcesser;
import com.torrerio.server.api.WorkerUpdatedProcesser;
import com.torrerio.server.commontypes.WorkerId;
import com.torrerio.server.commontypes.WorkerStartParam;
import com.torrerio.server.impl.resource.Resource;
import com.torrerio.server.worker.WorkerProcess;
import com.torrerio.server.worker.WorkerProcessStarter;
import com.torrerio.services.util.Factory;
import com.torrerio.services.util.LogExceptionMethodInvokingHelper;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.MethodInvokingHelper;
import com.torrerio.services.util.ResourceManager;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.cal10n.LocLogger;

public class WorkerLifecycleManager {

	private static ResourceManager resourceManager = new ResourceManager(Resource.class);
	private static LocLogger logger = LogUtil.getLocLogger(WorkerLifecycleManager.class, resourceManager);

	private WorkerBeanFactory workerBeanFactory;
	private WorkerStartedProcesser startedProcesser;
	private LogExceptionMethodInvokingHelper<WorkerStartExceptionProcesser> startExceptionHelper;

	private WorkerMonitor workerMonitor;
	private WorkerProcessStarter processStarter;
	private Factory<WorkerProcess> workerProcessFactory;
	private WorkerExitedAbnormalProcesser exitedAbnormalProcesser;
	private WorkerRecoveredProcesser recoveredProcesser;
	/**
	 * Processes in start order; update removes entries whose worker id is missing from the latest
	 * parameters.
	 */
	private List<RestartableWorkerProcess> restartableProcesses = Lists.newArrayList();
	/**
	 * External-form ids already started. A false result from add is how update skips ids started
	 * earlier, including duplicates within one array.
	 */
	private Set<String> startedWorkerIds = Sets.newHashSet();
	/**
	 * Lookup used by handleExitedAbnormal to find the process to restart.
	 */
	private Map<WorkerId, RestartableWorkerProcess> processesById = Maps.newHashMap();
	/**
	 * Ids whose start succeeded and whose restart has not failed; the list given to the updated
	 * processer is built from this set.
	 */
	private Set<WorkerId> availableWorkerIds = Sets.newHashSet();
	/**
	 * Holds the MethodInvokingHelper.nullObject default until a setter replaces it.
	 */
	private WorkerStoppingProcesser stoppingProcesser = MethodInvokingHelper.nullObject(WorkerStoppingProcesser.class);
	private WorkerUpdatedProcesser updatedProcesser;
	private WorkerRecoveryFailedProcesser recoveryFailedProcesser = MethodInvokingHelper
			.nullObject(WorkerRecoveryFailedProcesser.class);

	private WorkerStartParamFactory startParamFactory;
	private CachedUpdaterFactory cachedUpdaterFactory;

	public void setCachedUpdaterFactory(CachedUpdaterFactory updaterFactory) {
		cachedUpdaterFactory = updaterFactory;
	}

	public void setWorkerStartParamFactory(WorkerStartParamFactory factory) {
		this.startParamFactory = factory;
	}

	public synchronized void setWorkerExitedAbnormalProcesser(WorkerExitedAbnormalProcesser processer) {
		this.exitedAbnormalProcesser = processer;
	}

	public synchronized void setWorkerRecoveredProcesser(WorkerRecoveredProcesser processer) {
		this.recoveredProcesser = processer;
	}

	/**
	 * Start failures are reported only through this helper, which is created here, so this setter
	 * must run before update meets a failing start.
	 */
	public synchronized void setWorkerStartExceptionProcesser(WorkerStartExceptionProcesser processer) {
		this.startExceptionHelper = new LogExceptionMethodInvokingHelper<WorkerStartExceptionProcesser>(
				WorkerStartExceptionProcesser.class, processer, logger);
	}

	public synchronized void setWorkerRecoveryFailedProcesser(WorkerRecoveryFailedProcesser processer) {
		this.recoveryFailedProcesser = processer;
	}

	public synchronized void setWorkerMonitor(WorkerMonitor workerMonitor) {
		this.workerMonitor = workerMonitor;
	}

	public synchronized void setWorkerProcessFactory(Factory<WorkerProcess> workerProcessFactory) {
		this.workerProcessFactory = workerProcessFactory;
	}

	public synchronized void setProcessStarter(WorkerProcessStarter starter) {
		this.processStarter = starter;
	}

	public synchronized void update(WorkerStartParam[] startParams) {
		Set<String> workerIdsOfParams = Sets.newHashSetWithExpectedSize(startParams.length);
		for (WorkerStartParam startParam : startParams) {
			// Built before the duplicate check and captured by the restart listener below.
			final WorkerId workerId = new WorkerId(startParam.workerId);
			workerIdsOfParams.add(startParam.workerId);
			// An id already started, in an earlier call or earlier in this array, is not started
			// again but still counts as wanted.
			if (!this.startedWorkerIds.add(startParam.workerId)) {
				continue;
			}
			final RestartableWorkerProcess process = new RestartableWorkerProcess().setStartParam(startParam)
					.setMonitor(this.workerMonitor).setProcessFactory(this.workerProcessFactory)
					.setStarter(this.processStarter);
			this.restartableProcesses.add(process);
			// Tracked before start, so if start throws the process stays listed and its id stays
			// in startedWorkerIds. Later calls keeping that id don't retry it; it is only stopped
			// once the id leaves the list.
			this.processesById.put(new WorkerId(startParam.workerId), process);

			try {
				process.start();
				// Added only after a successful start. On abnormal exit the listener detaches
				// itself while handleExitedAbnormal restarts the process, then reattaches.
				process.addListener(new AbstractProcessListener() {
					@Override
					public void processExitedAbnormal(String reason) {
						process.removeListener(this);
						WorkerLifecycleManager.this.handleExitedAbnormal(workerId, reason);
						process.addListener(this);
					}
				});
				// Marked available before the started processer runs; if that processer throws,
				// the worker stays available and the error goes to the start exception helper.
				this.availableWorkerIds.add(workerId);
				this.startedProcesser.processStarted(startParam);
			} catch (Exception e) {
				this.startExceptionHelper.warn("start worker " + startParam.toString()).process(startParam, e);
			}
		}

		List<WorkerId> stoppingWorkerIds = Lists.newLinkedList();
		Set<Integer> removedPorts = Sets.newHashSet();
		Iterator<RestartableWorkerProcess> iterator = this.restartableProcesses.iterator();
		while (iterator.hasNext()) {
			RestartableWorkerProcess process = iterator.next();
			// Every process whose id is absent from this call's parameters is removed and queued
			// for stopping.
			if (workerIdsOfParams.contains(process.getWorkerId())) {
				continue;
			}
			iterator.remove();
			stoppingWorkerIds.add(new WorkerId(process.getWorkerId()));
			try {
				// A failure reading the port is only logged at debug level; the worker is still
				// stopped.
				removedPorts.add(Integer.valueOf(process.getStartParam().port));
			} catch (Exception e) {
				logger.debug("Exception occur when collectting removed worker port .", e);
			}
		}

		// The stopping processer and the terminators run before the ids leave the available set.
		stopWorkers(Collections.unmodifiableList(stoppingWorkerIds));

		this.availableWorkerIds.removeAll(stoppingWorkerIds);
		// Published on every update, even when nothing started or stopped.
		this.updatedProcesser.processAvailableWorkerUpdated(Collections
				.unmodifiableList(Lists.newArrayList(this.availableWorkerIds)));
		Iterator<WorkerId> stoppingIterator = stoppingWorkerIds.iterator();
		while (stoppingIterator.hasNext()) {
			WorkerId stoppingWorkerId = stoppingIterator.next();
			// Forgetting the id lets a later update start that worker again.
			this.startedWorkerIds.remove(stoppingWorkerId.toExternalForm());
			cachedUpdaterFactory.remove(stoppingWorkerId);
		}

		// Ports are released last, after their workers were terminated.
		startParamFactory.releasePort(removedPorts);
	}

	/**
	 * Takes the manager's lock, so a restart waits for any update in progress.
	 */
	private synchronized void handleExitedAbnormal(WorkerId workerId, String reason) {
		RestartableWorkerProcess process = this.processesById.get(workerId);
		// Ids the manager never tracked are ignored.
		if (process == null) {
			return;
		}
		this.exitedAbnormalProcesser.processExitedAbnormal(workerId);
		logger.warn("worker " + workerId + " exit abnormal, begin to restart.");

		WorkerStartParam startParam = process.getStartParam();
		try {
			// Restarts the same RestartableWorkerProcess with its original start parameters;
			// success is reported without republishing the available set.
			process.start();
			this.recoveredProcesser.processRecovered(workerId);
		} catch (Exception e) {
			// On failure the worker leaves the available set, the new set is published, and the
			// recovery-failed processer gets the parameters and the error.
			availableWorkerIds.remove(workerId);
			this.updatedProcesser.processAvailableWorkerUpdated(Lists.newArrayList(this.availableWorkerIds));
			this.recoveryFailedProcesser.processRecoveryFailed(startParam, e);
		}
	}

	public synchronized void setWorkerStoppingProcesser(WorkerStoppingProcesser stoppingProcesser) {
		this.stoppingProcesser = stoppingProcesser;
	}

	public synchronized void setWorkerUpdatedProcesser(WorkerUpdatedProcesser updatedProcesser) {
		this.updatedProcesser = updatedProcesser;
	}

	private void stopWorkers(List<WorkerId> stoppingWorkerIds) {
		// An empty list skips the stopping processer entirely.
		if (stoppingWorkerIds.isEmpty()) {
			return;
		}
		this.stoppingProcesser.processStopping(stoppingWorkerIds);
		for (WorkerId stoppingWorkerId : stoppingWorkerIds) {
			this.workerBeanFactory.getWorkerTerminator(stoppingWorkerId.toExternalForm()).terminate();
		}
	}

	public synchronized void setWorkerBeanFactory(WorkerBeanFactory workerBeanFactory) {
		this.workerBeanFactory = workerBeanFactory;
	}

	public synchronized void setWorkerStartedProcesser(WorkerStartedProcesser startedProcesser) {
		this.startedProcesser = startedProcesser;
	}

	public synchronized void destroy() {
		// Terminates only workers currently available; workers whose start or restart failed are
		// not terminated here.
		for (WorkerId availableWorkerId : this.availableWorkerIds) {
			this.workerBeanFactory.getWorkerTerminator(availableWorkerId.toExternalForm()).terminate();
		}
	}
}
