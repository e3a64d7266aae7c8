/*
 * Polls registered data store machines on one background thread and reports state changes to
 * MachineMonitorListeners. start creates the executor and schedules a MonitorTask every 5000 ms,
 * beginning at once. Each run requests every machine's url, classifies the answer as ALIVE, UNKNOW
 * or DEAD, compares that with machineStates, records the new states and calls every listener once
 * per changed machine. Add and remove calls change machineInfos from other threads while the task
 * reads it, which is why the collections are concurrent.
 */
package com.torrerio.datacatalog.datastoreserver.impl;

import com.google.common.collect.Maps;
import com.torrerio.datacatalog.datastoreserver.DataStoreMachineMonitor;
import com.torrerio.datacatalog.datastoreserver.MachineMonitorListener;
import com.torrerio.server.impl.RequestTool;
import com.torrerio.services.components.commontypes.DataStoreMachineInfo;
import com.torrerio.services.components.commontypes.DataStoreMachineState;
import com.torrerio.services.components.commontypes.DatasourceConnectionInfo;
import com.torrerio.services.rest.util.JsonConverter;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;

public class DefaultDataStoreMachineMonitor implements DataStoreMachineMonitor {

	/**
	 * Copy-on-write, so the poll thread can iterate listeners while addMonitorListener runs
	 * elsewhere.
	 */
	private List<MachineMonitorListener> monitorListeners = new CopyOnWriteArrayList<>();

	/**
	 * Gap between the starts of consecutive runs in milliseconds; with one thread, a run that
	 * takes longer than this delays the next run rather than overlapping it.
	 */
	private static final int pollIntervalMillis = 5000;

	private ScheduledThreadPoolExecutor executor;

	/**
	 * A concurrent set read by the poll thread while add and remove run on other threads.
	 */
	private Set<DataStoreMachineInfo> machineInfos = Collections.newSetFromMap(new ConcurrentHashMap<DataStoreMachineInfo, Boolean>());

	/**
	 * Holds the last state seen for each machine name; addDataStoreMacheine seeds it, and
	 * changedStates reads and updates it on the poll thread.
	 */
	private Map<String, DataStoreMachineState> machineStates = Maps.newConcurrentMap();

	private RequestTool requestTool;
	private ScheduledThreadPoolExecutorFactory executorFactory;
	private MonitorTaskFactory monitorTaskFactory;
	private BigDataRequestToolFactory requestToolFactory;
	private ConnectionInfoListFactory connectionInfoListFactory;

	public DefaultDataStoreMachineMonitor() {
		this.executorFactory = new ScheduledThreadPoolExecutorFactoryImpl();
		this.monitorTaskFactory = new MonitorTaskFactoryImpl();
		this.requestToolFactory = new BigDataRequestToolFactoryImpl();
		this.connectionInfoListFactory = new ConnectionInfoListFactoryImpl();
	}

	@Override
	public void start() {
		this.executor = this.executorFactory.newScheduledThreadPoolExecutor();
		// Under ScheduledThreadPoolExecutor rules, once a run throws no further runs are
		// scheduled, so an exception escaping MonitorTask.run ends polling.
		this.executor.scheduleAtFixedRate(this.monitorTaskFactory.newMonitorTask(), 0L, pollIntervalMillis, TimeUnit.MILLISECONDS);
		this.requestTool = this.requestToolFactory.newBigDataRequestTool();
	}

	@Override
	public void stop() {
		if (this.executor != null) {
			// After shutdown the periodic task is not started again; executor stays set here,
			// unlike in dispose.
			this.executor.shutdown();
		}

	}

	@Override
	public void addDataStoreMacheine(DataStoreMachineInfo toMonitorMachineInfo) {
		// A machine with a blank name or url is ignored without notice. The info's current state
		// becomes the baseline, so the first poll reports the machine only if the polled state
		// differs from it.
		if (StringUtils.isNoneBlank(toMonitorMachineInfo.name) && StringUtils.isNoneBlank(toMonitorMachineInfo.url)) {
			this.machineInfos.add(toMonitorMachineInfo);
			this.machineStates.put(toMonitorMachineInfo.name, toMonitorMachineInfo.state);
		}
	}

	@Override
	public void removeDataStoreMachine(DataStoreMachineInfo toDeleteMachineInfo) {
		if (this.machineInfos.contains(toDeleteMachineInfo)) {
			this.machineInfos.remove(toDeleteMachineInfo);
		}

	}

	@Override
	public void addMonitorListener(MachineMonitorListener listener) {
		this.monitorListeners.add(listener);
	}

	@Override
	public void dispose() {
		if (this.executor != null) {
			this.executor.shutdown();
			// Nulling the executor turns a later stop or dispose into a no-op.
			this.executor = null;
		}
	}

	interface BigDataRequestToolFactory {
		RequestTool newBigDataRequestTool();
	}

	interface MonitorTaskFactory {
		DefaultDataStoreMachineMonitor.MonitorTask newMonitorTask();
	}

	interface ScheduledThreadPoolExecutorFactory {
		ScheduledThreadPoolExecutor newScheduledThreadPoolExecutor();
	}

	class ScheduledThreadPoolExecutorFactoryImpl implements ScheduledThreadPoolExecutorFactory {
		ScheduledThreadPoolExecutorFactoryImpl() {
		}

		@Override
		public ScheduledThreadPoolExecutor newScheduledThreadPoolExecutor() {
			// A single thread, so poll runs never overlap.
			return new ScheduledThreadPoolExecutor(1);
		}
	}

	public void setScheduledThreadPoolExecutorFactory(ScheduledThreadPoolExecutorFactory scheduledThreadPoolExecutorFactory) {
		this.executorFactory = scheduledThreadPoolExecutorFactory;
	}

