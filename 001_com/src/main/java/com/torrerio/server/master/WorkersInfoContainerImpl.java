/*
 * Tracks the master's view of workers and service instances in two concurrent maps: worker info
 * keyed by worker id, and service status keyed by instance name. setWorkerStartParams followed by
 * prepare fills the worker map; the start, start-failure and recovery callbacks then look up
 * entries there to set worker status. Setting updates go through an inner diff updater that adds
 * instance statuses or marks them updating or removing. Sequence-checked callbacks record
 * distribution, exceptions and final removal. getWorkers joins the two maps by worker id, and
 * invoke lets this object act as a proxy handler that returns the distributed instance names.
 */
package com.torrerio.server.master;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.torrerio.server.api.BeanLifecycleListener;
import com.torrerio.server.api.InstancesSettingUpdater;
import com.torrerio.server.api.SequenceValidator;
import com.torrerio.server.api.ServiceStatusManager;
import com.torrerio.server.api.WorkerExitedAbnormalProcesser;
import com.torrerio.server.api.WorkerRecoveredProcesser;
import com.torrerio.server.api.WorkerStartExceptionProcesser;
import com.torrerio.server.api.WorkerStartedProcesser;
import com.torrerio.server.api.WorkersInfoContainer;
import com.torrerio.server.commontypes.CheckedWorkerStartParam;
import com.torrerio.server.commontypes.InstanceName;
import com.torrerio.server.commontypes.InstanceNameCollection;
import com.torrerio.server.commontypes.InstancesSetting;
import com.torrerio.server.commontypes.InstancesSettingDifference;
import com.torrerio.server.commontypes.Sequence;
import com.torrerio.server.commontypes.ServiceStatus;
import com.torrerio.server.commontypes.ServiceStatus.Lifecycle;
import com.torrerio.server.commontypes.WorkerId;
import com.torrerio.server.commontypes.WorkerInfo;
import com.torrerio.server.commontypes.WorkerStartParam;
import com.torrerio.server.commontypes.WorkerStatus;
import com.torrerio.server.commontypes.WorkerStatus.Status;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class WorkersInfoContainerImpl implements InstancesSettingUpdater,ServiceStatusManager, WorkerExitedAbnormalProcesser,
		WorkerRecoveredProcesser, WorkerStartExceptionProcesser,
		WorkerStartedProcesser, WorkersInfoContainer,InvocationHandler {

	private ConcurrentMap<WorkerId, WorkerInfo> workerInfos = Maps.newConcurrentMap();
	
	private CheckedWorkerStartParam[] checkedStartParams;
	
	@Override
	public void setWorkerStartParams(CheckedWorkerStartParam[] params) {
		// prepare iterates this array, so it must be set before prepare runs.
		this.checkedStartParams = ArrayUtils.clone(params);
	}

	@Override
	public void processExitedAbnormal(WorkerId workerId) {
		// Every instance whose status names this worker is marked CRASHED; the worker's own entry
		// is left as it was.
		for (Iterator<ServiceStatus> itr = statusByInstance.values().iterator(); itr
				.hasNext();) {
			ServiceStatus status = itr.next();
			if (workerId.equals(status.workerId)) {
				status.setLifecycle(ServiceStatus.Lifecycle.CRASHED);
			}
		}
	}
	
	/**
	 * Brings the worker map in line with the checked parameters. Ids not yet present are added,
	 * ids already present keep their existing info and status, and ids no longer listed are
	 * dropped. With entries A and B and parameters for B and C, C is added, B is kept and A is
	 * removed.
	 */
	public void prepare(){
		Set<WorkerId> workerIds = Sets.newHashSet();
		for(CheckedWorkerStartParam p:checkedStartParams){
			WorkerInfo info = null; 
			WorkerId id = new WorkerId(p.workerId);
			workerIds.add(id);
			if (!workerInfos.containsKey(id)) {
				if (p.isValidate) {
					// The validator has already ensured that this port parses as a positive
					// integer.
					info = new WorkerInfo(p.workerId,p.localIp,
							Integer.parseInt(p.port),
							withScheme(buildUrl(p, p.localIp)));
				}else {
					// An invalid parameter still gets an entry, marked ILLEGAL_CONFIG. It
					// therefore appears when all workers are listed, but never among the OK ones.
					info = new WorkerInfo();
					info.setId(p.workerId);
					info.getWorkerStatus().setStatus(Status.ILLEGAL_CONFIG);
				}
				info.param = new WorkerStartParam(p);
				workerInfos.put(id, info);
			}
		}
		Set<WorkerId> removeIds = Sets.newHashSet(workerInfos.keySet());
		removeIds.removeAll(workerIds);
		for(WorkerId id:removeIds){
			workerInfos.remove(id);
		}
	}
	
	/**
	 * Accepts only a non-null info whose status is present and equal to OK.
	 */
	private final static Predicate<WorkerInfo> okWorkerPredicate = new Predicate<WorkerInfo>() {

		@Override
		public boolean apply(WorkerInfo info) {
			if (info != null) {
				return info.getWorkerStatus() != null
						&& WorkerStatus.Status.OK.equals(info.getWorkerStatus()
								.getStatus());
			}
			return false;
		}
	};

	@Override
	public List<WorkerInfo> getWorkers() {
		return getWorkers(okWorkerPredicate);
	}

	@Override
	public List<WorkerInfo> getWorkers(Predicate<WorkerInfo> predicate) {
		// A null predicate lists every worker. The returned list is an unmodifiable snapshot, but
		// its WorkerInfo objects are the stored ones, and attachServiceStatuses overwrites their
		// serviceStatuses field.
		if (predicate != null) {
			return attachServiceStatuses(Collections
					.unmodifiableList(Lists.newLinkedList(Iterables.filter(workerInfos.values(),
							predicate))));
		}else{
			return attachServiceStatuses(Collections
					.unmodifiableList(Lists.newLinkedList(workerInfos.values())));
		}
	}

	/**
	 * Groups instance statuses by worker id, skipping statuses not yet tied to a worker. Each info
	 * then receives its group, or a new empty list, so serviceStatuses is never null afterwards.
	 */
	private List<WorkerInfo> attachServiceStatuses(List<WorkerInfo> infos) {
		Map<WorkerId, List<ServiceStatus>> map = Maps.newHashMap();
		for (ServiceStatus status : statusByInstance.values()) {
			if (status.workerId == null)
				continue;
			List<ServiceStatus> list = map.get(status.workerId);
			if (list == null) {
				list = Lists.newLinkedList();
				map.put(status.workerId, list);
			}
			list.add(status);
		}
		for (WorkerInfo info : infos) {
			List<ServiceStatus> serviceStatuses = map.get(new WorkerId(info.getId()));
			if (!CollectionUtils.isEmpty(serviceStatuses)) {
				info.serviceStatuses = serviceStatuses;
			}else{
				info.serviceStatuses = Lists.newLinkedList();
			}
		}
		return infos;
	}

	public static final String urlSeprater = "/";

	private String withScheme(String urlWithoutScheme) {
		if (StringUtils.startsWith(urlWithoutScheme, "http")) {
			return urlWithoutScheme;
		} else {
			StringBuilder sb = new StringBuilder(scheme());
			sb.append("://").append(urlWithoutScheme);
			return sb.toString();
		}
	}

	private String scheme() {
		return "http";
	}

	private String buildUrl(WorkerStartParam startParam, String hostName) {
		StringBuilder builder = new StringBuilder();
		builder.append("http");
		builder.append("://");
		builder.append(hostName).append(':').append(startParam.port)
				.append(startParam.contextPath).append(startParam.baseUri);
		return builder.toString();
	}

	@Override
	public void created(InstanceNameCollection names, Sequence sequence) {
		// do nothing
	}

	@Override
	public void removed(InstanceNameCollection names, WorkerId workerId,
			Sequence sequence) {
		if (names.isEmpty()) {
			return;
		}
		// A name is dropped only if a settings update had already marked it REMOVEING; any other
		// status stays.
		for (InstanceName name : names) {
			removeIfRemoving(workerId, name);
		}
	}

	@Override
	public void removing(InstanceNameCollection names, Sequence sequence) {
		// do nothing
	}

	/**
	 * Calls apply with the index of every true entry, so [true, false, true] runs it for indexes 0
	 * and 2.
	 */
	private void applyToSelected(boolean[] seletcteds,
			Function<Integer, Void> apply) {
		for (int i = 0; i < seletcteds.length; i++) {
			if (seletcteds[i]) {
				apply.apply(i);
			}
		}
	}

	private void removeIfRemoving(WorkerId workerId, InstanceName name) {
		ServiceStatus status = statusByInstance.get(name);
		if (status == null) {
			return;
		}
		if (Lifecycle.REMOVEING.equals(status.lifecycle)) {
			statusByInstance.remove(name);
		}
	}

	@Override
	public void setDistributed(InstanceName name, WorkerId workerId,
			String path, Sequence sequence) {
		// A call whose sequence the validator rejects changes nothing.
		if (!sequenceValidator.validate(name.name, sequence)) {
			return;
		}
		ServiceStatus status = statusOf(name);
		status.setLifecycle(Lifecycle.DISTRIBUTED_ON_WORKER);
		status.distributionPath = path;
		status.workerId = workerId.clone();
	}

	@Override
	public void setException(final InstanceNameCollection names,
			final WorkerId workerId, final Throwable exception,
			final Sequence sequence) {
		// Yields one flag per name, in the same order as the names; only flagged names are marked.
		boolean[] selected = sequenceValidator.validate(names.toStringArray(),
				sequence);
		applyToSelected(selected, new Function<Integer, Void>() {

			@Override
			public Void apply(Integer idx) {
				InstanceName name = names.get(idx);
				markException(workerId, name, exception, sequence);
				return null;
			}
		});
	}

	/**
	 * Records EXCEPTION, the throwable and the worker, then reports the failure to the bean
	 * listener under the name's firstPart, with null as the second argument.
	 */
	private void markException(WorkerId workerId, InstanceName name,
			Throwable exception, Sequence sequence) {
		ServiceStatus status = statusOf(name);
		status.setLifecycle(Lifecycle.EXCEPTION);
		status.exception = exception;
		status.workerId = workerId.clone();
		beanLifecycleListener.initedFailed(name.firstPart, null, sequence);
	}

	@Override
	public void setException(InstanceName name, WorkerId workerId,
			Throwable exception, Sequence sequence) {
		if (!sequenceValidator.validate(name.name, sequence)) {
			return;
		}
		markException(workerId, name, exception, sequence);
	}

	@Override
	public void setDeployingToWorker(InstanceNameCollection names,
			WorkerId workerId, Sequence sequence) {

	}

	@Override
	public void setDeployingToWorkerException(InstanceNameCollection names,
			WorkerId workerId, Throwable exception, Sequence sequence) {
	}

	private SequenceValidator sequenceValidator;

	public void setSequenceValidator(SequenceValidator sequenceValidator) {
		this.sequenceValidator = sequenceValidator;
	}

	@Override
	public void process(WorkerStartParam param, Throwable t) {
		// The lookup relies on prepare having created an entry for this worker id.
		WorkerStatus workerStatus = workerInfos.get(new WorkerId(param.workerId)).getWorkerStatus();
		workerStatus.setStartException(t);
		workerStatus.setStatus(Status.START_FAILED);
	}

	@Override
	public void processStarted(WorkerStartParam param) {
		activateWorker(new WorkerId(param.workerId));
	}

	/**
	 * Shared by the started and recovered events. It registers this object as status manager on
	 * the worker's settings updater, then marks the worker OK.
	 */
	private void activateWorker(WorkerId workerId) {	
		workerBeanFactory.getInstancesSettingUpdater(workerId).setServiceStatusManager(this);
		WorkerInfo info = workerInfos.get(workerId);
		WorkerStatus workerStatus = info.getWorkerStatus();
		workerStatus.setStatus(Status.OK);
		info.setWorkerStatus(workerStatus);
	}
	
	@Override
	public void processRecovered(WorkerId workerId) {
		activateWorker(workerId);
	}

	private WorkerBeanFactory workerBeanFactory;
	public void setWorkerBeanFactory(WorkerBeanFactory workerBeanFactory){
		this.workerBeanFactory = workerBeanFactory;
	}

	/**
	 * Entries are added only by doUpdate for newly added names and removed only by
	 * removeIfRemoving.
	 */
	private Map<InstanceName, ServiceStatus> statusByInstance = Maps
			.newConcurrentMap();

	/**
	 * Ignores the method and its arguments. Any call on the proxy returns an unmodifiable snapshot
	 * set of the names of instances in DISTRIBUTED_ON_WORKER, with duplicate names collapsed.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Object invoke(Object proxy, Method method, Object[] args)
			throws Throwable {
		return Collections.unmodifiableSet(Sets.newHashSet(Iterables.transform(
				Iterables.filter(statusByInstance.values(),
						new Predicate<ServiceStatus>() {

							@Override
							public boolean apply(ServiceStatus status) {
								return Lifecycle.DISTRIBUTED_ON_WORKER
										.equals(status.lifecycle);
							}
						}), new Function<ServiceStatus, String>() {

					@Override
					public String apply(ServiceStatus status) {
						return status.name.name;
					}
				})));
	}
	
	private ServiceStatus statusOfName(String name) {
		return statusOf(new InstanceName(name));
	}
	
	/**
	 * statusOf returns this for names not in the map, so callers need no null check. Because it is
	 * static, every container shares this one object.
	 */
	private static final ServiceStatus emptyStatus = new ServiceStatus();
	private ServiceStatus statusOf(InstanceName name) {
		ServiceStatus status = statusByInstance.get(name);
		return status == null ? emptyStatus : status;
	}

	@Override
	public void update(final InstancesSetting setting) {
		instancesSettingUpdater.update(setting);
	}
	
	private InstancesSettingUpdater instancesSettingUpdater = new DiffDependsUpdater() {

		@Override
		protected void doUpdate(InstancesSettingDifference difference) {
			// Each added name gets a fresh status, replacing any existing status for that name.
			// Updated and removed names arrive as strings and only have their lifecycle relabeled.
			for(InstanceName name:difference.addedInstanceNames){
				ServiceStatus status = new ServiceStatus();
				status.name = name.clone();
				statusByInstance.put(name, status);
			}
			for(String name:difference.updatedInstanceNames){
				statusOfName(name).setLifecycle(ServiceStatus.Lifecycle.UPDATING);
			}
			for(String name:difference.removedInstanceNames){
				statusOfName(name).setLifecycle(ServiceStatus.Lifecycle.REMOVEING);
			}
		}
	};

	/**
	 * Notified whenever an instance is marked with an exception.
	 */
	private BeanLifecycleListener beanLifecycleListener;
	
	public void setBeanLifecycleListener(BeanLifecycleListener beanLifecycleListener) {
		this.beanLifecycleListener = beanLifecycleListener;
	}
}
