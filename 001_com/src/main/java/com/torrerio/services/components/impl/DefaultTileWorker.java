/*
 * Runs the worker side of distributed tile generation: it accepts data-deployment and
 * job-deployment requests from a master, keeps state for each job, and hands incoming tile tasks
 * to task runners. deployJob validates the config and deploys on a daemon pool thread, which
 * registers a JobExecutingStuff in jobExecutingStuffs and notifies the master. addTask later finds
 * that entry, builds a runner bound to a local or remote master client when needed, and passes the
 * task to it. Status queries take a snapshot of every registered job, and notifyJobCompleted or
 * dispose release runners, stores and maps. One WorkerConfig, loaded from an XML file when the
 * class initializes, is shared by all runners.
 */
package com.torrerio.services.components.impl;

import com.google.common.collect.Lists;
import com.torrerio.services.components.MapBuilder;
import com.torrerio.services.components.RealspaceBuilder;
import com.torrerio.services.components.TileMaster;
import com.torrerio.services.components.TileMasterClient;
import com.torrerio.services.components.TileMasterClientFactory;
import com.torrerio.services.components.TileStore;
import com.torrerio.services.components.TileTaskRunner;
import com.torrerio.services.components.TileWorker;
import com.torrerio.services.components.WorkerDataManager;
import com.torrerio.services.components.commontypes.ExportedDataPathItem;
import com.torrerio.services.components.commontypes.FileVerificationMode;
import com.torrerio.services.components.commontypes.JobBuildConfig;
import com.torrerio.services.components.commontypes.JobDeploymentStep;
import com.torrerio.services.components.commontypes.JobExecutingState;
import com.torrerio.services.components.commontypes.JobExecutingStates;
import com.torrerio.services.components.commontypes.ProviderConnInfo;
import com.torrerio.services.components.commontypes.TaskAssignmentType;
import com.torrerio.services.components.commontypes.TaskType;
import com.torrerio.services.components.commontypes.ThreadInfos;
import com.torrerio.services.components.commontypes.ThreadRunningInfo;
import com.torrerio.services.components.commontypes.TileTask;
import com.torrerio.services.components.commontypes.TileTaskState;
import com.torrerio.services.components.commontypes.WorkerConfig;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.rest.RestContext;
import com.torrerio.services.util.IterableUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.NamedThreadFactory;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.XMLTool;
import com.torrerio.services.util.XMLTransformUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.cal10n.LocLogger;
import org.w3c.dom.Node;

/**
 * @see TileWorker
 */
public class DefaultTileWorker implements TileWorker, Disposable {
    private static final String configFileName = "iserver-tileservice-worker.xml";

    private static ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.services.components.tileserverresource");

    private static LocLogger logger = LogUtil.getLocLogger(DefaultTileWorker.class,
            resourceManager);

    /**
     * jobId -> JobExecutingStuff
     */
    private ConcurrentHashMap<String, JobExecutingStuff> jobExecutingStuffs = new ConcurrentHashMap<>();

    /**
     * Loaded once at class initialization, so the file is read and rewritten with normalized
     * values before any worker instance exists; every runner initialized in addTask receives this
     * same object.
     */
    private static WorkerConfig workerConfig = loadWorkerConfig();

    private TileMasterClientFactory tileMasterClientFactory = new DefaultTileMasterClientFactory();

    private DefaultTileTaskRunnerFactory taskRunnerFactory = new DefaultTileTaskRunnerFactory();

    private DefaultTileStoreFactory tileStoreFactory = new DefaultTileStoreFactory();

    /**
     * Cached pool of daemon threads; each doDeployJob call submits one DeployJobDamenTask, so
     * deployments of different jobs can run in parallel.
     */
    private ExecutorService deployJobExecutor = Executors
            .newCachedThreadPool(new NamedThreadFactory("deployJobDaemonThread", true));

    private MapBuilder mapBuilder = new MapBuilderImpl();

    private RealspaceBuilder realspaceBuilder = new RealspaceBuilderImpl();

