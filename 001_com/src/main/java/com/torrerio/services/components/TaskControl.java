/*
 * Keeps the list of tile-cache build tasks, loads it from an XML config file, schedules each
 * task's time events on a daemon Timer, and writes changes back to that file. setContext must be
 * called first: it loads the tasks, creates the ConfigWriter and schedules every task's events,
 * plus a midnight event that moves the stored date forward and schedules everything again. The
 * public operations add, set, delete, pause, proceed and stop read or change the shared tasks list
 * under a lock on that list. They then cancel or rebuild the task's related timer events and ask
 * the ConfigWriter to save. Saves run on a second timer thread that keeps rewriting the file
 * periodically until dispose writes it one last time.
 */
package com.torrerio.services.components;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.data.Workspace;
import com.torrerio.services.components.commontypes.CacheVersion;
import com.torrerio.services.precache.commontypes.BigDecimalRectangle2D;
import com.torrerio.services.precache.commontypes.BuildConfig;
import com.torrerio.services.precache.commontypes.BuildTask;
import com.torrerio.services.precache.commontypes.RunState;
import com.torrerio.services.precache.commontypes.ScaleInfo;
import com.torrerio.services.precache.commontypes.SimpleCacheBuildConfig;
import com.torrerio.services.precache.commontypes.TaskAttemptInfo;
import com.torrerio.services.precache.commontypes.TaskInfo;
import com.torrerio.services.precache.commontypes.TaskState;
import com.torrerio.services.precache.commontypes.TileType;
import com.torrerio.services.providers.WorkspaceConnectionInfo;
import com.torrerio.services.providers.WorkspaceContainer;
import com.torrerio.services.util.Event;
import com.torrerio.services.util.EventListener;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.XMLTool;
import com.torrerio.services.util.XMLTransformUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * 切片任务控制器
 */
@SuppressWarnings("UnusedDeclaration")
class TaskControl {
	/**
	 * Charset used when the task list is written back to the config file.
	 */
	private static final String ENCODING = "utf-8";
	/**
	 * Source of the localized texts used in exception messages and log lines.
	 */
	private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.precache.PreCacheResource");
	// cal10n 的相关资源
	private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
	private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(messageConveyor);
	/**
	 * Logger whose messages go through the cal10n conveyor built for the default locale.
	 */
	static LocLogger logger = locLoggerFactory.getLocLogger(TaskControl.class);
	/**
	 * 用户保存通过 TaskInfo 分析得到的所有单个任务
	 */
	private List<TaskWithRuningInfo> tasks = new ArrayList<TaskWithRuningInfo> ();
	/**
	 * 时间事件计划执行器
	 */
	private Timer timer;
	/**
	 * 基于今天的日期对象
	 */
	private Calendar calendar;
	/**
	 * Created in setContext; each change calls save on it, and each TaskRunner built by
	 * createRunner notifies it when its task completes.
	 */
	private ConfigWriter configWriter;
	private String configFilePath;
	/**
	 * Supplies the config path, the config analyzer and an image builder for each task's runner.
	 */
	private TaskControlContext context;
	/**
	 * Set once, under the tasks lock, by dispose; after that proceed returns at once and periodic
	 * writes stop.
	 */
	private boolean disposed = false;

	public TaskControl() {
		// 指定为后台任务，防止程序自动退出
		timer = new Timer("TaskControlTimeEventTimer", true);
		// The moment of construction serves as "today" for TaskTimeEventBuilder until
		// EventListInitTask moves it to the next day.
		calendar = Calendar.getInstance();
	}

	public Calendar getDate() {
		// 返回克隆对象，避免返回的值被外部修改
		return (Calendar)calendar.clone();
	}

	public void setContext(TaskControlContext taskControlContext) {
		context = taskControlContext;
		// The order below matters: scheduleAllEvents creates runners that register configWriter as
		// a listener, so the writer must exist before events are built.
		configFilePath = taskControlContext.getConfigFilePath();
		// 从 schedule.config 中加载所有的 TaskInfo 到内存中
		loadTasks(configFilePath);
		// 将内存中的所有 task 持久化到文件中
		configWriter = new ConfigWriter(configFilePath);
		// 基于所有的计划任务事件
		scheduleAllEvents();
	}

