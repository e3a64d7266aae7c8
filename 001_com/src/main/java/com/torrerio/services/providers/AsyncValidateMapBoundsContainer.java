/*
 * Checks a workspace's maps on a background thread, then replaces itself in the owning provider
 * with a container of the valid names. The constructor filters the map names, queues one task per
 * map and starts the thread, which takes tasks from the shared pending list until the list is
 * empty, the thread is interrupted or the container is stopped. A caller asking for one map can
 * take that map's task off the list and run it in its own thread. Each finished task counts down a
 * latch that getNames waits on, and closing the workspace stops the thread.
 */
package com.torrerio.services.providers;

import com.torrerio.data.Maps;
import com.torrerio.data.Workspace;
import com.torrerio.data.WorkspaceClosingEvent;
import com.torrerio.data.WorkspaceClosingListener;
import com.torrerio.services.providers.resource.UGCMapProviderResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

class AsyncValidateMapBoundsContainer extends InnerProviderContainer{	
	private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.providers.UGCMapProviderResource");
	private static LocLogger logger = LogUtil.getLocLogger(AsyncValidateMapBoundsContainer.class, ResourceManager.getCommontypesResource());
	private UGCMapProvider ugcMapProvider;
	private Workspace workspace;
	private CountDownLatch boundsLatch;
	private Set<String> allMapNames=new HashSet<>();
	/**
	 * A copy-on-write list, because tasks finish and append names both on the background thread
	 * and on caller threads running tasks in validateMap.
	 */
	private List<String> validMapNames = new CopyOnWriteArrayList<>();
	/**
	 * Filled only in the constructor, before the thread starts, and only read afterwards.
	 */
	private Map<String, ValidateMapBoundsTask> taskByMapName = new HashMap<>();
	/**
	 * Tasks not yet started; every removal happens under taskLock, and only the thread that
	 * removes a task runs it, so no task runs twice.
	 */
	private List<ValidateMapBoundsTask> pendingTasks = new LinkedList<>();
	private Object taskLock = new Object();
	private InnerProviderPool innerProviderPool;
    private Thread thread;
	private WorkspaceClosingListener closingListener = new WorkspaceClosingListenerImpl();
	private volatile boolean stopped = false;
	private volatile boolean cancelled = false;
	private Object threadLock = new Object();
	private Object cancelLock = new Object();
	private String serverName;
	private volatile IllegalStateException failure;

	
	AsyncValidateMapBoundsContainer(final UGCMapProvider ugcMapProvider,final List<String> publishMapNamesInSetting, final Workspace paramWorkspace, final InnerMapProviderFactory factory) {
		this(ugcMapProvider, publishMapNamesInSetting, paramWorkspace, factory, DefaultMapFactory.INSTANCE);
	}

	AsyncValidateMapBoundsContainer(final UGCMapProvider ugcMapProvider, final List<String> publishMapNamesInSetting, final Workspace paramWorkspace, final InnerMapProviderFactory factory,
			final MapFactory mapFactory) {
	    this.ugcMapProvider = ugcMapProvider;
		this.workspace = paramWorkspace;
		// A null or empty setting list accepts every map in the workspace.
		MapNameFilter filter = (null == publishMapNamesInSetting || publishMapNamesInSetting.isEmpty()) ? AcceptAllFilter.INSTANCE : new AcceptByCollectionFilter(publishMapNamesInSetting);
		Maps maps = this.workspace.getMaps();
		int count = maps.getCount();
		List<String> mapNames = new LinkedList<>();
		String name;
		for (int i = 0; i < count; i++) {
			name = maps.get(i);
			if (filter.accept(name)) {
			    // Names that contain any of these characters or that have a leading or trailing
			    // space are logged and left out, e.g. "roads:v2" or " roads"; they get no task and
			    // are not counted by the latch.
			    if (StringUtils.containsAny(name, ":/\\*?<>|\"%") || name.startsWith(" ") || name.endsWith(" ")) {
			        logger.warn(resourceManager.getMessage(UGCMapProviderResource.ASYNCVALIDATEMAPBOUNDSCONTAINER_MAPNAME_CONTAINSCOLON, name));
                } else {
                    mapNames.add(name);
                }
			}
		}
		this.serverName = workspace.getConnectionInfo().getServer();
		logger.debug("validate maps:{},workspace:{}", StringUtils.join(mapNames, ','), this.serverName);
		allMapNames.addAll(mapNames);
		// One count per accepted map; with no accepted maps the latch starts at zero, so getNames
		// returns an empty list at once and the callback never installs a new container.
		boundsLatch = new CountDownLatch(mapNames.size());
		ValidateTaskFinishedCallback callback = new CallbackImpl();
		ValidateMapBoundsCallable mapBoundsCallable;
		ValidateMapBoundsTask task;
		for (final String mapName : mapNames) {
			mapBoundsCallable = new ValidateMapBoundsCallable(workspace, mapName, callback);
			mapBoundsCallable.setMapFactory(mapFactory);
			task = new ValidateMapBoundsTask(mapBoundsCallable);
			taskByMapName.put(mapName, task);
			pendingTasks.add(task);
		}
		
		this.innerProviderPool = new InnerProviderPool(factory);
		// If the workspace is already closing, waiters are released with a failure before the
		// constructor throws, and no thread is started.
		if (!WorkspaceContainer.addClosingListener(workspace, closingListener)) {
			logger.debug("workspace {} is closing.", serverName);
			abortWaiters();
			throw new IllegalStateException("workspace is closing");
		}
		// Started last, so the thread sees every queued task and the registered listener.
		thread = new Thread(new RunAllTask());
		thread.setName("ValidateMapBounds " + serverName);
		logger.debug("start thread,name:{},id{}", thread.getName(), thread.getId());
		startThread(thread);
	}

