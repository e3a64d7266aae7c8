/*
 * Manages the timer-driven report taskers: one per enabled reporter address, one for the cluster
 * setting and one for the controllable setting. Each configuration callback creates, reconfigures
 * or cancels taskers, and every one of them goes through configureTasker and then scheduleTasker.
 * All scheduled taskers share one daemon Timer that runs them 10 ms after scheduling and then
 * every 2000 ms. The identity set `taskers` holds exactly the scheduled taskers, and nothing is
 * scheduled until non-null webapp host info has arrived. While controllable mode is on,
 * reporter-list updates are ignored.
 */
package com.torrerio.server.impl;

import com.torrerio.server.api.ClusterReportTasker;
import com.torrerio.server.api.ClusterReportTaskerFactory;
import com.torrerio.server.api.WorkersInfoContainer;
import com.torrerio.server.config.AbstractServerConfigurationListener;
import com.torrerio.server.config.ClusterControllableSetting;
import com.torrerio.server.config.ClusterReporterManager;
import com.torrerio.server.config.ClusterSetting;
import com.torrerio.server.config.ReporterInfo;
import com.torrerio.server.config.ReporterSetting;
import com.torrerio.server.config.WebappHostInfo;
import com.torrerio.server.impl.monitor.ServerMonitor;
import com.torrerio.services.cluster.Reporter;
import com.torrerio.services.util.IdentityHashSet;
import com.torrerio.services.util.IterableUtil;
import com.torrerio.services.util.Tool;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.lang3.StringUtils;

/**
 * 该类管理所有的 <code>ClusterReportTasker</code>。
 * <p>若需要删除某个上报的信息，只需要更新参数为不含该上报地址的列表即可。
 */
class DefaultClusterReporterManager extends AbstractServerConfigurationListener implements ClusterReporterManager {

	/**
	 * Source of the tasker factory's dependencies, the URI root and the service token that
	 * configureTasker reads from the server config.
	 */
	private ServerImpl server;
	/**
	 * Gate for scheduleTasker: while false, taskers are configured but never added to the timer.
	 */
	private boolean hasWebappHostInfo = false;
	/**
	 * When true, updateClusterReporterSetting returns at once, so the reporter list freezes while
	 * controllable mode is on.
	 */
	private boolean controllableEnabled = false;
	/**
	 * URI root derived from the latest webapp host info, given to taskers that have no local
	 * address of their own.
	 */
	private String uriRoot;
	/**
	 * Created only the first time an enabled controllable setting arrives; guarded by
	 * controllableLock.
	 */
	private ClusterReportTasker controllableTasker = null;
	private Object controllableLock = new Object();

	/**
	 * Set and cleared under clusterLock, so only one cluster tasker exists at a time.
	 */
	private ClusterReportTasker clusterTasker = null;
	private Object clusterLock = new Object();

	/**
	 * Scheduled taskers, compared by identity; cancelTask removes entries, and applyUriRoot and
	 * dispose walk this set.
	 */
	private IdentityHashSet<ClusterReportTasker> taskers = new IdentityHashSet<>();
	/**
	 * A single daemon thread runs every tasker in turn and does not keep the JVM alive.
	 */
	private Timer timer = new Timer("CluterReporterTimer", true);

	/**
	 * Tasker per reporter address; after an update, only enabled addresses remain here.
	 */
	private ConcurrentMap<String, ClusterReportTasker> reporterTaskers = new ConcurrentHashMap<>();
	/**
	 * Every configured address, disabled ones included, keyed by address; a later setting with the
	 * same address replaces an earlier one.
	 */
	private ConcurrentMap<String, ReporterInfo> reporterInfos = new ConcurrentHashMap<>();

	private ClusterReportTaskerFactory taskerFactory;
	private ClusterControllableSetting controllableSetting;

	/**
	 * The default factory can later be replaced through setTaskerFactory.
	 */
	public DefaultClusterReporterManager(ServerImpl server) {
		this.server = server;
		this.taskerFactory = new DefaultClusterReporterTaskFactory(server.isMultiWorkerMode(),
				server.getReportingInfoKeeper(),
				server.getServerMonitor(),
				server.getWorkersInfoContainer());
	}