	TaskAttemptInfo[] buildAttemptInfos(TaskInfo taskInfo) {
		// The analyzer splits the one config into single configs, one per scale, and each becomes
		// one attempt entry.
		SimpleCacheBuildConfig[] saveConfigs = context.getConfigAnalyzer().analyst(new BuildConfig[]{taskInfo.config});
		TaskAttemptInfo[] attemptInfos = new TaskAttemptInfo[saveConfigs.length];
		for (int i = 0; i < attemptInfos.length; i ++) {
			TaskAttemptInfo taskAttemptInfo = new TaskAttemptInfo();
			// The message gets the scale and the tile count that computeTotalCount gives for that
			// single config.
			taskAttemptInfo.attemptInfo = resourceManager.getMessage("PRECACHE_ATTEMPT_INFO", new Object[]{String.valueOf(saveConfigs[i].scale), String.valueOf(computeTotalCount(saveConfigs[i]))});
			taskAttemptInfo.scale = "1:" + String.valueOf(saveConfigs[i].scale);
			attemptInfos[i] = taskAttemptInfo;
		}
		return attemptInfos;
	}

	/**
	 * 设置任务列表
	 * @param tasks 任务列表
	 */
	void setTasks(List<TaskWithRuningInfo> tasks) {
		// Only the list reference changes; no events are rescheduled and nothing is saved.
		this.tasks = tasks;
	}

	private void loadTasks(String configFilePath) {
		synchronized (tasks) {
			// If the file can't be parsed, the method returns and the tasks already in memory stay
			// unchanged.
			Document doc = XMLTool.parse(new File(configFilePath));
			if (doc == null) {
				return;
			}
			Node configNode = doc.getDocumentElement();
			// 将 Task 节点转换为 TaskWithDetail
			Object value = XMLTransformUtils.fromNode(configNode, new String[]{ "Task"}, new Class<?>[]{TaskWithRuningInfo.class});
			// The list is cleared only after the conversion yields a list, so a bad root element
			// leaves the current tasks intact.
			if (!(value instanceof List)) {
				return;
			}
			List<?> values = (List<?>)value;
			tasks.clear();
			for (Object v : values) {
				// Entries of other types are dropped silently; the transient runner and events of
				// loaded tasks stay null until buildTimeEvents fills them.
				if (!(v instanceof TaskWithRuningInfo)) {
					continue;
				}
				tasks.add((TaskWithRuningInfo)v);
			}
		}
	}

	private List<TaskWithRuningInfo> getTasks() {
		return tasks;
	}

	private void scheduleAllEvents() {
		// Passing null leaves relatedEvent alone here, because buildTimeEvents already stores each
		// task's own events.
		scheduleEvents(null, buildTimeEvents());
	}

	private void scheduleEvents(TaskWithRuningInfo preCacheTask, List<TimeEvent> timeEvents) {
		if (preCacheTask != null) {
			preCacheTask.relatedEvent = timeEvents;
		}
		for (TimeEvent timeEvent : timeEvents) {
			// Each event is scheduled once at its absolute time; java.util.Timer runs an event
			// whose time has already passed right away.
			timer.schedule(timeEvent, timeEvent.getTime());
		}
	}

	private List<TimeEvent> buildTimeEvents() {
		List<TimeEvent> timeEvents = new ArrayList<TimeEvent>();
		// Events are built against the current stored date, so after the midnight event they refer
		// to the new day.
		TaskTimeEventBuilder taskTimeEventBuilder = new TaskTimeEventBuilder(getDate());
		synchronized (tasks) {
			List<TaskWithRuningInfo> currentTasks = getTasks();
			for (TaskWithRuningInfo task : currentTasks) {
				// States left mid-change by a previous run are resolved to final ones before
				// events are built, e.g. PRE_PAUSED becomes PAUSED.
				if (isPreState(task)) {
					task.state.runState = computeRunState(task);
				}
				// Runners are transient, so tasks loaded from file get one here; on a midnight
				// rebuild an existing runner is reused.
				if (task.runner == null) {
					TaskRunner runner = createRunner(task);
					if (runner != null) {
						task.runner = runner;
					} else {
						// A task whose workspace can't be opened is marked ERROR but still gets
						// its events built.
						task.state.runState = RunState.ERROR;
					}
				}
				List<TimeEvent> taskTimeEvents = taskTimeEventBuilder.build(task);
				timeEvents.addAll(taskTimeEvents);
				// Kept so that pause, stop, proceed and delete can cancel exactly these events
				// later.
				task.relatedEvent = taskTimeEvents;
			}
		}
		// 每天 0 点 0 分 30 秒 自动重新生成当前任务
		timeEvents.add(createInitTaskEvent());
		return timeEvents;
	}