	/**
	 * 抽取的方法用来开启线程
	 */
	private static void startThread(Thread thread) {
		thread.start();
	}

	private class WorkspaceClosingListenerImpl implements WorkspaceClosingListener {
		@Override
		public void workspaceClosing(WorkspaceClosingEvent event) {
			// Closing the workspace unregisters this listener and stops validation through
			// dispose.
			WorkspaceContainer.removeClosingListener(event.getWorkspace(), this);
			dispose();
		}
	}
	
	private class RunAllTask implements Runnable {

		@Override
		public void run() {
			boolean allTasksDone = false;
			try {
				// A dispose that ran before the thread began leaves cancelled set, so no task is
				// run at all.
				synchronized (cancelLock) {
					if (cancelled) {
						return;
					}
				}
				ValidateMapBoundsTask task = null;
				for (task = pollTask(); null != task && !Thread.currentThread().isInterrupted() && !stopped; task = pollTask()) {
					task.run();
				}
				// task is non-null only when the loop quit on interrupt or stop after taking a
				// task it did not run; that task and any still queued never count down the latch,
				// so the finally block releases waiters instead. An exception from a task also
				// leaves allTasksDone false.
				allTasksDone = (task == null);
			}finally {
				WorkspaceContainer.removeClosingListener(workspace, closingListener);
				if(!allTasksDone){
					abortWaiters();
				}
			}
		}
		
	}

	private class CallbackImpl extends ValidateTaskFinishedCallback {
		private boolean finished = false;
		private Object lock = new Object();

		@Override
		void onFinished(String mapName, boolean isMapValid) {
			if (isMapValid) {
				validMapNames.add(mapName);
			}
			// Several threads can see the count reach zero here, so the lock and the finished flag
			// let only one of them install the new container.
			boundsLatch.countDown();
			if (boundsLatch.getCount() == 0L) {
				synchronized (lock) {
					if (!finished) {
						finished = true;
						WorkspaceContainer.removeClosingListener(workspace, closingListener);
						DefaultContainer container = new DefaultContainer(validMapNames, innerProviderPool);
						ugcMapProvider.setProviderContainer(container);
					}
				}
			}
		}
	}

	/**
	 * 获取符合条件的mapName列表.阻塞等待,直到所有地图异步校验完毕.
	 */
	@Override
	List<String> getNames(){
		try {
			// Returns once every task has reported or abortWaiters has drained the latch; the
			// failure check tells these two cases apart.
			boundsLatch.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IllegalStateException(e);
		}
		if (null != failure) {
			throw failure;
		}
		return Collections.unmodifiableList(validMapNames);
	}

	private void abortWaiters() {
		long count = boundsLatch.getCount();
		// Counts down as many times as remain, so every thread blocked in await wakes up.
		for (long i = 0; i < count; i++) {
			boundsLatch.countDown();
		}
		failure = new IllegalStateException();
	}

	@Override
	InnerUGCMapProvider getProvider(final String mapName) {
		// Runs the map's task in this thread if the background thread has not taken it yet; a name
		// without a task, an invalid map or a task that threw all yield null.
		ValidateMapBoundsTask task = validateMap(mapName);
		try {
			if (null==task || !task.get()) {
				return null;
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IllegalStateException(e);
		} catch (ExecutionException e) {
			return null;
		}
		return innerProviderPool.getProvider(mapName);
	}

	/**
	 * 取出下一个待校验的mapBoundsTask,没有剩余任务时返回null. 注意调用方需要接受此情况.
	 */
	private ValidateMapBoundsTask pollTask() {
		synchronized (taskLock) {
			return pendingTasks.isEmpty() ? null : pendingTasks.remove(0);
		}
	}

	/**
	 * 
	 * @return 如果此mapName不在待校验地图中,则返回null.
	 */
	private ValidateMapBoundsTask validateMap(String mapName) {
		ValidateMapBoundsTask task = taskByMapName.get(mapName);
		if (null==task) {
			return task;
		}
		boolean remove;
		synchronized (taskLock) {
			remove = pendingTasks.remove(task);
		}
		if (remove) {
			//当前线程调用
			task.run();
		}
		return task;
	}

	@Override
	void dispose() {
		logger.debug(MessageFormat.format("cancle performing action:{0}.", this.serverName), new Exception());
		// Set under cancelLock so that RunAllTask, which checks it under the same lock, either
		// sees it before running any task or has already begun.
		synchronized (cancelLock) {
			cancelled = true;
		}
		// threadLock makes concurrent dispose calls share one interrupt and join; stopped stays
		// false if this thread is interrupted while joining, so a later call tries again.
		synchronized (threadLock) {
			if (stopped) {
				return;
			}
			Thread poolThread = thread;
			if (poolThread == null) {
				stopped = true;
				return;
			}
			poolThread.interrupt();
			try {
				poolThread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
			stopped = true;
		}
	}

	@Override
	List<String> getLoadedNames() {
		// A copy of every accepted name, including maps not yet checked or found invalid.
		return new LinkedList<>(allMapNames);
	}
}