	class MonitorTaskFactoryImpl implements MonitorTaskFactory {
		MonitorTaskFactoryImpl() {
		}

		@Override
		public DefaultDataStoreMachineMonitor.MonitorTask newMonitorTask() {
			return new DefaultDataStoreMachineMonitor.MonitorTask();
		}
	}

	public void setMonitorTaskFactory(DefaultDataStoreMachineMonitor.MonitorTaskFactory monitorTaskFactory) {
		this.monitorTaskFactory = monitorTaskFactory;
	}

	class BigDataRequestToolFactoryImpl implements DefaultDataStoreMachineMonitor.BigDataRequestToolFactory {
		BigDataRequestToolFactoryImpl() {
		}

		@Override
		public RequestTool newBigDataRequestTool() {
			return RequestTool.instance;
		}

	}

	public void setBigDataRequestToolFactory(DefaultDataStoreMachineMonitor.BigDataRequestToolFactory requestToolFactory) {
		this.requestToolFactory = requestToolFactory;
	}

	interface ConnectionInfoListFactory {
		List<DatasourceConnectionInfo> returnDatasourceConnectionInfo(String requestContent) throws JSONException;
	}

	class ConnectionInfoListFactoryImpl implements ConnectionInfoListFactory {
		ConnectionInfoListFactoryImpl() {
		}

		@Override
		public List<DatasourceConnectionInfo> returnDatasourceConnectionInfo(String requestContent) throws JSONException {
			return JsonConverter.parseJsonToList(requestContent, DatasourceConnectionInfo.class);
		}

	}

	public void setConnectionInfoListFactory(ConnectionInfoListFactory infoListFactory) {
		this.connectionInfoListFactory = infoListFactory;
	}

	/**
	 * One poll pass, scheduled repeatedly by start.
	 */
	class MonitorTask implements Runnable {

		@Override
		public void run() {
			// A run reports only changes, so a machine polled ALIVE twice in a row is reported
			// once.
			Map<String, DataStoreMachineState> curStates = this.fetchCurrentStates();
			Map<String, DataStoreMachineState> changed = this.changedStates(DefaultDataStoreMachineMonitor.this.machineStates, curStates);
			Iterator entryIterator = changed.entrySet().iterator();

			while (entryIterator.hasNext()) {
				Map.Entry<String, DataStoreMachineState> entry = (Map.Entry) entryIterator.next();
				String machineName = entry.getKey();
				DataStoreMachineState state = entry.getValue();
				Iterator listenerIterator = DefaultDataStoreMachineMonitor.this.monitorListeners.iterator();

				while (listenerIterator.hasNext()) {
					MachineMonitorListener listener = (MachineMonitorListener) listenerIterator.next();
					listener.onMachineStateChanged(machineName, state);
				}
			}

		}

		// Returns the states that differ from the recorded ones and records them.
		private Map<String, DataStoreMachineState> changedStates(Map<String, DataStoreMachineState> oldStates, Map<String, DataStoreMachineState> newStates) {
			Map<String, DataStoreMachineState> comparedResults = Maps.newConcurrentMap();
			Iterator nameIterator = newStates.keySet().iterator();

			while (nameIterator.hasNext()) {
				String machineName = (String) nameIterator.next();
				// Enum states compare by identity. A name recorded as null and now polled ALIVE
				// differs and is reported, while ALIVE against ALIVE is not. Names present only in
				// oldStates are never examined, so a machine that is no longer polled is not
				// reported.
				if (oldStates.get(machineName) != newStates.get(machineName)) {
					DataStoreMachineState state = newStates.get(machineName);
					comparedResults.put(machineName, state);
					DefaultDataStoreMachineMonitor.this.machineStates.put(machineName, state);
				}
			}

			return comparedResults;
		}

		/**
		 * A machine is ALIVE when its answer parses to at least one connection info, UNKNOW when
		 * it parses to null or an empty list, and DEAD when the request or parsing throws. Results
		 * are keyed by name, so of two infos sharing a name, only the one polled last keeps its
		 * state.
		 */
		private Map<String, DataStoreMachineState> fetchCurrentStates() {
			Map<String, DataStoreMachineState> result = Maps.newConcurrentMap();
			Iterator infoIterator = DefaultDataStoreMachineMonitor.this.machineInfos.iterator();

			while (infoIterator.hasNext()) {
				DataStoreMachineInfo machineInfo = (DataStoreMachineInfo) infoIterator.next();

				try {
					String requestResult = DefaultDataStoreMachineMonitor.this.requestTool.request(machineInfo.url);
					List<DatasourceConnectionInfo> connectionInfos = DefaultDataStoreMachineMonitor.this.connectionInfoListFactory
							.returnDatasourceConnectionInfo(requestResult);
					if (connectionInfos != null && connectionInfos.size() >= 1) {
						result.put(machineInfo.name, DataStoreMachineState.ALIVE);
					} else {
						result.put(machineInfo.name, DataStoreMachineState.UNKNOW);
					}
				} catch (Exception ex) {
					result.put(machineInfo.name, DataStoreMachineState.DEAD);
				}
			}

			return result;
		}
	}

	protected RequestTool getBigDataRequset() {
		return this.requestTool;
	}

	/**
	 * The setters below replace the shared collections, which must tolerate use from the poll
	 * thread and from other threads at the same time.
	 */
	public void setMachineInfoSet(Set<DataStoreMachineInfo> machineInfoSet) {
		this.machineInfos = machineInfoSet;
	}

	public void setMachineStates(Map<String, DataStoreMachineState> machineStates) {
		this.machineStates = machineStates;
	}

	public void setmMonitorListeners(List<MachineMonitorListener> mMonitorListeners) {
		this.monitorListeners = mMonitorListeners;
	}
}