	private RunState computeRunState(TaskWithRuningInfo task) {
		// Only called for the three pre-states, so the default branch covers PRE_STOPPED.
		switch (task.state.runState) {
			case PRE_PAUSED:
				return RunState.PAUSED;
			case PRE_WAITTING:
				return RunState.WAITTING;
			default:
				return RunState.STOPPED;
		}
	}

	private boolean isPreState(TaskWithRuningInfo task) {
		return Arrays.asList(new RunState[]{RunState.PRE_PAUSED, RunState.PRE_STOPPED, RunState.PRE_WAITTING}).contains(task.state.runState);
	}

	/**
	 * Returns null when the workspace path is null, the workspace can't be opened, or opening
	 * throws a RuntimeException; callers then mark the task ERROR.
	 */
	private TaskRunner createRunner(TaskWithRuningInfo task) {
		String workspace = task.info.config.workspacePath;
		if (workspace == null) {
			logger.warn(resourceManager.getMessage("TASK_CONFIG_WORKSPACE_NULL"));
			return null;
		}
		Workspace ws = null;
		try {
			WorkspaceConnectionInfo info = WorkspaceConnectionInfo.parse(workspace);
			// The workspace is only opened as a check; the finally block hands it back to the
			// container, so the runner doesn't keep it.
			ws = WorkspaceContainer.get(info, this);
			if (ws == null) {
				logger.warn(resourceManager.getMessage("TASK_CONFIG_WORKSPACE_OPEN_FAILED"));
				logger.debug(resourceManager.getMessage("TASK_CONFIG_WORKSPACE_NOTEXIST", workspace));
				return null;
			}
		} catch (RuntimeException runtimeException) {
			logger.warn(runtimeException.getMessage());
			return null;
		} finally {
			if (ws != null) {
				WorkspaceContainer.remove(ws, this);
			}
		}
		TaskRunner taskRunner = new TaskRunner(task, context.getCacheImageBuilder(task.info));
		// Makes every completed task trigger a save of the config file.
		taskRunner.taskCompletedEvent.addListener(configWriter);
		return taskRunner;
	}

	private TimeEvent createInitTaskEvent() {
		return new EventListInitTask(this);
	}

	public BuildTask addTask(TaskInfo taskInfo) {
		// Validation and initialization run before the lock; either can throw
		// IllegalArgumentException, and then nothing is added.
		validateTaskInfo(taskInfo);
		TaskWithRuningInfo task = new TaskWithRuningInfo();
		initTask(task, taskInfo);
		synchronized (tasks) {
			List<TaskWithRuningInfo> currentTasks = getTasks();
			// 检查是否存在相同的任务
			checkDuplicateTask(taskInfo.config, currentTasks, null);
			currentTasks.add(task);
		}
		// The file is saved before events are scheduled, so the new task is on disk even if
		// scheduling fails.
		configWriter.save();
		scheduleEvents(task, new TaskTimeEventBuilder(getDate()).build(task));
		// Returns a separate BuildTask built from the new record.
		return new BuildTask(task);
	}

	private void checkDuplicateTask(BuildConfig config, List<TaskWithRuningInfo> currentTasks, String ignoreId) {
		for (TaskWithRuningInfo task : currentTasks) {
			// proceed passes the task's own id so it doesn't match itself; with a null ignoreId
			// every task is checked.
			if (task.id.equals(ignoreId)) {
				continue;
			}
			if (isSameTaskActive(config, task)) {
				throw new IllegalArgumentException(resourceManager.getMessage("SAME_TASK_EXIST"));
			}
		}
	}

	private boolean isSameTaskActive(BuildConfig config, TaskWithRuningInfo runningTask) {
		BuildConfig current = runningTask.info.config;
		// Same task means the same workspace path and map name, both compared without case.
		boolean isSameTask = current.workspacePath.equalsIgnoreCase(config.workspacePath) && current.mapName.equalsIgnoreCase(config.mapName);
		List<RunState> activeStates = Arrays.asList(new RunState[]{
				// 新任务
				RunState.NEW,
				// 执行中
				RunState.RUNNING,
				// 暂停中
				RunState.PRE_PAUSED,
				// 停止中
				RunState.PRE_STOPPED,
				// 等待中
				RunState.PRE_WAITTING,
				// 继续中
				RunState.WAITTING,
				// 错误
				RunState.ERROR
		});
		RunState runState = runningTask.state.runState;
		// A matching task blocks only in the listed states; one in a state outside the list, such
		// as PAUSED or STOPPED, doesn't count as a duplicate.
		return isSameTask && activeStates.contains(runState);
	}