    /**
     * Used only for local master clients; set it through setMaster before a job with a local
     * config is deployed or receives its first task.
     */
    private TileMaster tileMaster;

    /**
     * Must be set before deployData or stopDeployData is called; it is also passed to each job's
     * CheckedJobBuildConfig during deployment.
     */
    private WorkerDataManager dataManager;

    /**
     * One timer shared by all runners of all jobs; it is created with a daemon thread when the
     * first runner is built and is cancelled in dispose.
     */
    private Timer hangDetectTimer;

    public DefaultTileWorker() {
    }

    public void setDataManager(WorkerDataManager value) {
        dataManager = value;
    }

    /**
     * Binds the map and realspace builders to the given REST context; the other collaborators keep
     * their defaults.
     */
    public DefaultTileWorker(RestContext restContext) {
        this.mapBuilder = new MapBuilderImpl(restContext);
        this.realspaceBuilder = new RealspaceBuilderImpl(restContext);
    }

    /**
     * Lets callers supply the runner, store and master client factories and the map builder; the
     * realspace builder keeps its default.
     */
    public DefaultTileWorker(DefaultTileTaskRunnerFactory runnerfactory,
                             DefaultTileStoreFactory storeFactory,
                             MapBuilder mapBuilder,
                             TileMasterClientFactory tileMasterClientFactory) {
        this.taskRunnerFactory = runnerfactory;
        this.tileStoreFactory = storeFactory;
        this.mapBuilder = mapBuilder;
        this.tileMasterClientFactory = tileMasterClientFactory;
    }


    /**
     * Used for runners and maps whose types may or may not support disposal; a null argument fails
     * the instanceof check and is ignored.
     */
    private static void disposeIfDisposable(Object o) {
        if (o instanceof Disposable) {
            ((Disposable) o).dispose();
        }
    }

    /**
     * A portal product gets in-memory defaults with no file access. A missing file gets its
     * directory created and defaults written. Otherwise the file is parsed, and content that
     * cannot be parsed or is not a WorkerConfig falls back to defaults. Both file-based paths end
     * in saveWorkerConfig, so the file is rewritten with normalized thread counts each time.
     */
    private static WorkerConfig loadWorkerConfig() {

        // portal 不使用配置文件
        if (ProductTypeUtil.isPortal()) {
            return new WorkerConfig();
        }

        File f = getConfigFile();

        if (!f.exists()) {
            // 配置文件不存在，该目录也不存在的情况
            if (!f.getParentFile().exists()) {
                f.getParentFile().mkdirs();
            }
            return saveWorkerConfig(null, f);
        }

        WorkerConfig config = null;

        try {
            // Treats the parsed document's first child node as the config root element.
            Node node = XMLTool.parse(f).getChildNodes().item(0);
            Object config2 = XMLTransformUtils.fromNode(node, new String[]{"config"},
                    new Class<?>[]{WorkerConfig.class});

            if (config2 instanceof WorkerConfig) {
                config = new WorkerConfig((WorkerConfig) config2);
            }
        } catch (RuntimeException e) {
            // Only RuntimeException is caught here; config stays null, so saveWorkerConfig
            // substitutes defaults and overwrites the invalid file.
            logger.warn(resourceManager.getMessage("DefaultTileWorker.worker.configfile.notvalid"), e);
        }

        return saveWorkerConfig(config, f);
    }

    /**
     * Uses Tool.getConfigPath and falls back to the master_config environment variable when that
     * path is empty, then resolves config/iserver-tileservice-worker.xml beneath the directory.
     */
    private static File getConfigFile() {
        String configDir = Tool.getConfigPath();

        if (StringUtils.isEmpty(configDir)) {
            configDir = System.getenv("master_config");
        }

        return new File(configDir + '/' + "config" + '/' + configFileName);
    }

