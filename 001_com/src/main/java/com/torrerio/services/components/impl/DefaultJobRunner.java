/*
 * Coordinates one tile-building job across a set of remote worker clients. init turns the build
 * config into a runtime job state, either fresh from the configured scales and regions or rebuilt
 * from a saved JobState. start then schedules a recurring CheckTaskCommand and, through addWorker,
 * submits a DeployJobCommand for each registered worker that the useLocal setting allows. A deploy
 * pushes data and the job config to the worker, waits for notifyJobDeployCompleted, then hands off
 * to DeployTaskCommand, which asks the job state for the next task; notifyTaskCompleted and
 * notifyTaskFailed feed results back and request more work, while workers with nothing to do wait
 * in pendingWorkers. clientCommands, jobState and a lazily created scheduler are shared by these
 * commands, and the scheduler is shut down on stop or once the job completes.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.AbstractRuntimeJobState;
import com.torrerio.services.components.JobDataDeploy;
import com.torrerio.services.components.JobRunner;
import com.torrerio.services.components.JobRunnerListener;
import com.torrerio.services.components.NoValueCalculator;
import com.torrerio.services.components.RuntimeJobStateBuilder;
import com.torrerio.services.components.TileRegionStateManager;
import com.torrerio.services.components.TileWorkerClient;
import com.torrerio.services.components.commontypes.BlankRegion;
import com.torrerio.services.components.commontypes.BlankTileInfo;
import com.torrerio.services.components.commontypes.BuildState;
import com.torrerio.services.components.commontypes.BuildingScaleInfo;
import com.torrerio.services.components.commontypes.CompConnInfo;
import com.torrerio.services.components.commontypes.DataPreProcessInfo;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.JTSGeometris;
import com.torrerio.services.components.commontypes.JobBuildConfig;
import com.torrerio.services.components.commontypes.JobDeployingInfo;
import com.torrerio.services.components.commontypes.JobExecutingState;
import com.torrerio.services.components.commontypes.JobState;
import com.torrerio.services.components.commontypes.MapCompConnInfo;
import com.torrerio.services.components.commontypes.MarkType;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.RealspaceCompConnInfo;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.ScaleBuildConfig;
import com.torrerio.services.components.commontypes.TaskAssignmentType;
import com.torrerio.services.components.commontypes.TaskExecutingState;
import com.torrerio.services.components.commontypes.TaskType;
import com.torrerio.services.components.commontypes.TileIndex;
import com.torrerio.services.components.commontypes.TileMatrix;
import com.torrerio.services.components.commontypes.TileRegion;
import com.torrerio.services.components.commontypes.TileScaleInfo;
import com.torrerio.services.components.commontypes.TileTask;
import com.torrerio.services.components.commontypes.TileTaskBuildResult;
import com.torrerio.services.components.commontypes.TileTaskState;
import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.components.commontypes.TileWorkerInfo;
import com.torrerio.services.components.commontypes.TileWorkerState;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.event.SimpleEventHelper;
import com.torrerio.services.rest.resources.impl.MapComponentHelper;
import com.torrerio.services.rest.resources.impl.RealspaceComponentHelper;
import com.torrerio.services.tilesource.Tile;
import com.torrerio.services.tilesource.TilesetDesc;
import com.torrerio.services.util.DelegatingErrorHandlingCallable;
import com.torrerio.services.util.GeometryUtil;
import com.torrerio.services.util.IterableUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.NamedThreadFactory;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.TileMatrixUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.NotImplementedException;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.slf4j.cal10n.LocLogger;

public class DefaultJobRunner implements JobRunner, Disposable {

    /**
     * Tolerance for matching a requested scale against the scaleBlankTileInfos keys, which are
     * stored as 1 / scaleDenominator; 10e-10 is 1e-9.
     */
    private static final double SCALE_EPSILON = 10e-10;

    /**
     * Pool size used when deployTaskThreadCount is zero or negative.
     */
    private static final int DEFAULT_DEPLOY_THREAD_COUNT = 5;


    private static final ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.services.components.tileserverresource");

    private static final LocLogger logger = LogUtil
            .getLocLogger(DefaultJobRunner.class, resourceManager);

    private JobBuildConfig jobConfig;

    /**
     * Registered workers keyed by worker id, each paired with its DeployJobCommand. Every command
     * looks clients up here, so once an entry is removed, later deploys, progress polls and
     * completion notices for that worker find null and give up.
     */
    private ConcurrentHashMap<String, ClientWithDeployCommand> clientCommands = new ConcurrentHashMap<String, ClientWithDeployCommand>();
    /**
     * Worker info captured in addWorker; handed to the job state when a task completes with a
     * build result.
     */
    private ConcurrentHashMap<String, TileWorkerInfo> workerInfos = new ConcurrentHashMap<String, TileWorkerInfo>();
    private AbstractRuntimeJobState jobState;
    private RuntimeJobStateBuilder stateBuilder;
    private TilesetDesc tilesetDesc;
    /**
     * Tiles per task for a fresh state; read only in createInitialState, so it must be set before
     * init, and 0 falls back to 512.
     */
    private long tileCountPerTask;

    /**
     * Serializes start and stop so the stopped flag, the state change and the scheduler are
     * switched together.
     */
    private final Object stateLock = new Object();
    // 初始化时设为非初始状态
    private volatile boolean stopped = true;
    /**
     * Created on first use by getScheduler and set back to null by shutdownScheduler, so the next
     * getScheduler after a shutdown builds a fresh pool.
     */
    private ScheduledExecutorService scheduler;
    private final Object schedulerLock = new Object();
    /**
     * 检测Task进度的时间间隔
     */
    private long checkTaskInterval = TimeUnit.MINUTES.toMillis(5);
    /**
     * Delegate that fans each notification out to the listeners registered through addListener.
     */
    private JobRunnerListener stateNotifier = SimpleEventHelper.createDelegate(JobRunnerListener.class);
    /**
     * Set at the end of init; start throws IllegalStateException until it is true.
     */
    private volatile boolean initialized = false;
    /**
     * Ids of deployed workers that asked for a task when none was available; guarded by
     * pendingLock and drained by redeployPendingWorkers.
     */
    private Set<String> pendingWorkers = new HashSet<String>();
    private final Object pendingLock = new Object();
    /**
     * Held while task completions update jobState and while getState snapshots it, so a snapshot
     * never interleaves with an update.
     */
    private final Object stateReadLock = new Object();
    /**
     * Blank-tile records keyed by 1 / scaleDenominator, e.g. a 1:5000 scale is stored under
     * 0.0002.
     */
    private ConcurrentHashMap<Double, ScaleBlankTileInfo> scaleBlankTileInfos = new ConcurrentHashMap<Double, ScaleBlankTileInfo>();
    /**
     * Set by confirmBlankRegionInfos and echoed in every getBlankTileInfos result, together with
     * retileJobId.
     */
    private volatile boolean confirmed = false;
    private String retileJobId;
    private TileRegionStateManager regionStateManager;

    /**
     * Size of the scheduler pool; only read when the pool is created, so a change takes effect
     * after the next shutdown.
     */
    private int deployTaskThreadCount = DEFAULT_DEPLOY_THREAD_COUNT;

    /**
     * Attached to each worker in addWorker: a connection failure is treated as a disconnect, and a
     * reconnect re-registers the worker, which redeploys the job to it if the runner is running.
     */
    private TileWorkerClient.WorkerConnectionStateListener connectionListener = new TileWorkerClient.WorkerConnectionStateListener() {

        @Override
        public void connectException(TileWorkerClient client) {
            notifyWorkerDisconnected(client.getId());
        }

        @Override
        public void reConnect(TileWorkerClient client) {
            addWorker(client);
        }
    };

    //region  setter getter

    strictfp void setJobConfig(JobBuildConfig jobConfig) {
        this.jobConfig = jobConfig;
    }

    strictfp String getRetileJobId() {
        return retileJobId;
    }

    strictfp boolean isConfirmed() {
        return confirmed;
    }

    @Override
    public void setTileRegionManager(TileRegionStateManager tileRegionStateManager) {
        this.regionStateManager = tileRegionStateManager;
    }

    strictfp void setClientCommands(ConcurrentHashMap<String, ClientWithDeployCommand> clientCommands) {
        this.clientCommands = clientCommands;
    }

    strictfp ConcurrentHashMap<String, ClientWithDeployCommand> getClientCommands() {
        return clientCommands;
    }

    /**
     * Returns the field itself, so callers see and change the same map the commands use.
     */
    strictfp ConcurrentHashMap<String, TileWorkerInfo> getWorkerInfos() {
        return workerInfos;
    }

    strictfp void setJobState(AbstractRuntimeJobState jobState) {
        this.jobState = jobState;
    }

    strictfp void setScaleBlankTileInfos(ConcurrentHashMap<Double, ScaleBlankTileInfo> scaleBlankTileInfos) {
        this.scaleBlankTileInfos = scaleBlankTileInfos;
    }

    /**
     * Returns the field itself; the rest of this class reads and writes it only under pendingLock.
     */
    strictfp Set<String> getPendingWorkers() {
        return pendingWorkers;
    }

    //endregion

    @Override
    public strictfp void init(JobBuildConfig pConfig, JobState pState, JobDataDeploy dataDeploy) {
        // Steps run in a fixed order: the config is stored first because resolveTileRegion reads
        // this.jobConfig, any resolved region replaces tileRegions before the state-builder
        // factory reads them, and only then is the runtime state created or rebuilt. Without
        // pState a new state is built from the config and reported through notifyStateInited; with
        // pState the saved state is rebuilt without that notice.
        logger.debug("DefaultJobRunner.init.start");

        this.jobConfig = pConfig;

        TileRegion tileRegion = null;
        if (pConfig != null) {
            // Uses the region manager set through setTileRegionManager, so that setter must be
            // called before init to have any effect.
            tileRegion = resolveTileRegion(pConfig);
        }

        // A completed region found by the manager becomes the only tile region, which also turns
        // off data pre-processing in createInitialState.
        if (tileRegion != null) {
            this.jobConfig.tileRegions = new ArrayList<TileRegion>();
            this.jobConfig.tileRegions.add(tileRegion);
        }

        // The factory sees the updated tileRegions, so a resolved region produces a
        // NoValueCalculator for the builder.
        stateBuilder = getRuntimeJobStateBuilderFactory().newInstance(pConfig);
        if (pState == null) {
            createInitialState();
            stateNotifier.notifyStateInited(this.jobConfig, this.jobState);
        } else {
            this.buildJobState(pState);
        }

        // The runtime state gets the same region manager.
        if (jobState != null) {
            jobState.setTileRegionStateManager(regionStateManager);
        }

        if (pConfig != null) {
            this.tilesetDesc = pConfig.tilesetDesc;
        }

        // 监听状态变化
        if (jobState != null) {
            // Blank-tile bookkeeping starts from this listener's notifyScaleCompleted.
            jobState.addListener(new JobStateListenerImpl());
        }
        initialized = true;

        logger.debug("DefaultJobRunner.init.end");

    }

    /**
     * Looks for an already completed region matching this job's pre-processing grid. Realspace
     * image and terrain jobs, jobs without pre-processing info and jobs without a region manager
     * get null, as does any region that is not completed.
     */
    private strictfp TileRegion resolveTileRegion(JobBuildConfig jobConfig) {

        if (jobConfig.tileType == TileType.RealspaceImage || jobConfig.tileType == TileType.Terrain) {
            return null;
        }

        TileRegion tileRegion = null;

        if (jobConfig.dataPreProcessInfo == null) {
            return null;
        }

        // Cell size comes from dividing the cache bounds by the pre-processing column and row
        // counts, e.g. a bounds width of 1000 over 4 columns gives a cell width of 250.
        BigDecimal bigDecimalSpatialWidth = BigDecimal.valueOf(this.jobConfig.cacheBounds.width());
        bigDecimalSpatialWidth = bigDecimalSpatialWidth.divide(BigDecimal.valueOf
                (jobConfig.dataPreProcessInfo.columnCount), 4);

        BigDecimal bigDecimalSpatialHeight = BigDecimal.valueOf(this.jobConfig.cacheBounds.height());
        bigDecimalSpatialHeight = bigDecimalSpatialHeight.divide(BigDecimal.valueOf
                (jobConfig.dataPreProcessInfo.rowCount), 4);


        if (regionStateManager != null) {
            tileRegion = regionStateManager.getSuitableTileRegion(jobConfig, bigDecimalSpatialHeight, bigDecimalSpatialWidth);
        }

        // An unfinished region is discarded so only complete results are reused.
        if (tileRegion != null && !tileRegion.completed) {
            tileRegion = null;
        }

        return tileRegion;

    }

    /**
     * The listener is chained into stateNotifier and receives every state notice this runner
     * publishes.
     */
    @Override
    public strictfp void addListener(JobRunnerListener listener) {
        SimpleEventHelper.addListener(stateNotifier, listener);
    }

    /**
     * 给新加入的Worker部署新Job。
     *
     * @param client
     */
    @Override
    public strictfp void deployJobToWorker(TileWorkerClient client) {
        // Keeps an existing DeployJobCommand for the worker so its retry delay, latch and deployed
        // flag survive, and only the client wrapper is replaced; an unknown worker gets a fresh
        // command.
        ClientWithDeployCommand mediator = clientCommands.get(client.getId());
        DeployJobCommand deployException = (mediator == null) ? new DeployJobCommand(
                client.getId()) : mediator.getDeployCommand();
        clientCommands.put(client.getId(), new ClientWithDeployCommand(client, deployException));
        // resubmit does nothing if the command is running at this moment or has already deployed.
        deployException.resubmit();
    }

    /**
     * Rebuilds runtime state from a saved JobState without any notification.
     */
    private strictfp void buildJobState(JobState pState) {
        this.jobState = stateBuilder.build(pState);
    }

    /**
     * 开始执行作业，提交任务检查命令并为已有Worker部署作业。
     */
    @Override
    public strictfp void start() {
        synchronized (stateLock) {
            logger.debug("DefaultJobRunner.starting");
            // Calling start again while running is a no-op.
            if (!stopped) {
                return;
            }
            if (!this.initialized) {
                throw new IllegalStateException();
            }
            this.stopped = false;
            // The first progress check runs one interval after start; CheckTaskCommand reschedules
            // itself after that.
            this.getScheduler().schedule(new CheckTaskCommand(checkTaskInterval), checkTaskInterval, TimeUnit.MILLISECONDS);

            logger.debug("DefaultJobRunner.schedule.CheckTaskCommand,and checkTaskInterval is " + checkTaskInterval + "ms");

            // The state gets the config before jobState.start() runs, and the state that start
            // returns is published to listeners.
            this.jobState.setConfig(jobConfig);

            this.stateNotifier.notifyStateUpdated(this.jobConfig, jobState.start());

            // Because stopped is now false, addWorker submits a new DeployJobCommand for each
            // worker registered while the runner was stopped.
            for (TileWorkerClient client : clientCommands.values()) {
                this.addWorker(client);

                logger.debug("DefaultJobRunner.starting.addWorker  " + client.getInfo());
            }

            logger.debug("DefaultJobRunner.start.finished");
        }
    }

    /**
     * 生成初始任务状态。
     */
    private strictfp void createInitialState() {
        // Starting totals: nothing completed and an unbounded remaining time until progress is
        // measured.
        JobState state = new JobState();
        state.startTime = System.currentTimeMillis();
        state.elapsedTime = 0;
        state.completed = 0;
        state.remainTime = Long.MAX_VALUE;
        int scaleCount = jobConfig.scaleConfigs.length;
        List<TileScaleInfo> tileCountInfoList = new LinkedList<TileScaleInfo>();
        ScaleBuildConfig[] realBuildConfigs = new ScaleBuildConfig[scaleCount];
        // Job-level cache regions, when given, are resolved once in the config's projection and
        // applied to every scale.
        Geometry[] prjBounds = null;
        if (jobConfig.cacheRegions != null) {
            prjBounds = CacheRegionsResolver.resove(jobConfig.cacheRegions, jobConfig.prjCoordSys);
        }

        // Scales whose regions contain no tiles return null and are skipped, so their slot in
        // realBuildConfigs stays null while the other slots keep the same index as
        // jobConfig.scaleConfigs.
        for (int i = 0; i < scaleCount; i++) {
            ScaleBuildConfig scaleConfig = jobConfig.scaleConfigs[i];
            TileScaleInfo caculateTileScaleInfo = caculateTileScaleInfo(scaleConfig, prjBounds);

            if (caculateTileScaleInfo == null) {
                continue;
            }

            tileCountInfoList.add(caculateTileScaleInfo);
            state.total += caculateTileScaleInfo.total;
            realBuildConfigs[i] = new ScaleBuildConfig(jobConfig.scaleConfigs[i]);

        }

        state.scaleInfos = tileCountInfoList.toArray(new TileScaleInfo[tileCountInfoList.size()]);
        state.scaleConfigs = realBuildConfigs;
        // Orders scaleInfos by descending scaleDenominator with pairwise swaps, e.g. 1000, 5000,
        // 2000 becomes 5000, 2000, 1000, so building starts at the largest denominator.
        for (int i = 0; i < state.scaleInfos.length; i++) {
            for (int j = i + 1; j < state.scaleInfos.length; j++) {
                TileScaleInfo b = state.scaleInfos[i];
                TileScaleInfo c = state.scaleInfos[j];
                if (b.scaleDenominator < c.scaleDenominator) {
                    TileScaleInfo bc = b;
                    state.scaleInfos[i] = c;
                    state.scaleInfos[j] = bc;
                }
            }
        }
        // Building begins at the first matrix of the first sorted scale; at least one scale must
        // have produced tiles, since element 0 is read directly.
        state.buildingScale = new BuildingScaleInfo(state.scaleInfos[0], state.scaleInfos[0].matrixes
                .get(0).startingIndex);

        // Zero means no count was set, and 512 tiles per task is used.
        state.setTileCountPerTask(tileCountPerTask == 0 ? 512 : tileCountPerTask);

        // Pre-processing applies only when no tile region was reused, pre-processing info exists,
        // the tiles are neither realspace image nor terrain, and tasks are assigned the default
        // way.
        boolean isUseDataPreProcess = jobConfig.tileRegions == null || jobConfig.tileRegions.size() == 0;

        boolean useDataPreProcess = (isUseDataPreProcess
                && jobConfig.dataPreProcessInfo != null
                && TileType.RealspaceImage != jobConfig.tileType
                && TileType.Terrain != jobConfig.tileType) && TaskAssignmentType.DEFAULT.equals(jobConfig.taskAssignmentType);

        if (useDataPreProcess) {
            applyDataPreProcess(jobConfig.dataPreProcessInfo, state);
        }

        // The runtime state wraps the finished JobState.
        this.jobState = stateBuilder.build(state);
    }

    /**
     * 计算某一比例尺下的TileScaleInfo。
     *
     * @param scaleConfig
     * @param regions
     * @return
     */
    protected strictfp TileScaleInfo caculateTileScaleInfo(ScaleBuildConfig scaleConfig, Geometry[] regions) {
        // 如果发布时选择了按区域并勾选了当前缩放级别
        TileScaleInfo rtn;
        // Three sources in priority order: job-level regions, then the scale's own cache regions,
        // then the whole cache bounds.
        if (regions != null) {
            // 将面压缩至不会因为压缩而丢失数据，并减小数据量
            Geometry[] compress = GeometryUtil.simpleCompress(regions, Math.min(scaleConfig.tileBoundsWidth.doubleValue()
                    , scaleConfig.tileBoundsHeight.doubleValue()));

            // Compression tolerance is the smaller tile side, e.g. 256 by 128 tile bounds give
            // 128; if the compressed shapes are invalid the original regions are used instead.
            if (!GeometryUtil.valid(compress)) {
                compress = regions;
            }

            rtn = scaleInfoFromGeometries(jobConfig.originalPoint, scaleConfig, compress, null);
        } else if (ArrayUtils.isNotEmpty(scaleConfig.cacheRegions)) {
            rtn = scaleInfoFromRegions(jobConfig.originalPoint, scaleConfig);
        } else {
            rtn = initScaleInfoByCacheBounds(jobConfig.originalPoint, scaleConfig, jobConfig.cacheBounds);
        }
        // A null result means the regions cover no tiles at this scale.
        if (rtn == null) {
            return null;
        }
        // Resets the progress fields so a new state starts from nothing built.
        rtn.completedRegion = null;
        rtn.scaleDenominator = scaleConfig.scaleDenominator;
        rtn.completed = 0;
        rtn.workerBuildingInfos = null;

        return rtn;
    }


    /**
     * Adds a single-scale grid for data pre-processing: the cache bounds are split into
     * columnCount by rowCount cells and the resulting tile matrix is stored on the state as
     * dataPreProcessBuildConfig and dataPreProcessState. Zero counts or a null state return early,
     * which also keeps zero out of the divisions below.
     */
    private strictfp void applyDataPreProcess(DataPreProcessInfo dataPreProcessInfo, JobState pState) {
        if (dataPreProcessInfo.columnCount == 0 || dataPreProcessInfo.rowCount == 0 || pState == null) {
            return;
        }
        // Only the tile bounds of this config are filled in; it carries no scale denominator.
        ScaleBuildConfig scaleConfig = new ScaleBuildConfig();
        TileScaleInfo tileScaleInfo = new TileScaleInfo();


        BigDecimal bigDecimalSpatialWidth = BigDecimal.valueOf(this.jobConfig.cacheBounds.width());
        bigDecimalSpatialWidth = bigDecimalSpatialWidth.divide(BigDecimal.valueOf
                (dataPreProcessInfo.columnCount), 4);

        BigDecimal bigDecimalSpatialHeight = BigDecimal.valueOf(this.jobConfig.cacheBounds.height());
        bigDecimalSpatialHeight = bigDecimalSpatialHeight.divide(BigDecimal.valueOf
                (dataPreProcessInfo.rowCount), 4);

        scaleConfig.tileBoundsHeight = bigDecimalSpatialHeight;
        scaleConfig.tileBoundsWidth = bigDecimalSpatialWidth;

        // Matrix covering the cache bounds with cells of the computed size, anchored at the job's
        // original point.
        final TileMatrix tileMatrix = TileMatrixUtil.getTileMatrix(this.jobConfig.originalPoint,
                scaleConfig.tileBoundsWidth.doubleValue(),
                scaleConfig.tileBoundsHeight.doubleValue(),
                this.jobConfig.cacheBounds.getLeft(),
                this.jobConfig.cacheBounds.getBottom(),
                this.jobConfig.cacheBounds.getRight(),
                this.jobConfig.cacheBounds.getTop());

        tileScaleInfo.total = tileMatrix.columnCount * tileMatrix.rowCount;

        tileScaleInfo.completed = 0;
        tileScaleInfo.workerBuildingInfos = null;
        List<TileMatrix> martixes = new ArrayList<TileMatrix>();
        martixes.add(tileMatrix);
        tileScaleInfo.matrixes = martixes;

        pState.dataPreProcessBuildConfig = scaleConfig;
        // Pre-processing starts at the matrix's starting index, the same way buildingScale does.
        pState.dataPreProcessState = new BuildingScaleInfo(tileScaleInfo, tileScaleInfo.matrixes.get(0).startingIndex);

    }

    /**
     * 根据瓦片数据的边框来初始化TileCountInfo
     *
     * @param leftTop     瓦片矩阵左上原点
     * @param scaleConfig 需要操作的配置
     * @param cacheBound  数据边框区域
     * @return 当前缓存的矩阵集合及其基础信息
     */
    protected strictfp TileScaleInfo initScaleInfoByCacheBounds(Point2D leftTop, ScaleBuildConfig scaleConfig, Rectangle2D cacheBound) {
        // Builds one matrix covering the whole cache bounds at this scale's tile size.
        TileScaleInfo tscInfo = new TileScaleInfo();
        // 要构建的比例尺下每块瓦片的宽度和高度
        double width = scaleConfig.tileBoundsWidth.doubleValue();
        double height = scaleConfig.tileBoundsHeight.doubleValue();
        double left = cacheBound.getLeft();
        double right = cacheBound.getRight();
        double top = cacheBound.getTop();
        TileMatrix tileMatrix = TileMatrixUtil
                .getTileMatrix(leftTop, width, height, left, cacheBound.getBottom(), right, top);
        tscInfo.matrixes = new LinkedList<TileMatrix>();
        tscInfo.matrixes.add(tileMatrix);
        tscInfo.scaleDenominator = scaleConfig.scaleDenominator;
        // Column and row counts are widened to long before multiplying, so e.g. 50000 by 50000
        // gives 2,500,000,000 instead of wrapping past the int range.
        tscInfo.total = ((long) (tileMatrix.columnCount) * (long) (tileMatrix.rowCount));
        return tscInfo;
    }

    /**
     * 获取实际的出图区域和待排除的区域,将两者差集放入行列索引生成器中;
     *
     * @param scaleConfig geometry参数合法情况下的当前比例下的scaleInfo
     * @return 当前缓存的矩阵集合及其基础信息
     */
    private strictfp TileScaleInfo scaleInfoFromRegions(Point2D leftTop, ScaleBuildConfig scaleConfig) {
        // Uses the scale's own include and exclude regions.
        return scaleInfoFromGeometries(leftTop, scaleConfig, scaleConfig.cacheRegions, scaleConfig
                .excludeRegions);
    }

    /**
     * 获取实际的出图区域和待排除的区域,将两者差集放入行列索引生成器中;
     *
     * @param scaleConfig    geometry参数合法情况下的当前比例下的scaleInfo
     * @param includeRegions 当前比例下的包含面
     * @param excludeRegions 当前比例下的剔除面
     * @return 当前缓存的矩阵集合及其基础信息
     */
    private strictfp TileScaleInfo scaleInfoFromGeometries(Point2D leftTop, ScaleBuildConfig scaleConfig,
                                                           Geometry[] includeRegions, Geometry[] excludeRegions) {
        // The include shapes are unioned; when exclude shapes exist their union is subtracted, so
        // an area excluded at this scale produces no tiles.
        com.vividsolutions.jts.geom.Geometry includeGeo = JTSGeometris.union(includeRegions);
        com.vividsolutions.jts.geom.Geometry excludeGeo = null;
        if (excludeRegions != null) {
            excludeGeo = JTSGeometris.union(excludeRegions);
        }
        // 生成最终的图形信息
        com.vividsolutions.jts.geom.Geometry cutTileBoundary = (excludeGeo == null) ? includeGeo : includeGeo
                .difference(excludeGeo);

        // Nothing left after subtraction means no tiles at this scale.
        if (cutTileBoundary.isEmpty()) {
            return null;
        }

        double width = scaleConfig.tileBoundsWidth.doubleValue();
        double height = scaleConfig.tileBoundsHeight.doubleValue();
        // Splits the remaining area into tile matrices on this scale's grid, anchored at leftTop.
        TileMatrixsCalculator indexGernerator = new TileMatrixsCalculator(leftTop, width, height);
        List<TileMatrix> indexArray = indexGernerator.calculate(cutTileBoundary);
        if (indexArray.size() == 0) {
            return null;
        }
        TileScaleInfo rtn = new TileScaleInfo();
        long tileCount = 0;
        // Total is the sum of columns times rows over all matrices, computed in long; e.g.
        // matrices of 10 by 20 and 5 by 4 give 220.
        for (TileMatrix tileRange : indexArray) {
            tileCount += (long) tileRange.columnCount * tileRange.rowCount;
        }
        rtn.total = tileCount;
        rtn.matrixes = indexArray;
        return rtn;
    }

    @Override
    public strictfp void addWorkers(List<TileWorkerClient> workers) {
        // Each worker is registered the same way as through addWorker.
        for (TileWorkerClient item : workers) {
            addWorker(item);
        }
    }

    public strictfp void addWorker(TileWorkerClient worker) {
        // Local workers are ignored unless the job config allows local use.
        if (!isUseLocal() && worker.getInfo().local) {
            return;
        }

        // Always creates a fresh DeployJobCommand, replacing any earlier command and its state for
        // the same id.
        DeployJobCommand deployException = new DeployJobCommand(worker.getId());
        ClientWithDeployCommand mediator = new ClientWithDeployCommand(worker, deployException);
        clientCommands.put(worker.getId(), mediator);
        // Lets connection failures and reconnects of this worker reach the runner.
        worker.addListener(connectionListener);
        TileWorkerInfo workerInfo = worker.getInfo();
        workerInfos.put(worker.getId(), workerInfo);

        // While stopped the command is only registered; start later submits deploys for all
        // registered workers.
        if (!stopped) {
            deployException.future = this.getScheduler().submit(deployException);
        }
    }

    /**
     * 结束任务的执行。
     */
    @Override
    public strictfp void stop() {
        synchronized (stateLock) {
            if (stopped) {
                return;
            }
            // The flag flips first so callbacks arriving during shutdown return early.
            stopped = true;
            stateNotifier.notifyStateUpdated(this.jobConfig, jobState.stop());
            // Drops every worker; after a later start only workers added again are deployed.
            clientCommands.clear();
            // shutdownNow interrupts running commands, including a DeployJobCommand waiting on its
            // latch.
            this.shutdownScheduler();
        }
    }

    private strictfp void shutdownScheduler() {
        // The field is cleared before shutdown so any later getScheduler call creates a new pool
        // rather than using the stopped one.
        ScheduledExecutorService pool = this.scheduler;
        this.scheduler = null;
        if (pool != null) {
            pool.shutdownNow();
        }
    }

    /**
     * 根据瓦片生成更新任务并加入作业
     *
     * @param tiles 要更新的瓦片数据
     */
    @Override
    public strictfp void updateTileJob(Tile[] tiles) {
        TileTask[] tasks = toTileTasks(tiles);
        // The state returned by addUpdateTasks is published to listeners before waiting workers
        // are woken.
        JobState state = jobState.addUpdateTasks(tasks);
        stateNotifier.notifyStateUpdated(jobConfig, state);
        // 有新任务了，通知重新申请任务
        redeployPendingWorkers();
    }

    /**
     * Copies and clears the set under pendingLock, then deploys outside the lock so remote calls
     * never hold it; workers removed from clientCommands in the meantime are skipped.
     */
    private strictfp void redeployPendingWorkers() {
        Set<String> pendingWorkersCopy = new HashSet<String>();
        synchronized (pendingLock) {
            pendingWorkersCopy.addAll(pendingWorkers);
            pendingWorkers.clear();
        }

        for (String workerId : pendingWorkersCopy) {
            TileWorkerClient tileWorkerClient = this.clientCommands.get(workerId);
            if (tileWorkerClient != null) {
                this.jobState.deployTaskToWorker(tileWorkerClient);
            }
        }
    }

    private strictfp TileTask[] toTileTasks(Tile[] tiles) {
        throw new NotImplementedException();
    }

    /**
     * Returns one page of blank regions for the scale given as 1 / scaleDenominator. The visitor
     * picks the completed entry whose key is within SCALE_EPSILON of scale and adds each visited
     * completed entry's region count to the overall total.
     */
    @Override
    public strictfp BlankTileInfo getBlankTileInfos(double scale, int fromIndex, int toIndex) {
        final IterableUtil.Container<ScaleBlankTileInfo> c = new IterableUtil.Container<ScaleBlankTileInfo>();
        final AtomicInteger a = new AtomicInteger();
        IterableUtil.iterate(scaleBlankTileInfos.entrySet(), new IterableUtil.Visitor<Map.Entry<Double, ScaleBlankTileInfo>>() {
            @Override
            public boolean visit(Map.Entry<Double, ScaleBlankTileInfo> element) {
                double key = element.getKey();
                ScaleBlankTileInfo value = element.getValue();
                if (null != value && value.completed) {
                    a.addAndGet(value.blankRegions.length);
                    if (Math.abs(scale - key) < SCALE_EPSILON) {
                        c.set(element.getValue());
                    }
                }
                return false;
            }
        });
        ScaleBlankTileInfo info = c.get();
        ScaleBuildConfig found = null;
        ScaleBuildConfig[] configs = jobConfig.scaleConfigs;
        // The scale must also match a configured scale denominator within 0.1, e.g. scale 0.0002
        // gives 5000.0 and matches a 5000 config; otherwise IllegalArgumentException is thrown,
        // even when an entry was found.
        double parseScaleDenominator = 1.0 / scale;
        for (int i = 0; i < configs.length; i++) {
            if (found != null) {
                break;
            }
            if (Math.abs(parseScaleDenominator - configs[i].scaleDenominator) < 0.1) {
                found = configs[i];
            }
        }

        if (found == null) {
            throw new IllegalArgumentException("invalid scale:" + scale);
        }

        // A negative toIndex means through the last region.
        if (toIndex < 0 && info != null) {
            toIndex = info.blankRegions.length;
        }

        BlankTileInfo result = new BlankTileInfo();
        if (info != null) {
            result.currentScaleBlankRegionCount = info.blankRegions.length;
            result.totalBlankRegionCount = a.get();
            List<BlankRegion> allNeedRegions = new ArrayList<BlankRegion>();

            // fromIndex and toIndex are both inclusive, e.g. 10 regions with 2 and 4 give regions
            // 2, 3 and 4, each returned as a new BlankRegion built from the stored one.
            for (int i = fromIndex; i < info.blankRegions.length && i <= toIndex; i++) {
                allNeedRegions.add(new BlankRegion(info.blankRegions[i]));
            }
            result.blankRegions = allNeedRegions.toArray(new BlankRegion[allNeedRegions.size()]);
            result.invalidCount = info.invalidCount;
            result.validCount = info.validCount;
            result.noneCount = info.noneCount;
        } else {
            // A scale with no completed entry yields empty results with zero counts.
            result.totalBlankRegionCount = 0;
            result.currentScaleBlankRegionCount = 0;
            result.blankRegions = new BlankRegion[0];
        }

        // Confirmation status is reported whether or not any entry exists.
        result.confirmed = confirmed;
        result.retileJobId = retileJobId;
        return result;

    }


    /**
     * 确认结果集
     *
     * @param jobId
     */
    @Override
    public strictfp void confirmBlankRegionInfos(String jobId) {
        // Records the job id that getBlankTileInfos reports as retileJobId; nothing in this class
        // clears the flag again.
        confirmed = true;
        retileJobId = jobId;
    }

    /**
     * Marks blank regions of one completed scale entry; nothing happens when no completed entry
     * matches or it has no regions. markAllInvalid wins over markAllValid, and either bulk mark
     * sets the counters straight from currentScaleBlankRegionCount instead of recounting.
     */
    @Override
    public strictfp void updateBlankRegions(final double scale, final String[] invalidRegionIds,
                                            final String[] validRegionIds,
                                            final String[] noneMarkedRegionIds,
                                            final boolean markAllInvalid, final boolean markAllValid) {
        final IterableUtil.Container<ScaleBlankTileInfo> b = new IterableUtil.Container<ScaleBlankTileInfo>();
        IterableUtil.iterate(scaleBlankTileInfos.entrySet(), new IterableUtil.Visitor<Map.Entry<Double, ScaleBlankTileInfo>>() {
            @Override
            public boolean visit(Map.Entry<Double, ScaleBlankTileInfo> element) {
                double key = element.getKey();
                ScaleBlankTileInfo value = element.getValue();
                if (value == null) {
                    return false;
                }
                if (!value.completed) {
                    return false;
                }
                // A completed entry within SCALE_EPSILON of scale is taken, and the visitor
                // returns true for it.
                if (Math.abs(scale - key) < SCALE_EPSILON) {
                    b.set(element.getValue());
                    return true;
                }
                return false;
            }
        });

        ScaleBlankTileInfo entry = b.get();
        if (entry == null || entry.blankRegions == null) {
            return;
        }

        if (markAllInvalid) {
            IterableUtil.iterate(entry.blankRegions, new IterableUtil.Visitor<BlankRegion>() {
                @Override
                public boolean visit(BlankRegion element) {
                    element.markType = MarkType.INVALID;
                    return false;
                }
            });
            // Every region is now invalid, so the invalid count equals the scale's region count
            // and the others are zero.
            entry.noneCount = 0;
            entry.invalidCount = entry.currentScaleBlankRegionCount;
            entry.validCount = 0;
            return;
        }

        if (markAllValid) {
            IterableUtil.iterate(entry.blankRegions, new IterableUtil.Visitor<BlankRegion>() {
                @Override
                public boolean visit(BlankRegion element) {
                    element.markType = MarkType.VALID;
                    return false;
                }
            });
            // Every region is now valid, so the valid count equals the scale's region count and
            // the others are zero.
            entry.noneCount = 0;
            entry.invalidCount = 0;
            entry.validCount = entry.currentScaleBlankRegionCount;
            return;
        }

        // 按ID标记各空白区域，再重新统计
        IterableUtil.iterate(entry.blankRegions, new IterableUtil.Visitor<BlankRegion>() {
            @Override
            public boolean visit(BlankRegion element) {
                markBlankRegion(invalidRegionIds, validRegionIds, noneMarkedRegionIds, element);
                return false;
            }
        });

        // BlankRegionCal zeroes the counters and recounts them from the new marks.
        IterableUtil.iterate(entry.blankRegions, new BlankRegionCal(entry));
    }

    /**
     * Precedence is invalid, then valid, then none: an id listed both as invalid and as valid
     * becomes INVALID. Regions with a null id or an id in no list keep their current mark, and a
     * null id array is treated as empty.
     */
    private strictfp void markBlankRegion(String[] invalidIds, String[] validIds, String[] noneIds, BlankRegion element) {
        String id = element.blankRegionId;
        if (id == null) {
            return;
        }

        if (invalidIds != null && ArrayUtils.contains(invalidIds, id)) {
            element.markType = MarkType.INVALID;
            return;
        }

        if (validIds != null && ArrayUtils.contains(validIds, id)) {
            element.markType = MarkType.VALID;
            return;
        }

        if (noneIds != null && ArrayUtils.contains(noneIds, id)) {
            element.markType = MarkType.NONE;
        }
    }

    /**
     * Lazily builds the pool; the unlocked null check is repeated inside createScheduler under
     * schedulerLock so two callers do not create two pools.
     */
    strictfp ScheduledExecutorService getScheduler() {
        return this.scheduler == null ? createScheduler() : this.scheduler;
    }

    private strictfp ScheduledExecutorService createScheduler() {
        synchronized (schedulerLock) {
            if (this.scheduler == null) {
                // Threads are named from getThreadNamePrefix so logs show which job they serve.
                this.scheduler = Executors.newScheduledThreadPool(deployTaskThreadCount > 0 ? deployTaskThreadCount :
                        DEFAULT_DEPLOY_THREAD_COUNT, new NamedThreadFactory(getThreadNamePrefix(jobConfig)));
            }
            return this.scheduler;
        }
    }

    /**
     * Prefix is "DeployTileJob", extended with the map name, or else with scene and layer names
     * when both are set; e.g. a map named World gives "DeployTileJob-World".
     */
    private strictfp String getThreadNamePrefix(JobBuildConfig jobConfig) {
        String rtn = "DeployTileJob";
        String split = "-";
        if (jobConfig.mapName != null) {
            return rtn + split + jobConfig.mapName;
        } else if (jobConfig.realspaceParameter != null && jobConfig.realspaceParameter.sceneName != null &&
                jobConfig.realspaceParameter.layerName != null) {
            return rtn + split + jobConfig.realspaceParameter.sceneName + split +
                    jobConfig.realspaceParameter.layerName;
        }
        return rtn;
    }

    strictfp void setScheduler(ScheduledExecutorService scheduler) {
        this.scheduler = scheduler;
    }

    /**
     * Overridable hook for supplying a different state builder factory.
     */
    protected strictfp RuntimeJobStateBuilderFactory getRuntimeJobStateBuilderFactory() {
        return new DefaultRuntimeJobStateBuilderFactory();
    }


    /**
     * Ignored while stopped. The worker leaves the waiting set, the job state is told of the
     * disconnect and its returned state is published, and finally the worker is dropped from
     * clientCommands so its queued commands find no client.
     */
    @Override
    public strictfp void notifyWorkerDisconnected(String workerId) {
        if (stopped) {
            return;
        }

        synchronized (pendingLock) {
            this.pendingWorkers.remove(workerId);
        }
        stateNotifier.notifyStateUpdated(this.jobConfig, jobState.notifyWorkerDisconnected(workerId));
        clientCommands.remove(workerId);

    }

    /**
     * Realspace image and terrain jobs rewrite the connection string with the realspace helper,
     * all other tile types with the map helper.
     */
    public strictfp String getRemoteWorkspacePath(JobBuildConfig jobBuildConfig) {
        if (jobBuildConfig.tileType == TileType.RealspaceImage || jobBuildConfig.tileType == TileType.Terrain) {
            return RealspaceComponentHelper.replaceRemoteWorkspacePath(jobBuildConfig.dataConnectionString);
        } else {
            return MapComponentHelper.replaceRemoteWorkspacePath(jobBuildConfig.dataConnectionString);
        }
    }

    @Override
    public strictfp JobBuildConfig getJobConfig() {
        return jobConfig;
    }

    /**
     * Detaches this runner's listeners: all state listeners, and the connection listener from
     * every registered worker.
     */
    @Override
    public strictfp void dispose() {
        SimpleEventHelper.removeAllListener(stateNotifier);
        IterableUtil.iterate(clientCommands.values(), new IterableUtil.Visitor<ClientWithDeployCommand>() {
            @Override
            public boolean visit(ClientWithDeployCommand element) {
                element.removeListener(connectionListener);
                return false;
            }
        });
    }

    /**
     * 通告作业已完成的指令
     */
    strictfp class NotifyJobCompletedCommand implements Runnable {

        /**
         * Runs on the scheduler once the job is complete: tells every registered worker the job
         * finished, then runs the callback, which notifyTaskCompleted uses to shut the scheduler
         * down.
         */
        private String jobId;
        private NotifyJobCompletedCallBack callBack;

        public NotifyJobCompletedCommand(String jobId, NotifyJobCompletedCallBack callBack) {
            this.jobId = jobId;
            this.callBack = callBack;
        }

        @Override
        public void run() {
            // The handler is installed on the pool thread itself so an exception thrown here is
            // logged with the job id.
            Thread.currentThread().setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    logger.debug("notify job " + jobConfig.jobId + " completed  exception.", e);
                }
            });
            for (Map.Entry<String, ClientWithDeployCommand> entry : clientCommands.entrySet()) {
                String workerId = entry.getKey();
                TileWorkerClient value = entry.getValue();
                boolean state = value.notifyJobCompleted(jobId);
                if (state) {
                    logger.debug("notify job " + jobConfig.jobId + " completed to worker " + workerId + " failed ,igrone it ");
                }

            }

            // The callback runs only after every worker in the map has been told.
            if (callBack != null) {
                callBack.notifyCompleted();
            }


        }

        /**
         * 为worker部署任务
         *
         * @param client 需要部署任务的worker
         * @return 部署的结果
         */
        public strictfp AbstractRuntimeJobState.DeployTaskResult deployStateTask(TileWorkerClient client) {
            // Returns null when no runtime state exists.
            AbstractRuntimeJobState.DeployTaskResult result = null;
            if (jobState != null) {
                result = jobState.deployTaskToWorker(client);
            }
            return result;
        }
    }

    /**
     * 提交任务，判断当前任务执行的进度
     */
    strictfp class CheckTaskCommand implements Runnable {
        /**
         * Periodic progress check. Tasks deployed within the last interval keep their recorded
         * count; older tasks are polled from their worker, and those whose count did not change
         * since the last check are passed to the job state as possibly stalled, which answers with
         * the workers to deploy to again.
         */
        long checkInterval;

        public CheckTaskCommand(long checkTaskInterval) {
            checkInterval = checkTaskInterval;
        }

        @Override
        public void run() {
            try {
                Map<String, Long> allTasks = new HashMap<String, Long>();
                List<TileTask> orignalTasks = jobState.getAllTasks();
                Map<String, TileTask> timeoutTasks = new HashMap<String, TileTask>();
                long currentTime = System.currentTimeMillis();
                // 部署时间未超过检测间隔的task不检查进度
                for (TileTask task : orignalTasks) {
                    // E.g. with a five-minute interval, a task deployed three minutes ago is not
                    // polled.
                    if (currentTime - task.deployTime > checkInterval) {
                        boolean hasSucTime = refreshTaskProgress(task);
                        if (hasSucTime) {
                            allTasks.put(task.id, task.state.completed);
                        } else {
                            timeoutTasks.put(task.id, task);
                        }
                    } else {
                        allTasks.put(task.id, task.state.completed);
                    }
                }
                // Progress is updated for every task except the stalled ones.
                jobState.updateProgress(allTasks);
                // 获取可能失去联系的Worker，重新为其部署任务
                List<String> workers = jobState.notifyLostConnectionPerhaps(timeoutTasks);
                // Each worker named by the job state gets a new DeployTaskCommand.
                for (String workerId : workers) {
                    DeployTaskCommand deployTaskCommand = new DeployTaskCommand(workerId);
                    getScheduler().submit(deployTaskCommand);
                }
            } finally {
                // Rescheduling in finally keeps the check running even when a step throws.
                getScheduler().schedule(this, checkTaskInterval, TimeUnit.MILLISECONDS);
            }
        }

        /**
         * Returns true only when the worker reported a completed count different from the stored
         * one; the stored count is overwritten with the reported one either way. A missing worker
         * or a missing task state also returns false.
         */
        private boolean refreshTaskProgress(TileTask task) {
            String workerId = task.state.workerId;
            TileWorkerClient client = clientCommands.get(workerId);
            if (client == null) {
                return false;
            }
            TileTaskState tileTaskState = client.getTaskState(task.id);
            if (tileTaskState == null) {
                return false;
            }
            long originalCount = task.state.completed;
            task.state.completed = tileTaskState.completed;
            if (task.state.completed == originalCount) {
                // 本次检测没有获取到最新的完成数量
                return false;
            }
            return true;
        }
    }

    /**
     * 为指定Worker分配并部署TileTask；无新任务时登记为等待中的Worker，失败时按指数时间重试。
     */
    class DeployTaskCommand implements Runnable {

        /**
         * Doubled on each retry, so retries wait 2, 4, 8 seconds and so on; the same instance is
         * rescheduled, so the delay carries across attempts.
         */
        private long retryDelay = 1L;
        private String workerId;

        public DeployTaskCommand(String pWorkerId) {
            workerId = pWorkerId;
        }

        @Override
        public strictfp void run() {
            Thread.currentThread().setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    logger.debug("deploy task of job " + jobConfig.jobId + " to worker " + workerId + " exception.", e);
                }
            });
            // A worker that is gone, e.g. after a disconnect, leaves nothing to do.
            TileWorkerClient client = clientCommands.get(workerId);
            if (client == null) {
                logger.debug("deploy task of job " + jobConfig.jobId + " to worker " + workerId + " failed.Worker not " +
                        "exist");
                return;
            }

            // null means no runtime state exists.
            AbstractRuntimeJobState.DeployTaskResult result = deployStateTask(client);
            if (result == null) {
                return;
            }
            // Outside pre-processing, a worker with no new task waits in pendingWorkers until
            // updateTileJob or a task failure offers it work again.
            if (result.noNewTask && jobState.runState != BuildState.DATAPREPROCESS) {
                synchronized (pendingLock) {
                    pendingWorkers.add(workerId);
                }
                return;
            }
            // Publishes the assignment outcome as a new JobState.
            stateNotifier.notifyStateUpdated(jobConfig, new JobState(result));
            // A failed assignment, or no task yet during pre-processing, is retried on the same
            // instance: first after 2 seconds, then 4.
            if (!result.isSuccess || (result.noNewTask && jobState.runState == BuildState.DATAPREPROCESS)) {
                scheduler.schedule(this, retryDelay *= 2, TimeUnit.SECONDS);
            }
            return;
        }

        public strictfp AbstractRuntimeJobState.DeployTaskResult deployStateTask(TileWorkerClient client) {
            AbstractRuntimeJobState.DeployTaskResult result = null;
            if (jobState != null) {
                result = jobState.deployTaskToWorker(client);
            }
            return result;
        }
    }

    /**
     * 部署作业到当前WORKER。
     *
     * @remark 先向WORKER部署数据，然后发送部署作业的请求。
     * <p/>
     * 如果WORKER执行部署作业时失败，则登记失败的时间。<br/>
     * 失败后，间隔指数时间重新执行完整部署流程。<br/>
     * 当任务已停止或全部完成后，则不再对当前WORKER执行任务。<br/>
     */
    class DeployJobCommand implements DelegatingErrorHandlingCallable.ErrorHandler, Runnable {

        /**
         * Latest submission of this command, kept so resubmit can cancel it.
         */
        Future<?> future;
        /**
         * Doubled at the start of every deployToWorker, so the first attempt uses 2 seconds as its
         * retry delay and the next 4.
         */
        private long retryDelay = 1L;
        private String workerId;
        /**
         * Keeps run and resubmit of this command from overlapping.
         */
        private ReentrantLock runLock = new ReentrantLock();
        /**
         * Released by notifyJobDeployCompleted when the worker reports the job deployed; created
         * once with count 1 and never replaced, so after the first release any later await returns
         * true at once.
         */
        private volatile CountDownLatch deployLatch = new CountDownLatch(1);

        public DeployJobCommand(String pWorkerId) {
            workerId = pWorkerId;
        }

        /**
         * Receives exceptions swallowed by invokeQuietly in run and logs them.
         */
        @Override
        public strictfp void handleError(Throwable e) {
            logger.debug("deploy job " + jobConfig.jobId + " to worker " + workerId + " exception.", e);
        }

        /**
         * True once deployment finished, or once the job was found stopped or completed; further
         * runs then return at once.
         */
        private volatile boolean deployed = false;

        /**
         * A concurrent run or a finished deployment makes this call return without doing anything.
         */
        @Override
        public strictfp void run() {
            if (!runLock.tryLock()) {
                return;
            }
            if (deployed) {
                return;
            }
            try {
                // Exceptions from deployToWorker are passed to handleError instead of escaping.
                DelegatingErrorHandlingCallable.invokeQuietly(new Callable<Void>() {

                    @Override
                    public strictfp Void call() throws Exception {
                        logger.debug("starting to deploy job " + jobConfig.jobId + " to worker " + workerId);
                        deployed = deployToWorker();
                        logger.debug("finish to deploy job " + jobConfig.jobId + " to worker " + workerId + "and " +
                                "completed is " + deployed);
                        return null;
                    }

                }, this);
            } finally {
                runLock.unlock();
                // After success the worker's deploying entry is dropped from the state.
                if (deployed) {
                    removeDeployingInfo();
                }
            }
        }

        /**
         * Removes each deploying entry whose id matches this worker.
         */
        private strictfp void removeDeployingInfo() {
            for (JobDeployingInfo deployingInfo : jobState.deployingDataWorkerInfo) {
                if (deployingInfo != null && this.workerId.equals(deployingInfo.id)) {
                    jobState.deployingDataWorkerInfo.remove(deployingInfo);
                }
            }
        }

        /**
         * Replaces any pending submission with a new one, cancelling the old future with
         * interruption first; skipped if the command is running now or already deployed.
         */
        strictfp void resubmit() {
            if (!runLock.tryLock()) {
                return;
            }
            try {
                if (deployed) {
                    return;
                }
                Future<?> submitedFuture = future;
                if (submitedFuture != null) {
                    submitedFuture.cancel(true);
                }
            } finally {
                runLock.unlock();
            }
            this.future = getScheduler().submit(this);
        }

        /**
         * One full deploy attempt: find or create this worker's deploying entry, push data, send
         * the job config, then wait for the worker's confirmation. Returns true only when the
         * confirmation arrives within five minutes; connection failures schedule another attempt.
         */
        private strictfp boolean deployToWorker() {

            retryDelay *= 2;
            JobDeployingInfo deployingInfo = null;
            // Finds this worker's entry; the loop ends at the first match.
            for (Iterator<JobDeployingInfo> it = jobState.deployingDataWorkerInfo.iterator(); it.hasNext() &&
                    deployingInfo == null; ) {
                JobDeployingInfo jinfo = it.next();
                if (workerId.equals(jinfo.id)) {
                    deployingInfo = jinfo;
                }
            }
            // A new entry has no id until one is set below.
            if (deployingInfo == null) {
                deployingInfo = new JobDeployingInfo();
                jobState.deployingDataWorkerInfo.add(deployingInfo);
            }
            deployingInfo.errorStatus = JobDeployingInfo.ErrorStatus.NONE;

            // 在线程真正执行时才判断Job任务已停止或已完成，此时不再部署
            if (jobState.runState == BuildState.STOPPED || jobState.runState == BuildState.COMPLETED) {
                // Marking deployed here stops further runs of this command.
                deployingInfo.retryTime = 0;
                deployingInfo.retryDelay = 0;
                deployingInfo.errorStatus = JobDeployingInfo.ErrorStatus.NONE;
                deployingInfo.deployingStatus = JobDeployingInfo.DeployingStatus.NONE;
                deployed = true;
                return false;
            }

            TileWorkerClient client = clientCommands.get(workerId);
            // Missing worker: the entry records a prepare error and no retry is scheduled.
            if (client == null) {
                logger.debug("deploy job " + jobConfig.jobId + " to worker " + workerId + " failed.Worker not exist");
                deployingInfo.id = workerId;
                deployingInfo.errorStatus = JobDeployingInfo.ErrorStatus.PREPARE;
                deployingInfo.retryTime = 0;
                return false;
            }
            TileWorkerInfo workerInfo = client.getInfo();

            // The entry shows the worker info and the time of the next retry, e.g. retryDelay 4
            // gives now plus 4000 ms.
            deployingInfo.set(workerInfo);
            deployingInfo.id = workerId;
            deployingInfo.deployingStatus = JobDeployingInfo.DeployingStatus.PREPARE;
            deployingInfo.retryTime = System.currentTimeMillis() + retryDelay * 1000;
            deployingInfo.fileVerificationMode = jobConfig.fileVerificationMode;

            logger.debug("starting to deploy data of job " + jobConfig.jobId + " to worker " + workerId);
            CompConnInfo connInfo = null;

            JobBuildConfig deployJobConfig = jobConfig;
            try {
                // deployData may return connection info for the worker; then a new config built
                // from jobConfig carries that info as XML in dataConnectionString, leaving the
                // shared jobConfig's own field unchanged.
                connInfo = client.deployData(jobConfig, deployingInfo);
                logger.debug("finish to deploy data of job " + jobConfig.jobId + " to worker " + workerId);

                if (connInfo != null) {
                    deployJobConfig = new JobBuildConfig(jobConfig);
                    String strXML = getConnInfoXml(connInfo);
                    deployJobConfig.dataConnectionString = strXML;
                }
                logger.debug("starting send the request of deploying job " + jobConfig.jobId + " to worker " + workerId);
                client.deployJob(deployJobConfig);
                logger.debug("finished to  send the request of deploying job " + jobConfig.jobId + " to worker " +
                        workerId);
            } catch (TileWorkerClient.ConnectTileWorkerException e) {
                // Connection failure: the entry is marked RETRYING and the whole attempt is
                // scheduled again after retryDelay seconds.
                logger.debug(e.getMessage(), e);
                deployingInfo.deployingStatus = JobDeployingInfo.DeployingStatus.RETRYING;
                deployingInfo.errorStatus = JobDeployingInfo.ErrorStatus.DEPLOYING_JOB_CONFIG;
                deployingInfo.retryTime = System.currentTimeMillis() + (retryDelay) * 1000;
                future = scheduler.schedule(this, retryDelay, TimeUnit.SECONDS);
                return false;
            }


            // Blocks this pool thread until notifyJobDeployCompleted or five minutes pass; a
            // timeout returns false with no retry scheduled here.
            if (awaitDeployCompleted()) {
                logger.debug("finished to  deploy the job" + jobConfig.jobId + " to worker " + workerId + " ,and " +
                        "will deploy task ");
                // The confirmed worker is recorded as deployed and gets its first task.
                jobState.deployedWorkerInfo.add(workerInfo);
                getScheduler().submit(new DeployTaskCommand(workerId));
                return true;
            } else {
                logger.debug("deploy job " + jobConfig.jobId + " to worker " + workerId + " due to  timeout of 5 " +
                        "minutes");
                return false;
            }

        }

        /**
         * Map and realspace connection info each have their own XML form; any other type raises
         * InternalError with a field dump.
         */
        private strictfp String getConnInfoXml(CompConnInfo connInfo) {
            String url;
            if (connInfo instanceof MapCompConnInfo) {
                MapCompConnInfo mapCompConnInfo = (MapCompConnInfo) connInfo;
                url = MapComponentHelper.getCompConnInfoAsXML(mapCompConnInfo);
                return url;
            } else if (connInfo instanceof RealspaceCompConnInfo) {
                RealspaceCompConnInfo realspaceCompConnInfo = (RealspaceCompConnInfo) connInfo;
                url = RealspaceComponentHelper.getCompConnInfoAsXML(realspaceCompConnInfo);
                return url;
            } else {
                throw new InternalError("unknown " + ToStringBuilder.reflectionToString(connInfo, ToStringStyle
                        .MULTI_LINE_STYLE));
            }
        }


        /**
         * 通告指定部署成功
         */
        public strictfp void notifyJobDeployCompleted() {
            // Called through the runner's notifyJobDeployCompleted(workerId).
            this.deployLatch.countDown();
        }

        /**
         * 阻塞：等待JobDeploy完成
         */
        private strictfp boolean awaitDeployCompleted() {
            try {
                // The boolean result of the timed await is false when five minutes pass.
                return this.deployLatch.await(5, TimeUnit.MINUTES);
            } catch (InterruptedException e) {
                // Restores the interrupt flag, e.g. after shutdownNow, and reports the wait as
                // failed.
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /**
     * 汇总各Worker上当前作业最近任务的完成数量和速度
     */
    private static class CalculateSpeed implements IterableUtil.Visitor<ClientWithDeployCommand> {
        /**
         * Visitor applied by getState to every worker: for each of the worker's job states with
         * this job id and a last task state, it adds that task's completed count to
         * dataPreProcessState for a pre-processing task when the clone has one, else to
         * deployedCompleted, and adds its speed and total either way. E.g. two workers at 10 and
         * 15 tiles per second give 25.
         */
        private JobState jobState;
        private String jobId;

        CalculateSpeed(JobState jobState, String jobId) {
            this.jobState = jobState;
            this.jobId = jobId;
        }

        @Override
        public strictfp boolean visit(ClientWithDeployCommand entry) {
            TileWorkerState tileWorkerState = entry.getState();
            if (null != tileWorkerState && tileWorkerState.jobExecutingStates != null
                    && tileWorkerState.jobExecutingStates.jobStates != null) {
                for (JobExecutingState state : tileWorkerState.jobExecutingStates.jobStates) {
                    if (state.jobId.equals(jobId) && state.lastTaskState != null) {
                        TaskExecutingState taskState = state.lastTaskState;
                        if (taskState.taskType == TaskType.DATAPREPROCESSTASK && jobState.dataPreProcessState != null) {
                            jobState.dataPreProcessState.completed += taskState.completed;
                        } else {
                            jobState.deployedCompleted += taskState.completed;
                        }
                        jobState.speedPerSecond += taskState.speed;
                        jobState.deployedTotal += taskState.total;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Listener attached to the runtime state in init.
     */
    private class JobStateListenerImpl implements AbstractRuntimeJobState.JobStateListener {

        /**
         * A completed scale with blank tiles gets a new ScaleBlankTileInfo keyed by 1 /
         * scaleDenominator; scales with no blank tiles get no entry. Exceptions are logged and
         * swallowed so the state's notification is not disrupted.
         */
        @Override
        public strictfp void notifyScaleCompleted(ScaleBuildConfig scaleConfig, Set<TileIndex> blankTiles) {
            try {
                if (blankTiles == null || blankTiles.size() == 0) {
                    logger.debug("analyst blank tile," + jobConfig.mapName + "," + scaleConfig.scaleDenominator + ":NO " +
                            "BLANK.");
                    return;
                }
                logger.debug("analyst blank tile," + jobConfig.mapName + "," + scaleConfig.scaleDenominator +
                        ":STARTING THREAD");
                ScaleBlankTileInfo info = new ScaleBlankTileInfo();
                scaleBlankTileInfos.put(1.0 / scaleConfig.scaleDenominator, info);
                logger.debug("analyst blank tile," + jobConfig.mapName + "," + scaleConfig.scaleDenominator + ":THREAD" +
                        " STARTED");
            } catch (Exception e) {
                logger.debug("", e);
            }
        }
    }

    /**
     * Recounts mark types of one scale entry.
     */
    static class BlankRegionCal implements IterableUtil.Visitor<BlankRegion> {
        private ScaleBlankTileInfo scaleInfo;

        /**
         * Counters are zeroed on construction, so each new instance counts from scratch.
         */
        public BlankRegionCal(ScaleBlankTileInfo scaleInfo) {
            this.scaleInfo = scaleInfo;
            this.scaleInfo.invalidCount = 0;
            this.scaleInfo.noneCount = 0;
            this.scaleInfo.validCount = 0;
        }

        @Override
        public boolean visit(BlankRegion blankRegion) {
            // Regions without an id, or with a mark other than these three, are not counted.
            if (null != blankRegion.blankRegionId) {
                if (blankRegion.markType == MarkType.INVALID) {
                    scaleInfo.invalidCount++;
                } else if (blankRegion.markType == MarkType.VALID) {
                    scaleInfo.validCount++;
                } else if (blankRegion.markType == MarkType.NONE) {
                    scaleInfo.noneCount++;
                }
            }
            return false;
        }
    }

    /**
     * Reads the config's useLocal flag; addWorker uses it to skip local workers.
     */
    private strictfp boolean isUseLocal() {
        return getJobConfig().useLocal;
    }

    @Override
    public strictfp TilesetDesc getTilesetDesc() {
        return this.tilesetDesc;
    }

    /**
     * Read only by createInitialState, so setting it after init does not change the current state.
     */
    @Override
    public strictfp void setTileCountPerTask(long value) {
        this.tileCountPerTask = value;
    }

    /**
     * @inheritDoc
     */
    @Override
    public strictfp void notifyJobDeployCompleted(String workerId) {
        // Ignored while stopped. Releases the waiting DeployJobCommand of this worker; an unknown
        // worker is only logged.
        if (stopped) {
            return;
        }
        ClientWithDeployCommand mediator = this.clientCommands.get(workerId);
        if (mediator == null) {
            logger.debug("notify job deploy Completed of job " + jobConfig.jobId + " from worker " + workerId + " failed.Worker not exist");
            return;
        }
        mediator.getDeployCommand().notifyJobDeployCompleted();
    }

    /**
     * @inheritDoc
     */
    @Override
    public strictfp void notifyTaskCompleted(String taskId, String workerId) {
        // No build result is passed.
        notifyTaskCompleted(taskId, workerId, null);

    }

    /**
     * @inheritDoc
     */
    @Override
    public strictfp void notifyTaskCompleted(String taskId, String workerId, TileTaskBuildResult taskBuildResult) {
        // 任务已经结束或停止，则不作任何处理
        if (this.stopped) {
            return;
        }
        // Decides whether the finally block asks for more work; it stays false on every early
        // return and exception, so those paths still submit a DeployTaskCommand for the worker.
        boolean isCompleted = false;
        try {
            if (jobState == null) {
                return;
            }
            TileTask task = jobState.getTaskById(taskId);
            if (task == null) {
                return;
            }
            JobState newState;
            // The update and the worker notification run under stateReadLock, so getState sees the
            // state either before or after this completion. With a build result the worker's
            // stored info is passed along, null if the worker was never added.
            synchronized (stateReadLock) {
                if (taskBuildResult == null) {
                    newState = jobState.updateTaskToCompleted(task);
                } else {
                    newState = jobState.updateTaskToCompleted(task, taskBuildResult, workerInfos.get(workerId));
                }

                ClientWithDeployCommand client = clientCommands.get(workerId);
                if (client != null) {
                    // 不等待消息结果返回
                    client.notifyJobTaskComplete(task.jobId, taskId);
                }
            }

            stateNotifier.notifyStateUpdated(this.jobConfig, newState);
            // The job is done when completed equals total, e.g. 1000 of 1000 tiles.
            isCompleted = newState.total == newState.completed;
            if (isCompleted) {
                // Completion notices go to every worker, after which the callback shuts the
                // scheduler down.
                scheduler.submit(new NotifyJobCompletedCommand(task.jobId, new NotifyJobCompletedCallBack() {
                    @Override
                    public void notifyCompleted() {
                        shutdownScheduler();
                    }
                }));
            }
        } finally {
            // 作业未全部完成时，继续为该Worker部署任务
            if (!isCompleted) {
                // Unfinished job: the same worker is given its next task.
                getScheduler().submit(new DeployTaskCommand(workerId));
            }
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    public strictfp void notifyTaskFailed(String taskid, String workerId) {
        if (stopped) {
            return;
        }
        // The failed task is handed back to the job state and the new state published.
        if (jobState != null) {
            TileTask task = jobState.getTaskById(taskid);
            if (task != null) {
                logger.debug("Normal task " + taskid + " failed, worker id " + workerId);
                JobState newState2 = jobState.updateTaskFailed(task);
                stateNotifier.notifyStateUpdated(this.jobConfig, newState2);
            }
        }
        // One waiting worker, the first the set's iterator returns, is given a DeployTaskCommand;
        // it is not removed from the set here.
        synchronized (pendingLock) {
            Iterator<String> it = this.pendingWorkers.iterator();
            if (it.hasNext()) {
                getScheduler().submit(new DeployTaskCommand(it.next()));
            }
        }
        // The worker whose task failed is also asked to take another task.
        getScheduler().submit(new DeployTaskCommand(workerId));
    }


    /**
     * @inheritDoc
     */
    @Override
    public strictfp JobState getState() {
        // Snapshot taken under stateReadLock so it does not interleave with a task completion.
        JobState clone;
        synchronized (stateReadLock) {
            clone = this.jobState.getState();
        }
        // 以下状态在此重新计算
        clone.deployedCompleted = 0;
        clone.deployedTotal = 0;
        clone.speedPerSecond = 0;

        // Live figures are only gathered while building or pre-processing; in other states they
        // stay zero.
        if (clone.runState == BuildState.BUILDING || clone.runState == BuildState.DATAPREPROCESS) {
            IterableUtil.iterate(clientCommands.values(), new CalculateSpeed(clone, jobConfig.jobId));
        }
        return clone;
    }

    /**
     * Callback run by NotifyJobCompletedCommand after the workers were told the job finished.
     */
    interface NotifyJobCompletedCallBack {
        void notifyCompleted();
    }

    /**
     * Default factory returned by getRuntimeJobStateBuilderFactory.
     */
    private static class DefaultRuntimeJobStateBuilderFactory implements RuntimeJobStateBuilderFactory {

        @Override
        public strictfp RuntimeJobStateBuilder newInstance(JobBuildConfig pConfig) {
            NoValueCalculator noValueCalculator = null;
            // A NoValueCalculator is created only when the config has tile regions, e.g. a reused
            // region set by init; otherwise null is passed.
            if (pConfig.tileRegions != null) {
                noValueCalculator = new NoValueCalculator(pConfig.tileRegions);
            }
            return new DefaultRuntimeJobStateBuilder(noValueCalculator, pConfig.originalPoint);
        }

    }

    /**
     * Wraps a worker client so its DeployJobCommand travels with it in clientCommands; each
     * TileWorkerClient method is forwarded unchanged to the wrapped client.
     */
    private static strictfp class ClientWithDeployCommand implements TileWorkerClient {
        private TileWorkerClient client;
        private DeployJobCommand deployCommand;

        ClientWithDeployCommand(TileWorkerClient tileWorkerClient, DeployJobCommand deployJobCommand) {
            client = tileWorkerClient;
            deployCommand = deployJobCommand;
        }

        @Override
        public void setConnectionInfo(TileWorkerInfo workerInfo) {
            client.setConnectionInfo(workerInfo);
        }

        @Override
        public TileWorkerState getState() {
            return client.getState();
        }

        @Override
        public void addListener(WorkerConnectionStateListener listener) {
            client.addListener(listener);
        }

        @Override
        public void deployJob(JobBuildConfig buildConfig) throws ConnectTileWorkerException {
            client.deployJob(buildConfig);
        }

        @Override
        public void addTask(TileTask tileTask) throws ConnectTileWorkerException {
            client.addTask(tileTask);
        }

        @Override
        public TileWorkerInfo getInfo() {
            return client.getInfo();
        }

        @Override
        public String getId() {
            return client.getId();
        }

        @Override
        public TileTaskState getTaskState(String taskId) {
            return client.getTaskState(taskId);
        }

        @Override
        public void quit() {
            client.quit();
        }

        @Override
        public void removeListener(WorkerConnectionStateListener listener) {
            client.removeListener(listener);
        }

        /**
         * Gives runner callbacks this worker's deploy command, e.g. to release its latch.
         */
        DeployJobCommand getDeployCommand() {
            return deployCommand;
        }

        @Override
        public boolean notifyJobCompleted(String jobId) {
            return client.notifyJobCompleted(jobId);
        }

        @Override
        public CompConnInfo deployData(JobBuildConfig jobConfig, JobDeployingInfo deployingInfo) throws
                ConnectTileWorkerException {
            return client.deployData(jobConfig, deployingInfo);
        }

        @Override
        public boolean notifyJobTaskComplete(String jobId, String taskID) {
            return client.notifyJobTaskComplete(jobId, taskID);
        }

    }

    /**
     * Only takes effect when the scheduler is next created; zero or negative values fall back to
     * 5.
     */
    public strictfp void setDeployTaskThreadCount(int deployTaskThreadCount) {
        this.deployTaskThreadCount = deployTaskThreadCount;
    }

    /**
     * Builds DefaultRuntimeJobState instances from saved or fresh JobState values with the current
     * NoValueCalculator and original point.
     */
    private static strictfp class DefaultRuntimeJobStateBuilder implements RuntimeJobStateBuilder {

        private NoValueCalculator noValueCalculator;
        private Point2D originalPoint;

        public DefaultRuntimeJobStateBuilder(NoValueCalculator noValueCalculator, Point2D originalPoint) {
            this.noValueCalculator = noValueCalculator;
            this.originalPoint = originalPoint;
        }

        @Override
        public AbstractRuntimeJobState build(JobState jobState) {
            return new DefaultRuntimeJobState(jobState, noValueCalculator, originalPoint);
        }

        /**
         * The calculator set here is used by later build calls only.
         */
        @Override
        public void setNoValueCalculator(NoValueCalculator noValueCalculator) {
            this.noValueCalculator = noValueCalculator;
        }
    }

}