	private void validateTaskInfo(TaskInfo task) {
		// Each check throws IllegalArgumentException with the localized message for the first
		// missing field.
		checkNotNull(task, "NULL_TASK_INFO");
		BuildConfig config = task.config;
		checkNotNull(config, "NULL_TASK_CONFIG");
		if (config.bounds != null) {
			// bounds的父元素不能为 null
			checkNotNull(config.bounds, "NULL_CONFIG_BOUNDS_ELEMENT");
		}
		checkNotNull(config.mapName, "NULL_CONFIG_MAPNAMES");
		checkNotNull(config.cacheVersion, "NULL_CONFIG_CACHEVERSION");
		// For cache version 5.0, global tiles need levels and other tile types need scales; every
		// other version needs scales.
		if (CacheVersion.VERSION_50.equals(config.cacheVersion)) {
			checkNotNull(config.tileType, "NULL_CONFIG_TILETYPE");
			// 如果是 global 类型的切片，需要保证 levels 不能为 null；否则需要保证 scales 不能为 null
			if (TileType.GLOBAL.equals(config.tileType)) {
				checkNotNull(config.levels, "NULL_CONFIG_LEVELS");
			} else {
				checkNotNull(config.scales, "NULL_CONFIG_SCALES");
			}
		} else {
			checkNotNull(config.scales, "NULL_CONFIG_SCALES");
		}
		checkNotNull(config.size, "NULL_CONFIG_SIZEES");
		checkNotNull(config.storeType, "NULL_CONFIG_STORETYPE");
		checkNotNull(config.workspacePath, "NULL_CONFIG_WORKSPACE_CONNECT_STRING");
	}

	private <T> void checkNotNullElements(T[] array, String messageKey) {
		for (int i = 0 ; i < array.length ; i ++) {
			checkNotNull(array[i], messageKey);
		}
	}

	/**
	 * The message key is looked up in resourceManager only when the check fails.
	 */
	private void checkNotNull(Object value, String messageKey) {
		if (value == null) {
			throw new IllegalArgumentException(resourceManager.getMessage(messageKey));
		}
	}

	private void checkNotNullWithArg(Object value, String messageKey, String messageArgs) {
		if (value == null) {
			throw new IllegalArgumentException(resourceManager.getMessage(messageKey, messageArgs));
		}
	}