    /**
     * Normalizes zero thread counts before writing the file. Write failures are only logged, and
     * the normalized config is returned in either case.
     */
    private static WorkerConfig saveWorkerConfig(WorkerConfig config, File file) {
        if (config == null) {
            config = new WorkerConfig();
        }
        if (config.outputMapThreadCount == 0) {
            config.outputMapThreadCount = 1;
        }
        // Derived after the output count is normalized, so a config with both counts at 0 ends
        // with 1 and 2, and an output count of 3 with a split count of 0 gives 6.
        if (config.splitImageThreadCount == 0) {
            config.splitImageThreadCount = config.outputMapThreadCount * 2;
        }

        String filename = file.getAbsolutePath();
        try {
            Node node = XMLTransformUtils.toNode(config, new String[]{"config"},
                    new Class<?>[]{WorkerConfig.class});
            if (node != null) {
                String s = XMLTransformUtils.toString(node);
                FileUtils.writeStringToFile(new File(filename), s, "utf-8");
            }

        } catch (FileNotFoundException e) {
            logger.warn(resourceManager.getMessage("SAVE_CONFIG_FAILED", filename), e);
        } catch (IOException e) {
            logger.warn(resourceManager.getMessage("SAVE_CONFIG_FAILED", filename), e);
        } catch (Exception e) {
            logger.warn(resourceManager.getMessage("SAVE_CONFIG_FAILED", filename), e);
        }

        return config;
    }