	/**
	 * Runs each scheduled tasker's run once, on a fresh thread, outside the timer, so the caller
	 * does not wait for the reports.
	 */
	public void executeClusterReporters() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				Iterator<ClusterReportTasker> iterator = taskers.iterator();
				while (iterator.hasNext()) {
					ClusterReportTasker tasker = iterator.next();
					tasker.run();
				}
			}
		};
		thread.start();
	}

	@Override
	public void updateClusterReporterSetting(List<ReporterSetting> reporterSettings) {
		if (controllableEnabled) {
			return;
		}

		// Remember previous reporters address
		List<String> oldReportAddresses = new ArrayList<>(reporterInfos.keySet());

		// Update reporter infos
		reporterInfos.clear();
		// Each info starts with status OK; getReporterInfos later overwrites the status from the
		// live tasker.
		for (ReporterSetting reporterSetting : reporterSettings) {
			reporterInfos.put(reporterSetting.address, new ReporterInfo(reporterSetting, ReporterInfo.Status.OK));
		}

		List<String> reportAddresses = new ArrayList<>(reporterInfos.keySet());

		// Send unreport message to those reportee who has been deleted.
		for (String removedReportAddress : oldReportAddresses) {
			// Only addresses that were configured before but are missing now.
			if (!reportAddresses.contains(removedReportAddress)) {
				// Only for removed addresses that have no tasker.
				ClusterReportTasker oldTasker = reporterTaskers.get(removedReportAddress);
				// Addresses that still have a tasker are unregistered by the removal pass below.
				// Example: old {A, B} with B disabled, new {A}: B has no tasker, so a one-off
				// Reporter sends its stop message here.
				if (oldTasker == null) {
					Reporter reporter = new Reporter();
					reporter.setMonitorAddress(removedReportAddress);
					reporter.stop(Tool.serverSign, true);
					// The temporary reporter is released right after sending the stop.
					reporter.destroy();
				}
			}
		}

		// Ensure Tasker in place
		final Set<String> addresses = new HashSet<>();
		// Only enabled settings get a tasker; disabled ones stay only in reporterInfos.
		for (ReporterSetting setting : reporterSettings) {
			// filter out those tasker which is not currently enabled
			if (!setting.enabled) {
				continue;
			}
			// Always reuse old Reporter Tasker
			// Create new Reporter Tasker
			ClusterReportTasker tasker = reporterTaskers.get(setting.address);
			// An existing tasker is reused so its schedule continues; a new one is made only for a
			// new address.
			if (tasker == null) {
				tasker = taskerFactory.newReporterTask();
				reporterTaskers.put(setting.address, tasker);
			}
			// Collects the enabled addresses that the removal pass below keeps.
			addresses.add(setting.address);

			// Reconfigured on every update so a changed token or local address takes effect;
			// scheduleTasker does nothing for a tasker already scheduled.
			configureTasker(tasker, setting);
			scheduleTasker(tasker);
		}

		// Remove and cancel no-longer used clustertasks
		IterableUtil.iterate(reporterTaskers.entrySet(),
				new IterableUtil.ModifVisitor<Map.Entry<String, ClusterReportTasker>>() {
					// Cancels and drops taskers whose address is no longer enabled. The removed
					// flag is true when the address left the list entirely and false when it is
					// only disabled.
					@Override
					public boolean visit(Iterator<Map.Entry<String, ClusterReportTasker>> iterator,
										 Map.Entry<String, ClusterReportTasker> node) {
						// Remove old tasker
						if (!addresses.contains(node.getKey())) {
							// And if the reporter has been removed from ReporterInfos
							// We can now performs real de-registeration.

							if (reporterInfos.get(node.getKey()) == null) {
								//mark to remove the reporter
								node.getValue().setIsReporterRemoved(true);
							} else {
								node.getValue().setIsReporterRemoved(false);
							}
							// Cancelling also removes the tasker from `taskers`; the iterator then
							// removes the map entry during iteration.
							cancelTask(node.getValue());
							iterator.remove();
						}
						return false;
					}
				}
		);
	}

	@Override
	public ClusterControllableSetting getClusterControllableSetting() {
		// Returns a copy so callers cannot change the stored setting; null until a controllable
		// setting has arrived.
		return controllableSetting == null ? null : new ClusterControllableSetting(controllableSetting);
	}

	@Override
	public List<ReporterInfo> getReporterInfos() {
		// The list holds the same ReporterInfo objects stored in the map, with their status
		// refreshed in place.
		List<ReporterInfo> reporterInfoList = new LinkedList<>();
		IterableUtil.iterate(reporterInfos.entrySet(), new IterableUtil.Visitor<Map.Entry<String, ReporterInfo>>() {
			@Override
			public boolean visit(Map.Entry<String, ReporterInfo> node) {
				String address = node.getKey();
				ReporterInfo reporterInfo = node.getValue();
				ClusterReportTasker reporter = reporterTaskers.get(address);
				// A disabled address has no tasker, so its status becomes null.
				if (reporter == null) {
					reporterInfo.status = null;
				} else {
					reporterInfo.status = reporter.getStatus();
				}

				reporterInfoList.add(reporterInfo);
				return false;
			}
		});
		return reporterInfoList;
	}


	@Override
	public void onClusterSettingUpdated(ClusterSetting setting) {
		if (!setting.enabled) {
			ClusterReportTasker tasker = null;
			// The field is cleared under the lock and the tasker is cancelled after the lock is
			// released; if there is no tasker, nothing is done.
			synchronized (clusterLock) {
				tasker = clusterTasker;
				if (tasker == null) {
					return;
				}
				clusterTasker = null;
			}
			cancelTask(tasker);
			return;
		}

		// Built before taking the lock; if a cluster tasker already exists, this one is dropped
		// unscheduled and the existing one keeps its configuration.
		ClusterReportTasker newClusterTasker = taskerFactory.newReporterTask();

		synchronized (clusterLock) {
			if (clusterTasker != null) {
				return;
			}
			clusterTasker = newClusterTasker;
		}

		// Marks this tasker as reporting to the cluster, locally or not according to the setting.
		newClusterTasker.setReportToLocal(setting.useLocalCluster);
		newClusterTasker.setReportToUsingCluster(true);

		// ClusterSetting 与 ReporterSetting 部分字段完全一致，
		// 因此适配为 ReporterSetting 再配置 ClusterReportTasker
		ReporterSetting adaptiveRS = new ReporterSetting();
		adaptiveRS.address = setting.address;
		adaptiveRS.enabled = true;
		adaptiveRS.iserverId = Tool.serverSign;
		adaptiveRS.token = setting.token;
		adaptiveRS.localAddress = setting.localAddress;
		configureTasker(newClusterTasker, adaptiveRS);
		scheduleTasker(newClusterTasker);
	}

	@Override
	public void onClusterControllableSettingUpdated(final ClusterControllableSetting setting) {
		if (setting != null) {
			// A null setting turns the mode off but leaves the last stored copy in
			// controllableSetting.
			controllableEnabled = setting.enabled;
			controllableSetting = new ClusterControllableSetting(setting);
		} else {
			controllableEnabled = false;
		}

		if (controllableEnabled) {
			synchronized (controllableLock) {
				// Only the first enabled setting creates and configures the tasker; later settings
				// change just the two fields above.
				if (controllableTasker == null) {
					controllableTasker = taskerFactory.newReporterTask();
					controllableTasker.setIsControllable(true);
					// The controllable setting is passed where a ReporterSetting is expected, so
					// its address, token and local address configure the tasker.
					configureTasker(controllableTasker, setting);
					controllableTasker.setControlToken(setting.controlToken);
					scheduleTasker(controllableTasker);
				}
			}
		}
	}

	@Override
	public void onWebappHostInfoUpdated(WebappHostInfo webappHostInfo) {
		// A null info clears the flag, and scheduleTasker then schedules nothing new.
		hasWebappHostInfo = webappHostInfo != null;
		uriRoot = server.getUriRoot(webappHostInfo);
		server.getReportingInfoKeeper().onWebappHostInfoUpdated(webappHostInfo);
		server.setWebappHostInfo(webappHostInfo);
		// Pushes the new root to scheduled taskers that use no local address.
		applyUriRoot();
	}

	/**
	 * Only taskers in `taskers` are reached; those configured with a local address keep their own
	 * root.
	 */
	private void applyUriRoot() {
		for (ClusterReportTasker tasker : taskers) {
			if (!tasker.isLocalAddressSetted()) {
				tasker.setURIRoot(uriRoot);
			}
		}
	}

	@Override
	public void onServiceTokenUpdated(final String serviceToken) {
		// Only the per-address taskers get the new token; the cluster and controllable taskers
		// keep the one set at configuration.
		IterableUtil.iterate(reporterTaskers.entrySet(),
				new IterableUtil.ModifVisitor<Map.Entry<String, ClusterReportTasker>>() {
					@Override
					public boolean visit(Iterator<Map.Entry<String, ClusterReportTasker>> iterator,
										 Map.Entry<String, ClusterReportTasker> node) {
						ClusterReportTasker tasker = node.getValue();
						tasker.setServiceToken(serviceToken);
						return false;
					}
				}
		);
	}

	/**
	 * The timer is cancelled first so no further runs start, then each tasker is cancelled. The
	 * controllable tasker is also cleared under its lock.
	 */
	public void dispose() {
		timer.cancel();
		for (ClusterReportTasker tasker : taskers) {
			tasker.cancel();
		}

		if (clusterTasker != null) {
			clusterTasker.cancel();
		}

		synchronized (controllableLock) {
			if (controllableTasker != null) {
				controllableTasker.cancel();
				controllableTasker = null;
			}
		}
	}

	/**
	 * Affects only taskers created after the call.
	 */
	void setTaskerFactory(ClusterReportTaskerFactory factory) {
		taskerFactory = factory;
	}

	/**
	 * A cancelled TimerTask cannot be scheduled again, so it is also dropped from `taskers` so
	 * that applyUriRoot and dispose no longer reach it.
	 */
	private void cancelTask(TimerTask task) {
		//remove buffered info if exists
		taskers.remove(task);
		task.cancel();
	}

	private void scheduleTasker(ClusterReportTasker tasker) {
		// Timer.schedule throws IllegalStateException for a task already scheduled, so the
		// membership check keeps a reused tasker from being scheduled twice.
		if (!taskers.contains(tasker) && hasWebappHostInfo) {
			taskers.add(tasker);
			timer.schedule(tasker, 10, 2000);
		}
	}

	/**
	 * Applies address, URI root, token, server sign, tile-worker flag and the current service
	 * token from the server config.
	 */
	private void configureTasker(ClusterReportTasker clusterReporter, ReporterSetting setting) {
		// Set reportee address
		clusterReporter.setReportAddress(setting.address);
		// Example: localAddress "X" gives root "X/services/" and marks it local. A null, empty or
		// blank value uses the shared uriRoot, which applyUriRoot may later replace.
		if (StringUtils.isNotBlank(setting.localAddress)) {
			clusterReporter.setURIRoot(setting.localAddress + "/services/");
			clusterReporter.setLocalAddressSetted(true);
		} else {
			clusterReporter.setURIRoot(uriRoot);
			clusterReporter.setLocalAddressSetted(false);
		}

		clusterReporter.setToken(setting.token);
		clusterReporter.setId(Tool.serverSign);
		clusterReporter.setIsTileWorker(setting.isTileWorker);
		clusterReporter.setServiceToken(server.getConfig().getServiceToken());
	}

	/**
	 * Binds the server's worker mode, reporting keeper, monitor and workers container into every
	 * tasker it creates.
	 */
	private static class DefaultClusterReporterTaskFactory implements ClusterReportTaskerFactory {

		private boolean multiWorkerMode;
		private ReportingInfoKeeper reportingInfoKeeper;
		private ServerMonitor serverMonitor;
		private WorkersInfoContainer workersInfoContainer;

		public DefaultClusterReporterTaskFactory(boolean multiWorkerMode, ReportingInfoKeeper reportingInfoKeeper,
												 ServerMonitor serverMonitor, WorkersInfoContainer workersInfoContainer) {
			this.multiWorkerMode = multiWorkerMode;
			this.reportingInfoKeeper = reportingInfoKeeper;
			this.serverMonitor = serverMonitor;
			this.workersInfoContainer = workersInfoContainer;
		}

		@Override
		public DefaultClusterReportTasker newReporterTask() {
			return new DefaultClusterReportTasker(multiWorkerMode, reportingInfoKeeper,
					serverMonitor, workersInfoContainer);
		}

	}

}