	// 初始化一个任务
	private void initTask(TaskWithRuningInfo task, TaskInfo taskInfo) {
		// The analyzer yields one single config per scale or level; a null or empty result rejects
		// the whole task.
		SimpleCacheBuildConfig[] configs = context.getConfigAnalyzer().analyst(new BuildConfig[]{taskInfo.config});
		if (configs == null || configs.length == 0) {
			throw new IllegalArgumentException(resourceManager.getMessage("ERROR_CONFIG"));
		}
		// 计算总数
		long totalCount = 0L;
		// 完成个数
		long completeCount = 0L;
		// 计算所有的 scaleInfos
		ScaleInfo[] scaleInfos = new ScaleInfo[configs.length];
		int count = 0;
		ScaleInfo[] oldScaleInfos = null;
		// When setTask edits a task, its state is still there, so progress per scale or level can
		// be matched and kept; for a new task the state is null.
		if (task.state != null) {
			// 之前已经有了 ScaleInfos （因为是修改对应的任务）
			oldScaleInfos = task.state.scaleInfos;
		}
		for (SimpleCacheBuildConfig config : configs) {
			ScaleInfo scaleInfo = null;
			// Global 5.0 tiles: one tile spans 180/2^level degrees, and the count is
			// floor(width/unit) × floor(height/unit); e.g. level 1 gives unit 90, and bounds 360 ×
			// 180 give 4 × 2 = 8.
			if (CacheVersion.VERSION_50.equals(config.cacheVersion) && TileType.GLOBAL.equals(config.tileType)) {
				scaleInfo = findScaleInfoByLevel(oldScaleInfos, config.level);
				if (scaleInfo == null) {
					scaleInfo = new ScaleInfo();
					scaleInfo.level = config.level;
					BigDecimal unitWidth = new BigDecimal(180.00D / Math.pow(2D,config.level));
					BigDecimalRectangle2D bounds = config.bounds;
					BigDecimal width = bounds.rightTop.x.subtract(bounds.leftBottom.x);
					BigDecimal height = bounds.rightTop.y.subtract(bounds.leftBottom.y);
					// Bounds narrower than one tile are widened to one tile, so each level counts
					// at least one tile.
					if (width.compareTo(unitWidth) < 0) {
						// 如果当前增量小于单位增量，那么需要重置为单位增量
						width = unitWidth;
					}
					if (height.compareTo(unitWidth) < 0) {
						height = unitWidth;
					}
					BigDecimal countX = width.divideToIntegralValue(unitWidth);
					BigDecimal countY = height.divideToIntegralValue(unitWidth);
					scaleInfo.totalCount = countX.longValue() * countY.longValue();
				}
			} else  {
				// Other configs are matched by scale; a new entry gets its total from the bounds
				// and the tile extent.
				scaleInfo = findScaleInfo(oldScaleInfos, config.scale);
				if (scaleInfo == null) {
					scaleInfo = new ScaleInfo();
					// 如果不存在，那么就新增一个
					scaleInfo.scale = config.scale;
					// 计算总瓦片
					scaleInfo.totalCount = computeTotalCount(config);
				}
			}
			// 如果已经完成，那么会将完成次数保存起来
			if (scaleInfo.curCount == scaleInfo.totalCount) {
				// Only fully finished scales keep their progress; e.g. 100 of 100 stays done and
				// adds 100, while 40 of 100 restarts at 0.
				completeCount += scaleInfo.curCount;
			} else {
				scaleInfo.curCount = 0;
			}
			totalCount += scaleInfo.totalCount;
			scaleInfos[count ++] = scaleInfo;
		}


		// An existing id is kept on edit so the task can still be found by the same id.
		if (task.id == null) {
			task.id = generateTaskId();
		}
		task.info = new TaskInfo(taskInfo);
		// The state is replaced completely, so runState becomes NEW and elapsed time is reset;
		// only the computed counts carry over.
		task.state = createInitialState();
		task.state.completeCount = completeCount;
		task.state.completed = completeCount;
		task.state.totalCount = totalCount;
		task.state.scaleInfos = scaleInfos;
		// Kept so the runner can work through the single configs in order.
		task.singleConfigs = configs;
		// A new runner is created for the new config; on failure the task is marked ERROR and not
		// rejected.
		TaskRunner runner = createRunner(task);
		if (runner != null) {
			task.runner = runner;
		} else {
			task.state.runState = RunState.ERROR;
		}
	}

	/**
	 * Returns a copy, so changing the new state doesn't touch the old array; the 1e-15 tolerance
	 * treats scales as equal only when practically identical.
	 */
	private ScaleInfo findScaleInfo(ScaleInfo[] oldScaleInfos, double scale) {
		ScaleInfo result = null;
		if (oldScaleInfos == null) {
			return result;
		}
		for (ScaleInfo old : oldScaleInfos) {
			if (Math.abs(old.scale - scale) < 1e-15) {
				return new ScaleInfo(old);
			}
		}
		return result;
	}

	/**
	 * Levels must match exactly; as with scales, a copy is returned.
	 */
	private ScaleInfo findScaleInfoByLevel(ScaleInfo[] oldScaleInfos, int level) {
		ScaleInfo result = null;
		if (oldScaleInfos == null) {
			return result;
		}
		for (ScaleInfo old : oldScaleInfos) {
			if (old.level - level == 0) {
				return new ScaleInfo(old);
			}
		}
		return result;
	}

	public void setTask(String id, TaskInfo newTask) {
		// Rejects a task that is RUNNING or WAITTING, rebuilds it in place under the lock, and
		// leaves it STOPPED; its scheduled events are left as they were.
		validateTaskInfo(newTask);
		TaskWithRuningInfo old = null;
		synchronized (tasks) {
			old = findTask(id);
			// 检查当前的 task 是否不是处于 Running 或者 Waitting 的状态
			checkNotRunning(old);
			initTask(old, newTask);
			// 将任务置于停止状态
			old.state.runState = RunState.STOPPED;
		}
		configWriter.save();
	}