    /**
     * Flattens every data item from the providers and their nested providers, then downloads them
     * on a newly started thread that is not from the pool. The method returns true at once, before
     * any download finishes, and download IOExceptions are only logged. When there are no data
     * items, no thread is started.
     */
    @Override
    public boolean deployData(ProviderConnInfo[] providerConnectionInfos, String masterAddress,
                              boolean readOnly, String id, FileVerificationMode verificationMode) throws IOException {
        logger.debug("DefaultTileWorker: the tile worker receive the request of deployData from tilemaseter "
                + masterAddress + " readOnly is " + readOnly + " ,verificationMode is " + verificationMode);
        final List<ExportedDataPathItem> dataItems = Lists.newLinkedList();
        collectDataItems(dataItems, Arrays.asList(providerConnectionInfos));
        if (!dataItems.isEmpty()) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        logger.debug("DefaultTileWorker: the worker dataManager start to  receive the request of deployData from tilemaseter "
                                + masterAddress + " readOnly is " + readOnly + " ,verificationMode is " + verificationMode);
                        dataManager.downloadData(dataItems, masterAddress, id, verificationMode, readOnly);
                        logger.debug("DefaultTileWorker: the worker dataManager finished to  downloadData from tilemaseter "
                                + masterAddress);
                    } catch (IOException e) {
                        logger.warn(masterAddress, e);
                    }
                }
            }.start();
        }
        return true;
    }

    /**
     * Asks the data manager to stop each listed download and returns true without checking the
     * outcome.
     */
    @Override
    public boolean stopDeployData(String[] masterSideIds) {
        //停止下载数据
        for (String masterSideId : masterSideIds) {
            dataManager.stopDownloadData(masterSideId);
        }
        return true;
    }

    /**
     * Depth-first: each provider's own items are appended before those of its inner providers, so
     * the list follows the provider tree. Null or empty provider lists and empty item arrays add
     * nothing.
     */
    private void collectDataItems(List<ExportedDataPathItem> runnerList,
                                  List<ProviderConnInfo> providerConnInfos) {
        if (CollectionUtils.isEmpty(providerConnInfos)) {
            return;
        }

        for (ProviderConnInfo provider : providerConnInfos) {
            if (!ArrayUtils.isEmpty(provider.dataItems)) {
                runnerList.addAll(Arrays.asList(provider.dataItems));
            }

            collectDataItems(runnerList, provider.innerProviders);
        }
    }

    @Override
    public boolean deployJob(JobBuildConfig pConfig) {
        return doDeployJob(pConfig, null);
    }

    /**
     * Returns false only when validation fails; otherwise deployment runs asynchronously, and true
     * means only that it was queued. The master client is created on the calling thread, inside
     * the DeployJobDamenTask constructor, before submission.
     */
    public boolean doDeployJob(JobBuildConfig pConfig, JobDeployedCallBack callback) {
        logger.debug("worker of " + Tool.getServerSign() + " receive the job " + pConfig.jobId + " ,and will deploy it ");
        try {
            validateJobConfig(pConfig);
        } catch (IllegalArgumentException e) {
            logger.debug(e.getMessage(), e);
            return false;
        }

        deployJobExecutor.submit(new DeployJobDamenTask(pConfig, callback));

        return true;
    }

    /**
     * A task can be added only after its job's deployment has registered an entry in
     * jobExecutingStuffs; otherwise IllegalStateException is thrown. DATAPREPROCESSTASK tasks go
     * to the job's preprocessing runner and all others to its main runner. The result is a fresh
     * snapshot of every job's state, not only this job's.
     */
    @Override
    public JobExecutingStates addTask(TileTask task) {
        try {
            requireNonNull(task, "task");
            requireNonNull(task.scaleConfigs, "scaleConfigs");
            requireNonNull(task.jobId, "jobId");

            JobExecutingStuff stuff = jobExecutingStuffs.get(task.jobId);

            if (stuff == null) {
                throw new IllegalStateException("stuff of job " + task.jobId + " is null");
            }

            TileTaskRunner runner = (task.taskType == TaskType.DATAPREPROCESSTASK) ? stuff.dataPreProcessRunner : stuff.runner;

            // Runner creation happens while holding the job entry's lock, so concurrent first
            // tasks for the same job run this block one at a time.
            if (runner == null) {
                synchronized (stuff) {
                    CheckedJobBuildConfig config = stuff.config;
                    runner = stuff.runner;
                    if (runner == null) {
                        if (hangDetectTimer == null) {
                            hangDetectTimer = new Timer("TaskHangDetect", true);
                        }

                        // The factory chooses the runner from the task. Before init, the runner
                        // gets a listener that drops the job entry when the runner is disposed, a
                        // local or remote master client depending on config.local, and the shared
                        // hang timer. init then receives the global worker config, the job config,
                        // its store and its map.
                        runner = taskRunnerFactory.createRunner(task);
                        TileMasterClient client = config.local ? new LocalTileMasterClient(
                                tileMaster, config.jobId, Tool.getServerSign()) : new RemoteTileMasterClient(
                                config.masterAddress, config.jobId, Tool.getServerSign());

                        runner.addListener(new RunnerListenerImpl(config.jobId));
                        runner.setMasterClient(client);
                        runner.setCheckTaskTimer(hangDetectTimer);
                        runner.init(workerConfig, config, stuff.store, config.map);
                        stuff.lastActive = System.currentTimeMillis();
                    }

                    if (task.taskType == TaskType.DATAPREPROCESSTASK) {
                        stuff.dataPreProcessRunner = runner;
                    } else {
                        stuff.runner = runner;
                    }
                }
            }

            // Each call passes the task to the runner, including the call that created the runner.
            runner.setTask(task);

            return getJobExecutingStates();

        } catch (RuntimeException e) {
            // The exception is logged with the task id and rethrown unchanged, so the caller still
            // sees it.
            logger.debug("add task exception:" + task.id, e);
            throw e;
        }
    }

    @Override
    public JobExecutingStates whatAreYouDoing() {
        return getJobExecutingStates();
    }

    /**
     * Checks each job's main runner before its preprocessing runner and returns the first non-null
     * state; an id that no runner knows raises IllegalArgumentException. The entries are copied
     * first, so the search runs over a fixed list while jobs are added or removed.
     */
    @Override
    public TileTaskState getTaskState(String tileTaskId) {

        // 收集所有 runner，返回第一个不为空的任务状态
        List<TileTaskRunner> runners = new LinkedList<>();
        List<JobExecutingStuff> copies = new LinkedList<>(jobExecutingStuffs.values());
        IterableUtil.iterate(copies, new JobExecutingStuffVisitor(runners));
        TileTaskRunner[] arr = runners.toArray(new TileTaskRunner[runners.size()]);

        for (TileTaskRunner runner : arr) {
            TileTaskState state = runner.getState(tileTaskId);
            if (state != null) {
                return state;
            }
        }
        throw new IllegalArgumentException("task " + tileTaskId + " does not exist ");
    }

    /**
     * Releases every job's runners, store and map, then cancels the shared hang timer; the entries
     * themselves stay in jobExecutingStuffs.
     */
    @Override
    public void dispose() {
        IterableUtil.iterate(jobExecutingStuffs.values(), new IterableUtil.Visitor<JobExecutingStuff>() {
            @Override
            public boolean visit(JobExecutingStuff stuff) {
                disposeIfDisposable(stuff.runner);
                disposeIfDisposable(stuff.dataPreProcessRunner);
                if (stuff.store != null) {
                    stuff.store.dispose();
                }
                disposeIfDisposable(stuff.config.map);
                return false;
            }
        });
        if (hangDetectTimer != null) {
            hangDetectTimer.cancel();
        }
    }

    public void setMapBuilder(MapBuilder value) {
        this.mapBuilder = value;
    }

    public void setRealspaceBuilder(RealspaceBuilder value) {
        this.realspaceBuilder = value;
    }


    /**
     * Replaces both builders; only jobs deployed afterwards use them, because each deployment
     * hands the builders current at that time to its CheckedJobBuildConfig.
     */
    public void setRestContext(RestContext value) {
        this.mapBuilder = new MapBuilderImpl(value);
        this.realspaceBuilder = new RealspaceBuilderImpl(value);
    }

    /**
     * Invoked once the master has acknowledged a deployment, including the acknowledgement of a
     * repeated deployment of an already registered job; RuntimeExceptions it throws are logged and
     * swallowed.
     */
    public interface JobDeployedCallBack {

        /**
         * do something after job deployed
         */
        void jobDeployed();
    }

    /**
     * Job state shared between the deploy thread, addTask and status queries. The entry is put
     * into the map before config is assigned, so readers must allow config to be null for a short
     * time.
     */
    private class JobExecutingStuff {
        public CheckedJobBuildConfig config;

        public TileTaskRunner runner;

        public TileTaskRunner dataPreProcessRunner;

        public JobExecutingState executingState;

        public long lastActive;

        public TileStore store;

        /**
         * Non-null only while the deploy task runs; getJobExecutingStates reads it to report live
         * deployment progress.
         */
        public ThreadInfos deploymentThreadInfos;

    }

    /**
     * Bound to one job id; when a runner reports disposal, the whole job entry is removed from the
     * map.
     */
    private class RunnerListenerImpl implements TileTaskRunner.RunnerListener {
        private String jobId;

        public RunnerListenerImpl(String jobId) {
            this.jobId = jobId;
        }

        @Override
        public void disposed() {
            jobExecutingStuffs.remove(jobId);
        }

        @Override
        public void taskStarted() {

        }

        @Override
        public void taskCompleted() {

        }
    }

    /**
     * Adds a job's non-null runners to the caller's list, main runner first.
     */
    private static class JobExecutingStuffVisitor implements IterableUtil.Visitor<JobExecutingStuff> {

        private final List<TileTaskRunner> runnerList;

        public JobExecutingStuffVisitor(List<TileTaskRunner> runnerList) {
            this.runnerList = runnerList;
        }

        @Override
        public boolean visit(JobExecutingStuff element) {
            TileTaskRunner saveRunner = element.runner;
            if (saveRunner != null) {
                runnerList.add(saveRunner);
            }
            TileTaskRunner dataRunner = element.dataPreProcessRunner;
            if (dataRunner != null) {
                runnerList.add(dataRunner);
            }
            return false;
        }
    }

    /**
     * The local client uses this worker's tileMaster field; both kinds of client carry the job id
     * and this server's sign.
     */
    private class DefaultTileMasterClientFactory implements TileMasterClientFactory {

        @Override
        public TileMasterClient newLocalClient(TileMaster tileMaster, JobBuildConfig config) {
            return new LocalTileMasterClient(DefaultTileWorker.this.tileMaster,
                    config.jobId, Tool.getServerSign());
        }

        @Override
        public TileMasterClient newRemoteClient(JobBuildConfig config) {
            return new RemoteTileMasterClient(config.masterAddress, config.jobId,
                    Tool.getServerSign());
        }
    }

    /**
     * Builds a timestamped snapshot with one copied JobExecutingState per registered job. For jobs
     * still deploying, the first recorded deployment thread info is written into the live state
     * before it is copied. lastTaskState comes from the main runner, from the preprocessing runner
     * when there is no main runner, and is null otherwise.
     */
    public JobExecutingStates getJobExecutingStates() {
        JobExecutingStates states = new JobExecutingStates();
        states.updateTime = System.currentTimeMillis();
        final List<JobExecutingState> stateList = new LinkedList<>();
        IterableUtil.iterate(jobExecutingStuffs.values(), new IterableUtil.Visitor<JobExecutingStuff>() {
            @Override
            public boolean visit(JobExecutingStuff stuff) {
                ThreadInfos infos = stuff.deploymentThreadInfos;

                if ((infos != null) && (stuff.executingState != null)) {
                    ThreadRunningInfo[] infoarr = infos.getThreadInfos();
                    stuff.executingState.deployJobThreadInfo = infoarr == null || infoarr.length <= 0 ? null
                            : infoarr[0];
                }

                JobExecutingState state = new JobExecutingState(stuff.executingState);

                TileTaskRunner saveRunner = stuff.runner;
                TileTaskRunner preRunner = stuff.dataPreProcessRunner;
                state.lastTaskState = (saveRunner != null) ? saveRunner.getTaskExecutingState()
                        : (preRunner != null ? preRunner.getTaskExecutingState()
                        : null);
                stateList.add(state);

                return false;
            }
        });
        states.jobStates = stateList.toArray(new JobExecutingState[stateList.size()]);
        return states;
    }

    /**
     * Throws IllegalArgumentException for a null config or an empty jobId or dataConnectionString;
     * doDeployJob turns that into a false return.
     */
    private void validateJobConfig(JobBuildConfig config) {
        requireNonNull(config, "jobConfig");
        requireNotEmpty(config.jobId, "jobId");
        requireNotEmpty(config.dataConnectionString, "dataConnectionString");
    }

    private void requireNonNull(Object o, String name) {
        if (o == null) {
            throw new IllegalArgumentException("param" + name + " null");
        }
    }

    private void requireNotEmpty(String o, String name) {
        if (StringUtils.isEmpty(o)) {
            throw new IllegalArgumentException("param " + name + " is empty");
        }
    }

    public void setMaster(TileMaster value) {
        this.tileMaster = value;
    }

    /**
     * Performs one job deployment on a pool thread. It registers the job entry, creates a tile
     * store when the assignment type requires one, and reports completion to the master, recording
     * progress steps through ThreadInfos.
     */
    private class DeployJobDamenTask implements Runnable {
        private JobBuildConfig jobConfig;

        private TileMasterClient masterClient;

        private JobDeployedCallBack callback;

        public DeployJobDamenTask(JobBuildConfig pConfig, JobDeployedCallBack callback) {
            this.jobConfig = pConfig;
            this.masterClient = DefaultTileWorker.this.createMasterClient(pConfig);
            this.callback = callback;
        }

        @Override
        public void run() {
            logger.debug("worker of " + Tool.getServerSign() + " start to deploy the job " + jobConfig.jobId);

            // Stays 0 for repeated deployments and when an exception is thrown, so the finally
            // block logs those cases as failed.
            int succeeded = 0;

            JobExecutingStuff stuff = new JobExecutingStuff();

            ThreadInfos infos = new ThreadInfos();

            try {
                String jobId = jobConfig.jobId;

                // Installed before any step, so the ThreadInfos.update calls below record into
                // infos, which status queries read through stuff.deploymentThreadInfos.
                ThreadInfos.setCurrentInstance(infos);

                stuff.deploymentThreadInfos = infos;
                stuff.executingState = new JobExecutingState();
                stuff.executingState.jobId = jobId;
                // Built before the duplicate check, so an exception here leaves run without
                // registering the job.
                CheckedJobBuildConfig config = new CheckedJobBuildConfig(jobConfig, mapBuilder, realspaceBuilder, dataManager);
                // putIfAbsent lets the first deployment of a job id win; a repeated deployment
                // still notifies the master but leaves the existing entry untouched.
                if (jobExecutingStuffs.putIfAbsent(jobId, stuff) != null) {
                    // 重复部署
                    notifyDeployCompleted();
                    return;
                }
                stuff.config = config;
                stuff.lastActive = System.currentTimeMillis();

                // Only the DEFAULT and CLOUD assignment types get a tile store here; other types
                // leave store null.
                if (((stuff.store == null) && TaskAssignmentType.DEFAULT
                        .equals(config.taskAssignmentType))
                        || TaskAssignmentType.CLOUD.equals(config.taskAssignmentType)) {

                    ThreadInfos.update(JobDeploymentStep.CREATE_STORE);
                    // 缓存
                    stuff.store = tileStoreFactory.createTileStore(jobConfig, false);
                }

                // The master is notified before the FINISHED step is recorded, and this call does
                // not return until the master accepts the notification.
                notifyDeployCompleted();

                ThreadInfos.update(JobDeploymentStep.FINISHED);

                succeeded = 1;
            } finally {
                // Keeps the first thread info in the executing state after deployment ends, then
                // clears deploymentThreadInfos so status snapshots stop refreshing it.
                if (stuff.executingState != null) {
                    ThreadRunningInfo[] array = infos.getThreadInfos();
                    stuff.executingState.deployJobThreadInfo = (array == null || array.length <= 0) ? null
                            : array[0];
                }

                stuff.deploymentThreadInfos = null;

                // Paired with setCurrentInstance at the start, and it runs even when deployment
                // throws.
                ThreadInfos.removeCurrentInstance();

                if (succeeded != 0) {
                    logger.debug("deploy job " + jobConfig.jobId + " successful");
                } else {
                    logger.debug("deploy job " + jobConfig.jobId + " failed");
                }
            }
        }

        private void notifyDeployCompleted() {
            logger.debug("worker of " + Tool.getServerSign() + " finished to  deploy the job " + jobConfig.jobId + " and notify to master ");
            // 重试直到 master 确认收到部署完成通知
            while (!masterClient.notifyJobDeployCompleted(jobConfig.jobId, Tool.getServerSign())) {
            }
            // The callback runs only after the master has acknowledged, and its failures cannot
            // escape the deployment task.
            if(callback!=null){
                try{
                    callback.jobDeployed();
                } catch (RuntimeException e){
                    logger.debug("invoke callback of jobdeployed exception  ", e);
                }
            }
        }
    }

    /**
     * Returns a local client for the in-process master when config.local is set, and otherwise a
     * remote client addressed by masterAddress.
     */
    private TileMasterClient createMasterClient(JobBuildConfig config) {
        return (config.local ? tileMasterClientFactory.newLocalClient(tileMaster, config)
                : tileMasterClientFactory.newRemoteClient(config));
    }

    /**
     * Releases the job's runners, store and map, then removes its entry; an unknown job id changes
     * nothing. The result is true in every case.
     */
    @Override
    public boolean notifyJobCompleted(String jobId) {
        JobExecutingStuff stuff;
        if (null != (stuff = jobExecutingStuffs.get(jobId))) {
            if (stuff.runner != null) {
                stuff.runner.dispose();
            }
            if (stuff.dataPreProcessRunner != null) {
                stuff.dataPreProcessRunner.dispose();
            }
            if (stuff.store != null) {
                stuff.store.dispose();
            }
            if (stuff.config != null) {
                disposeIfDisposable(stuff.config.map);
            }
            jobExecutingStuffs.remove(jobId);
        }
        return true;
    }

    /**
     * Affects only master clients created afterwards, in later doDeployJob calls.
     */
    void setTileMasterClientFactory(TileMasterClientFactory tileMasterClientFactory) {
        this.tileMasterClientFactory = tileMasterClientFactory;
    }
}
