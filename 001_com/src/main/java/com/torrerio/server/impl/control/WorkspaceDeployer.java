/*
 * Caches one deploy-workspace task per workspace, keyed by the decimal string of the parsed
 * connection info's hash code, and runs each task on a thread pool. createDeployWorkspaceTask
 * reuses a cached task or builds a new one. For a new task it registers the task's data files with
 * the server's workspace file monitor, records the provider settings that point at the workspace,
 * submits the task and evicts the least recently touched entries. A task that fails removes itself
 * through RemoveFailedTaskCallback. updateWorkspace redeploys a workspace into its alternate
 * folder through DeployTaskExecutor and refreshes each provider that still exists. The create,
 * remove, update and removeProviders paths change the two maps only while holding
 * deployWorkspaceTasksLock.
 */
package com.torrerio.server.impl.control;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.server.api.Server;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.services.event.SimpleEventHelper;
import com.torrerio.services.providers.WorkspaceConnectionInfo;
import com.torrerio.services.util.IterableUtil;
import com.torrerio.services.util.NamedThreadFactory;

import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class WorkspaceDeployer {
    private DeployTaskExecutor deployTaskExecutor = null;
	
	private IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
	private LocLoggerFactory locLoggerFactory = new LocLoggerFactory(messageConveyor);
	LocLogger logger = locLoggerFactory.getLocLogger(this.getClass());
	
	/**
	 * ThreadPoolExecutor starts threads above the core size of 5 only when the queue refuses a
	 * task, and this unbounded queue never does, so at most 5 tasks run at once.
	 * allowCoreThreadTimeOut lets even those threads exit after a minute idle.
	 */
	private void initExecutor() {
		ThreadPoolExecutor executor = new ThreadPoolExecutor(
				5, /* corePoolSize */
				20, /* maximumPoolSize */
				1, TimeUnit.MINUTES, /* keepAliveTime */
				new LinkedBlockingQueue<Runnable>(),
				new NamedThreadFactory("DeployTaskExecutor-Workspace"));
		executor.allowCoreThreadTimeOut(true);
		executorService = executor;
	}

	void setExecutorService(ExecutorService executorService) {
		this.executorService = executorService;
	}

	/**
	 * The deploy mode DeployTaskExecutor hands on; nothing in the deployment reads it yet.
	 */
	private int mode;

	void setMode(int mode) {
		this.mode = mode;
	}
	
	private ExecutorService executorService;
	private static final String SECOND_SUFFIX = "_second";

	/**
	 * time is set on creation and refreshed each time the cached task is handed out again;
	 * evictExcessWorkspaces sorts on it.
	 */
	private static class DeployedWorkspaceInfo {
		public long time = System.currentTimeMillis();
		public DeployWorkspaceTask task;

		public DeployedWorkspaceInfo(DeployWorkspaceTask task) {
			this.task = task;
		}

	}

	/**
	 * Keys are String.valueOf(hashCode()) of the parsed connection info, so different strings that
	 * parse to equal infos share one entry.
	 */
	private ConcurrentHashMap<String, DeployedWorkspaceInfo> deployedWorkspaces = new ConcurrentHashMap<String, DeployedWorkspaceInfo>();
	/**
	 * Uses the same keys as deployedWorkspaces and holds the provider names whose workspace path
	 * maps to that key.
	 */
	private ConcurrentHashMap<String, List<String>> workspaceProviderNames = new ConcurrentHashMap<String, List<String>>();
	public Object deployWorkspaceTasksLock = new Object();


	/**
	 * 最大允许同时存在的工作空间数量，默认为100。
	 * 当工作空间在{@link #deployedWorkspaces}中数量超过此值时，清理早期使用的。
	 */
	private int maxWorkspaceCount = 100;


	public WorkspaceDeployer() {
		initExecutor();
	}

	/**
	 * Instantiates a new Workspace deployer.
	 *
	 * @param deployTaskExecutor the deploy task executor
	 */
	public WorkspaceDeployer(DeployTaskExecutor deployTaskExecutor) {
		this.deployTaskExecutor = deployTaskExecutor;
		initExecutor();
	}
	
	void setDeployTaskExecutor(DeployTaskExecutor deployTaskExecutor){
		this.deployTaskExecutor = deployTaskExecutor;
	}


	/**
	 * Builds an uncached task whose future is not submitted when created. The first get() or
	 * get(timeout) submits it once to the pool and then waits, so a caller that never calls get
	 * never runs it. Its failure callback removes the cached entry for the same connection string.
	 */
	public DeployWorkspaceTask getDeployWorkspaceTask(ConfigureProxy configureProxy, String workspaceConnectionInfoString, String localZipFilePath) {

		DeployWorkspaceTask task = new DeployWorkspaceTask(workspaceConnectionInfoString, localZipFilePath, configureProxy,
				new RemoveFailedTaskCallback(workspaceConnectionInfoString));

		task.future = new FutureTask<String>(task) {
			private boolean submitted = false;
			private Object lock = new Object();

			@Override
			public String get() throws InterruptedException, ExecutionException {
				submitOnce();
				return super.get();
			}

			@Override
			public String get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
				submitOnce();
				return super.get(timeout, unit);
			}

			// The unsynchronized check skips the lock after the first submit; the second check
			// inside the lock stops two racing callers from both submitting.
			private void submitOnce() {
				// 确保本 task 只被提交了一次。
				if (submitted) {
					return;
				}
				synchronized (lock) {
					if (!submitted) {
						submitted = true;
						executorService.submit(this);
					}
				}
			}

		};

		return task;
	}

	/**
	 * 获取发布工作空间的任务，已存在时复用。
	 *
	 * @param proxy                  the proxy
	 * @param connectionInfo         the connection info
	 * @param workspaceLocalFilePath the workspace local file path
	 * @param server                 the server for workspace file monitor registration
	 * @return the deploy workspace task
	 */
	public DeployWorkspaceTask getDeployWorkspaceTask(ConfigureProxy proxy, String connectionInfo, String workspaceLocalFilePath, Server server) {
		return createDeployWorkspaceTask(proxy, connectionInfo,
				workspaceLocalFilePath, server, null);
	}

	/**
	 *
	 * @param proxy
	 * @param connectionInfo
	 * @param localZipFilePath
	 * @param server
	 * @param callback              默认回调为标识失败时应该将 task 删除。如果此参数不空，则在此参数基础上再加上失败删除任务回调。
	 * @return 发布工作空间的任务
	 */
	private DeployWorkspaceTask createDeployWorkspaceTask(ConfigureProxy proxy, String connectionInfo,
	                                                      String localZipFilePath, Server server, DeployWorkspaceTask.Callback callback) {
		DeployWorkspaceTask task;
		String taskKey = String.valueOf(WorkspaceConnectionInfo.parse(connectionInfo).hashCode());

		DeployedWorkspaceInfo info = deployedWorkspaces.get(taskKey);
		if (info == null) {
			synchronized (deployWorkspaceTasksLock) {
				// 再拿一次，因为拿锁的时候获得的锁，可能已经有其它线程在加了
				info = deployedWorkspaces.get(taskKey);
				if (info == null) {
					DeployWorkspaceTask.Callback finalCallback = callback;
					if (callback == null) {
						finalCallback = new RemoveFailedTaskCallback(connectionInfo);
					} else {
						// Wraps both listeners in one delegate so the caller's callback and the
						// removal-on-failure callback both receive every event.
						finalCallback = SimpleEventHelper.createDelegate(DeployWorkspaceTask.Callback.class);
						SimpleEventHelper.addListener(finalCallback, callback);
						SimpleEventHelper.addListener(finalCallback, new RemoveFailedTaskCallback(connectionInfo));
					}
					task = new DeployWorkspaceTask(connectionInfo, localZipFilePath, proxy, finalCallback);

					// Registers the data files under taskKey before the task starts.
					server.getWorkspaceFileMonitor().addWorkspaceFile(taskKey, task.getAllDataFiles());

					// Fills or reuses workspaceProviderNames[taskKey]; the put below stores the
					// same list again.
					List<String> list = findProviderNames(connectionInfo);
					workspaceProviderNames.put(taskKey, list);

					// The future is set before the entry is published in the map, so any thread
					// that gets the task from deployedWorkspaces sees a non-null future.
					task.future = executorService.submit(task);
					deployedWorkspaces.put(taskKey, new DeployedWorkspaceInfo(task));
					// For example, with the default limit of 100, the 101st entry triggers removal
					// of the one entry with the oldest time.
					if (deployedWorkspaces.size() > maxWorkspaceCount) {
						evictExcessWorkspaces();
					}

				} else {
					// Refreshing the time on reuse keeps workspaces that are still requested from
					// being evicted.
					info.time = System.currentTimeMillis();
					task = info.task;
				}
			}
		} else {
			info.time = System.currentTimeMillis();
			task = info.task;
		}
		return task;
	}

	/**
	 * Rehashes the connection string into the same key form used by createDeployWorkspaceTask.
	 */
	public void removeDeployWorkspaceTask(String workspaceConnectionInfoString) {
		String taskKey = String.valueOf(WorkspaceConnectionInfo.parse(workspaceConnectionInfoString).hashCode());
		synchronized (deployWorkspaceTasksLock) {
			deployedWorkspaces.remove(taskKey);
			workspaceProviderNames.remove(taskKey); // 将 providerNames 清理掉
		}
	}

	/**
	 * shutdownNow interrupts running deploy tasks and discards queued ones.
	 */
	public void dispose() {
		executorService.shutdownNow();
	}
	
	/**
	 * 工作空间的数据文件改变后，重新部署工作空间并更新仍存在的相关服务提供者.
	 *
	 * @param config
	 * @param connectionInfoString 工作空间任务的键
	 */
	public void updateWorkspace(Config config, String connectionInfoString) {
		synchronized (deployWorkspaceTasksLock) {
			// The argument is used directly as the map key, so callers pass the stored key and not
			// a connection string. Removing the entry first means the next getDeployWorkspaceTask
			// builds a fresh task.
			DeployedWorkspaceInfo removed = deployedWorkspaces.remove(connectionInfoString);
			if (removed != null) {
				String zipFilePath = removed.task.getWorkspacePath();
				// Alternates the deploy folder on each update, for example "ws" becomes
				// "ws_second" and "ws_second" becomes "ws".
				String folderName = toggleSecondSuffix(removed.task.getFolder());

				List<String> list = workspaceProviderNames.get(connectionInfoString);
				List<String> existedList = new LinkedList<String>();
				if (list != null) {
					for (String providerName : list) {
						// Keeps only providers that the given config still defines.
						if (config.getProviderSetting(providerName) != null) {
							existedList.add(providerName);
						}
					}
				}
				// If no provider still uses the workspace, the update drops its names and does not
				// redeploy.
				if (existedList.isEmpty()) {
					workspaceProviderNames.remove(connectionInfoString);
					deployedWorkspaces.remove(connectionInfoString);
					return;
				}

				logger.debug("updating file {}", zipFilePath);
				// The workspace is deployed into the new folder before any provider is switched to
				// it.
				deployTaskExecutor.deployWorkspace(zipFilePath, folderName);
				for (String providerName : existedList) {
					logger.debug("updating provider {}", providerName);
					deployTaskExecutor.updateProviderForWorkspace(
							config, providerName, zipFilePath,
							folderName);
				}
			}
		}
	}

	/**
	 * Returns the cached list itself when it is non-empty. Otherwise it scans every provider
	 * setting whose workspace path hashes to the same key, skipping duplicates and settings whose
	 * path fails to parse. It then caches the result, even when empty; an empty cached list is
	 * scanned again on the next call.
	 */
	List<String> findProviderNames(String connectionInfoString) {
		List<String> result = new ArrayList<String>();
		String taskKey = String.valueOf(WorkspaceConnectionInfo.parse(connectionInfoString).hashCode());
		List<String> list = workspaceProviderNames.get(taskKey);
		if (list != null && list.size() > 0) {
			return list;
		}

		List<ProviderSetting> configSettings = getAllProviderSettings();
		if (configSettings != null) {
			for (ProviderSetting setting : configSettings) {
				String settingKey;
				try {
					settingKey = String.valueOf(WorkspaceConnectionInfo
							.parse(resolveWorkspacePath(setting)).hashCode());
				} catch (Exception e) {
					continue;
				}
				if (StringUtils.equals(settingKey, taskKey)) {
					if (!result.contains(setting.name)) {
						result.add(setting.name);
					}
				}
			}
		}

		workspaceProviderNames.put(taskKey, result);
		return result;
	}

	/**
	 * Returns null when no config is loaded; findProviderNames then stores an empty list.
	 */
	List<ProviderSetting> getAllProviderSettings() {
		if (DatasCollect.getAllConfig() != null) {
			return DatasCollect.getAllConfig().listProviderSettings();
		}
		return null;
	}

	String resolveWorkspacePath(ProviderSetting setting) {
		return ProviderSettingSetter.getWorkspacePath(setting);
	}

	/**
	 * Removes the names in place from each cached list and drops any workspace left with no
	 * provider.
	 */
	public void removeProviders(String[] names) {
		final List<String> nameList = Arrays.asList(names);
		synchronized (deployWorkspaceTasksLock) {
			IterableUtil.iterate(deployedWorkspaces.entrySet(), new IterableUtil.ModifVisitor<Map.Entry<String, DeployedWorkspaceInfo>>() {
				@Override
				public boolean visit(Iterator<Map.Entry<String, DeployedWorkspaceInfo>> it,
				                     Map.Entry<String, DeployedWorkspaceInfo> cur) {
					String key = cur.getKey();
					List<String> providerNames = workspaceProviderNames.get(key);
					providerNames.removeAll(nameList);
					if (providerNames.isEmpty()) {
						workspaceProviderNames.remove(key);
						it.remove();
					}
					return false;
				}
			});
		}
	}

	/**
	 * Only onFailed acts. It receives the connection string, which removeDeployWorkspaceTask
	 * hashes into the key.
	 */
	private class RemoveFailedTaskCallback implements DeployWorkspaceTask.Callback {

		private String workspaceKey;

		public RemoveFailedTaskCallback(String workspaceKey) {
			this.workspaceKey = workspaceKey;
		}

		@Override
		public void onSuccessful(String workspacePathOnServer) {
		}

		@Override
		public void onFailed() {
			removeDeployWorkspaceTask(workspaceKey);
		}

		@Override
		public void onUploadProgress(BigInteger bytesUploaded, BigInteger bytesTotal) {
		}

		@Override
		public void onUploadingFileFailed(File file, String errorMessage) {
		}

		@Override
		public void onUploadFileCompleted(File file) {
		}

		@Override
		public void onUploadingFile(File file, String pathOnServer) {
		}

	}

	/**
	 * Returns null for null input.
	 */
	String toggleSecondSuffix(String str) {
		String result = null;
		if (str != null) {
			if (str.endsWith(SECOND_SUFFIX)) {
				result = str.replace(SECOND_SUFFIX, "");
			} else {
				result = str + SECOND_SUFFIX;
			}
		}
		return result;
	}

	
	/**
	 * 当前有效工作空间比最大工作空间数量多时，将最久未使用的移除掉。
	 */
	private void evictExcessWorkspaces() {
		// Sorts a snapshot of the entries by ascending time and removes the first size minus
		// maxWorkspaceCount. For example, 103 entries with a limit of 100 lose the 3 oldest.
		List<Map.Entry<String, DeployedWorkspaceInfo>> list = new LinkedList<Map.Entry<String, DeployedWorkspaceInfo>>(
				deployedWorkspaces.entrySet());
		Collections.sort(list, new Comparator<Map.Entry<String, DeployedWorkspaceInfo>>() {
			@Override
			public int compare(Map.Entry<String, DeployedWorkspaceInfo> o1, Map.Entry<String, DeployedWorkspaceInfo> o2) {
				long time1 = o1.getValue().time;
				long time2 = o2.getValue().time;
				return (time1 > time2) ? 1 : ((time1 == time2) ? 0 : -1);
			}
		});

		int size = list.size();
		int n = size - maxWorkspaceCount;
		for (int i = 0; i < n; i++) {
			Map.Entry<String, DeployedWorkspaceInfo> item = list.get(i);
			deployedWorkspaces.remove(item.getKey());
		}
	}


	void setMaxWorkspaceCount(int maxWorkspaceCount) {
		this.maxWorkspaceCount = maxWorkspaceCount;
	}


}