	/**
	 * Removes the task under the lock, then cancels its events, disposes its runner and saves, all
	 * outside the lock.
	 */
	public void deleteTask(String id) {
		TaskWithRuningInfo deleted = null;
		synchronized (tasks) {
			// 将找到的任务删除掉即可
			int i = -1;
			int deletedIndex = -1;
			List<TaskWithRuningInfo> tasks = getTasks();
			// Stops at the first task with a matching id.
			while (++ i < tasks.size() && deleted == null && deletedIndex == -1) {
				TaskWithRuningInfo task = tasks.get(i);
				if (task.id.equals(id)) {
					deleted = task;
					deletedIndex = i;
				}
			}
			if (deleted == null) {
				// An unknown id and a running task both throw IllegalArgumentException, and the
				// list stays unchanged.
				throw new IllegalArgumentException(resourceManager.getMessage("TASK_NOT_EXIST", id));
			}
			checkNotRunning(deleted);
			tasks.remove(deletedIndex);
		}
		cancelRelatedEvents(deleted);
		if (deleted.runner != null) {
			deleted.runner.dipose();
		}
		// 写入修改的内容
		configWriter.save();
	}

	private void checkNotRunning(TaskWithRuningInfo task) {
		// A task without state passes; only RUNNING and WAITTING block edits and deletion.
		if (task.state == null) {
			return;
		}
		if (RunState.RUNNING.equals(task.state.runState) || RunState.WAITTING.equals(task.state.runState)) {
			throw new IllegalArgumentException(resourceManager.getMessage("TASK_IS_RUNNING", task.id));
		}
	}

	public void pause(String id) {
		TaskWithRuningInfo runningInfo = null;
		synchronized (tasks) {
			// findTask throws for an unknown id before any event is cancelled.
			runningInfo = findTask(id);
		}
		// Pending events are cancelled first so that no scheduled start resumes the task after it
		// is paused.
		cancelRelatedEvents(runningInfo);
		// Without a runner, e.g. after a workspace error, only the events are cancelled and the
		// file is saved.
		if (runningInfo.runner != null) {
			runningInfo.runner.pause(RunState.PAUSED);
		}
		configWriter.save();
	}

	public void proceed(String id) {
		TaskWithRuningInfo runningInfo = null;
		synchronized (tasks) {
			if (disposed) {
				return;
			}
			runningInfo = findTask(id);
			// Refuses to resume if another active task uses the same workspace and map.
			checkDuplicateTask(runningInfo.info.config, getTasks(), id);
		}
		// 1 取消掉所有未进行的事件
		cancelRelatedEvents(runningInfo);
		if (runningInfo.state == null) {
			// 恢复的时候一定要保证 TaskState 不为 null
			runningInfo.state = createInitialState();
		}
		// 2 标记当前为等待状态，即等待上面关闭的逻辑处理完毕
		runningInfo.state.runState = RunState.WAITTING;
		// 3 写入修改的内容
		configWriter.save();
		// 4 重新计划新的计划事件
		scheduleEvents(runningInfo, new TaskTimeEventBuilder(getDate()).build(runningInfo));
	}

	private void cancelRelatedEvents(TaskWithRuningInfo task) {
		// relatedEvent is null for a task that has never been scheduled.
		if (task.relatedEvent != null) {
			for (TimeEvent taskEvent : task.relatedEvent) {
				// cancel will stop timer thread execute task.
				taskEvent.cancel();
			}
			// Clearing the list empties the same list object that scheduleEvents stored on the
			// task.
			task.relatedEvent.clear();
		}
	}

	/**
	 * Callers hold the tasks lock while it scans; an unknown id throws IllegalArgumentException
	 * with TASK_NOT_EXIST.
	 */
	private TaskWithRuningInfo findTask(String id) {
		TaskWithRuningInfo runningInfo = null;
		int index = -1;
		List<TaskWithRuningInfo> tasks = getTasks();
		while (++ index < tasks.size() && runningInfo == null) {
			TaskWithRuningInfo task = tasks.get(index);
			if (task.id.equals(id)) {
				runningInfo = task;
			}
		}
		checkNotNullWithArg(runningInfo, "TASK_NOT_EXIST", id);
		return runningInfo;
	}

	public void stop(String id) {
		TaskWithRuningInfo runningInfo = null;
		synchronized (tasks) {
			runningInfo = findTask(id);
		}
		// Cancels pending events before stopping the runner, so a scheduled start can't restart
		// the task.
		cancelRelatedEvents(runningInfo);
		if (runningInfo.runner != null) {
			runningInfo.runner.stop();
		}
		// 写入修改的内容
		configWriter.save();
	}

	/**
	 * Partial tiles at the edges aren't counted; e.g. width 1000 with tile width 300 gives 3,
	 * height 500 with tile height 250 gives 2, so 6 tiles.
	 */
	private long computeTotalCount(SimpleCacheBuildConfig config) {
		BigDecimalRectangle2D bounds = config.bounds;
		BigDecimal width = bounds.rightTop.x.subtract(bounds.leftBottom.x);
		BigDecimal height = bounds.rightTop.y.subtract(bounds.leftBottom.y);
		BigDecimal countX = width.divideToIntegralValue(config.tileBoundsWidth);
		BigDecimal countY = height.divideToIntegralValue(config.tileBoundsHeight);
		return countX.longValue() * countY.longValue();
	}

	private TaskState createInitialState() {
		TaskState result = new TaskState();
		result.elapsedTime = 0L;
		result.completeCount = 0L;
		result.completed = 0L;
		// Remain time starts at -1 before any run.
		result.remainTime = -1L;
		result.runState = RunState.NEW;
		return result;
	}

	private String generateTaskId() {
		// A random UUID string, so ids of new tasks don't depend on the list contents.
		return UUID.randomUUID().toString();
	}

	/**
	 * Calls after the first return at once.
	 */
	public void dispose() {
		synchronized (tasks) {
			if (disposed) {
				return;
			}
			// The flag is set before the final write, which is why that write must carry
			// saveForDispose.
			disposed = true;
			// 1 停止所有的事件
			timer.cancel();
			// 2 停止写入线程
			configWriter.dispose();
			// 3 停止所有的任务
			List<TaskWithRuningInfo> currentTasks = getTasks();
			// The final write above already ran, so the file still holds every task before the
			// runners are disposed and the list is cleared.
			for (TaskWithRuningInfo task : currentTasks) {
				// ignore cancel related events.
				if (task.runner != null) {
					task.runner.dipose();
				}
			}
			// 4 清除内存中的所有 task 的引用
			currentTasks.clear();
		}
	}

	/**
	 * Each entry is a new BuildTask built from the record; the array size is fixed while the lock
	 * is held.
	 */
	public BuildTask[] getAllTask() {
		BuildTask[] results = null;
		synchronized (tasks) {
			List<TaskWithRuningInfo> currentTasks = getTasks();
			results = new BuildTask[currentTasks.size()];
			for (int i = 0; i < currentTasks.size(); i++) {
				// 返回的是快照的副本对象，避免客户端修改其中的值
				results[i] = new BuildTask(currentTasks.get(i));
			}
		}
		return results;
	}

	// 为了序列化与反序列化的工具类
	static class TaskWithDetail extends BuildTask {
		private static final long serialVersionUID = -8869089584984969129L;
		// 保存单个 SimpleCacheBuildConfig 数组，以便分层任务在保留执行的信息
		public SimpleCacheBuildConfig[] singleConfigs;
		// 保存当前执行到的 singleConfigs 的索引
		public int singleConfigIndex;
	}

	/**
	 * The runtime form of a task; runner and relatedEvent are transient, so after loading they are
	 * filled by buildTimeEvents or initTask.
	 */
	static class TaskWithRuningInfo extends TaskWithDetail {
		private static final long serialVersionUID = -3659172390259308201L;
		// 只能保存在内存中
		public transient TaskRunner runner;
		/**
		 * The events scheduleEvents put on the timer for this task; cancelRelatedEvents cancels
		 * and clears them.
		 */
		public transient List<TimeEvent> relatedEvent;
		public transient CacheImageBuilder imageBuilder;
		// 最后一次开始执行的时间
		public long lastStart;
		// 最后一次开始时刻的完成个数
		public long completedCountFromLastStart;
	}

	/**
	 * Moves config writes onto its own daemon timer thread, so callers never wait on file IO.
	 */
	class ConfigWriter implements EventListener<TaskRunner, BuildTask> {
		private Timer timer;
		private boolean disposed = false;
		private String configPath;

		public ConfigWriter(String path) {
			// 指定为后台任务，防止程序自动退出
			timer = new Timer("TaskControlConfigWriter", true);
			configPath = path;
		}

		/**
		 * Calls made after dispose are ignored; a delay of 0 runs the write as soon as the writer
		 * thread is free.
		 */
		public void save() {
			if (disposed) {
				return;
			}
			// 启动一个与当前任务无关的异步写入
			timer.schedule(new WriteTaskControlConfigTask(configPath), 0L);
		}

		/**
		 * Synchronized together with the flag so the final write happens once: the timer is
		 * cancelled, then the file is written on the calling thread.
		 */
		public synchronized void dispose() {
			if (disposed) {
				return;
			}
			disposed = true;
			timer.cancel();
			new WriteTaskControlConfigTask(configPath, true).run();
		}

		// 当有一个任务完成之后，将修改的内容写入文件中
		public void eventActivated(Event<TaskRunner, BuildTask> event) {
			// A finished task triggers a save before the log line.
			save();
			logger.debug(resourceManager.getMessage("TASK_COMPLETED", event.getParameter().id));
		}
	}

	/**
	 * Inner class, so it reads the outer tasks list and disposed flag.
	 */
	class WriteTaskControlConfigTask extends TimerTask {
		private String configPath;
		private boolean saveForDispose;

		public WriteTaskControlConfigTask(String path) {
			this(path, false);
		}

		public WriteTaskControlConfigTask(String path, boolean saveForDispose) {
			this.configPath = path;
			this.saveForDispose = saveForDispose;
		}

		/**
		 * Holds the tasks lock for the whole write, so the XML matches one consistent list.
		 */
		public void run() {
			synchronized (tasks) {
				// 如果已经停止，并且不是为了关闭而特殊的写入数据，那么不继续执行任何逻辑
				if (disposed && !this.saveForDispose) {
					return;
				}
				// The time the write takes decides how long the next periodic write waits.
				long writeStart = System.currentTimeMillis();
				// The serializer gets a copy of the list, with TaskWithDetail as the element type.
				List<TaskWithRuningInfo> newTasks = new ArrayList<TaskWithRuningInfo>(tasks);
				Node node = XMLTransformUtils.toNode(newTasks, new String[]{"Task"}, new Class<?>[]{TaskWithDetail.class});
				// If serialization yields no node, nothing is written, but the next write is still
				// scheduled.
				if (node != null) {
					String xmlContent = XMLTransformUtils.toString(node);
					// Opening FileOutputStream truncates the file; try-with-resources closes all
					// three streams, and any failure is only logged.
					try (OutputStream os = new FileOutputStream(configPath);
							OutputStreamWriter osw = new OutputStreamWriter(os, ENCODING);
							BufferedWriter writer = new BufferedWriter(osw);
					) {
						writer.write(xmlContent);
						writer.flush();
					} catch (FileNotFoundException fnf) {
						logger.warn(resourceManager.getMessage("SAVE_CONFIG_FAILED", configPath), fnf);
					} catch (IOException io) {
						logger.warn(resourceManager.getMessage("SAVE_CONFIG_FAILED", configPath), io);
					} catch (Exception ex) {
						logger.warn(resourceManager.getMessage("SAVE_CONFIG_FAILED", configPath), ex);
					}
				}
				long duration = System.currentTimeMillis() - writeStart;
				if (!configWriter.disposed) {
					// Each run schedules exactly one follow-up after ten times its duration plus
					// 30 s, e.g. a 200 ms write waits 32 s; this stops once the writer is
					// disposed.
					configWriter.timer.schedule(new WriteTaskControlConfigTask(configPath), duration * 10L + 30000L);
				}
			}
		}
	}

	/**
	 * A timer event that switches TaskControl to the next day and schedules all task events again.
	 */
	static class EventListInitTask extends TimeEvent {
		private Calendar nextTime;
		private TaskControl taskControl;
		public EventListInitTask(TaskControl taskControl) {
			this.taskControl = taskControl;
			// 下一天 0 点 0 分 30 秒
			Calendar nextDay = this.taskControl.getDate();
			// The time of day is set before the day is added, e.g. a calendar at 15:20 gives
			// 00:00:30 on the following day; milliseconds stay as they were.
			nextDay.set(Calendar.SECOND, 30);
			nextDay.set(Calendar.MINUTE, 0);
			nextDay.set(Calendar.HOUR_OF_DAY, 0);
			// 默认指定的日期为每天的 0 点 0 分 30 秒
			nextDay.add(Calendar.DAY_OF_YEAR, 1);
			this.nextTime = nextDay;
		}
		public Date getTime() {
			return nextTime.getTime();
		}
		public void run() {
			// 修改 TaskControl 的时间概念为下一天，并重新计划所有的任务事件
			taskControl.calendar = nextTime;
			taskControl.scheduleAllEvents();
		}
	}
}
