/*
 * Builds a map tile cache for one TileTask, one scale at a time. For each scale, buildScale has
 * BigTileGenerator render large images, and its handler queues one split task per image on a
 * ContinuousSubmitExecutor future. Once all images are rendered, the queue is closed, the split
 * work is awaited and the tile store is committed. Split tasks count finished tiles in a shared
 * AtomicLong, and executeTask compares that count with task.totalTileCount to choose COMPLETED,
 * CANCELED or FAILED and notify listeners. Call init (the second constructor does), setTask and
 * setTileStore before run; dispose, under lock, cancels whatever run has registered.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.Map;
import com.torrerio.services.components.MapException;
import com.torrerio.services.components.MapTileBuilder;
import com.torrerio.services.components.StoreTileFailedException;
import com.torrerio.services.components.TileBuilder;
import com.torrerio.services.components.TileStore;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.RectifyType;
import com.torrerio.services.components.commontypes.ReturnType;
import com.torrerio.services.components.commontypes.ScaleBuildConfig;
import com.torrerio.services.components.commontypes.TaskExecutingState;
import com.torrerio.services.components.commontypes.TaskExecutingStep;
import com.torrerio.services.components.commontypes.TileColorType;
import com.torrerio.services.components.commontypes.TileMatrix;
import com.torrerio.services.components.commontypes.TileTask;
import com.torrerio.services.components.commontypes.WhiteTileInfo;
import com.torrerio.services.event.SimpleEventHelper;
import com.torrerio.services.util.ResourceManager;

import java.awt.image.BufferedImage;
import java.lang.reflect.UndeclaredThrowableException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Collection;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 缓存建立工具类<br>
 * 用来将设置的任务型缓存数据按比例尺生成缓存
 */
public class DefaultTileBuilder implements MapTileBuilder, Runnable {
    /**
     * Loggers resolve their localized messages from this resource bundle.
     */
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.components.tileserverresource");
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(resourceManager);
    static LocLogger logger = loggerFactory.getLocLogger(DefaultTileBuilder.class);

    //产出缓存的缓存存储
    private TileStore tileStore;
    //地图名称
    private String mapName;
    //缓存原点
    private Point2D originPoint;
    /**
     * Passed unchanged to every split task; only the second constructor sets it.
     */
    private Rectangle2D cacheBounds;
    //地图
    private Map map;
    //输出图片格式
    private OutputFormat format;
    //输出图片压缩质量
    private float compressionQuality;
    //输出图片是否透明
    private boolean transparent;
    //缓存建立事件监听
    private TileBuilder.BuildTileProcessListener processListener = SimpleEventHelper.createDelegate(TileBuilder.BuildTileProcessListener.class);
    //生成小图大小,默认256
    private int tileSize = 256;
    //任务
    private TileTask task;
    /**
     * Stamped when a task starts and handed to every split task; volatile because dispose and
     * other threads may read the builder while run is going.
     */
    private volatile long taskStartTime;
    // 输出图片选项
    private ImageOutputOption outputOption;
    private MapParameter mapParameter;
    //大图输出线程数量
    private int outputMapThreadCount;
    //切大图线程数量
    private int splitImageThreadCount;
    /**
     * Created in init; setTileSize and bigImageSize forward to it only once it exists.
     */
    private BigTileGenerator bigTileGenerator;
    // 提交切图任务执行器
    private ContinuousSubmitExecutor executor;
    //缓存版本
    private String tileVersion;

    //空白块双重阀值分割大小，判断小图是否空白块用到
    private int blankSizeThreshold = 1000;
    /**
     * 建立任务中，所有空白块信息
     */
    private ConcurrentHashMap<String, WhiteTileInfo> whiteInfos = new ConcurrentHashMap<String, WhiteTileInfo>();

    /**
     * Shared with the caller through setTask; each phase writes its step here so progress can be
     * read from outside.
     */
    private TaskExecutingState executingState;

    /**
     * Set only after a scale's tasks are registered, and cleared when run ends; dispose reads it
     * under lock to decide whether there is anything to cancel.
     */
    private volatile boolean running = false;
    private volatile boolean disposed = false;
    private Object lock = new Object();

    private boolean convertToPng8 = true;

    /**
     * The two tasks of the scale now building (index 0 big-image generation, index 1 splitting),
     * so dispose can stop them from another thread.
     */
    private AsyncTask<?>[] runningTasks;
    private boolean autoAvoidEffectEnabled;

    public DefaultTileBuilder() {
    }

    /**
     * Sets mapName and both thread counts before init because init reads them to name and size the
     * generator and the executor; the setters after init can then forward tile size to the new
     * generator.
     */
    public DefaultTileBuilder(CheckedJobBuildConfig jobConfig, int pOutputMapThreadCount, int pSplitImageThreadCount) {
        this.mapName = jobConfig.mapName;
        this.outputMapThreadCount = pOutputMapThreadCount;
        this.splitImageThreadCount = pSplitImageThreadCount;
        this.init();
        this.setMap(jobConfig.map);
        //设置地图名称
        this.setMapName(jobConfig.mapName);
        //设置地图块坐标原点
        this.setOriginalPoint(jobConfig.originalPoint);
        this.cacheBounds = jobConfig.cacheBounds;
        //设置输出格式
        this.setFormat(jobConfig.format);
        //设置输出压缩质量
        this.setCompressionQuality(jobConfig.compressionQuality);
        this.setTileVersion(jobConfig.actualTileVersion);
        //设置输出透明色标志
        this.setTransparent(jobConfig.transparent);
        //设置生成小图大小
        this.setTileSize(jobConfig.tileSize.intValue());
    }

    @Override
    public void setMap(Map pMap) {
        this.map = pMap;
    }

    @Override
    public void setTileStore(TileStore pTileStore) {
        this.tileStore = pTileStore;
    }

    @Override
    public void setMapName(String pMapName) {
        this.mapName = pMapName;
    }

    @Override
    public void setOriginalPoint(Point2D pOriginalPoint) {
        // A null point is ignored, so buildScale later falls back to the top-left of the map's
        // default bounds.
        if (pOriginalPoint != null) {
            this.originPoint = new Point2D(pOriginalPoint);
        }
    }

    @Override
    public void setFormat(OutputFormat pFormat) {
        this.format = pFormat;
        this.blankSizeThreshold = 1000;
    }

    public void setCompressionQuality(float compressionQuality) {
        this.compressionQuality = compressionQuality;
    }

    @Override
    public void setTileSize(int pImageSize) {
        // Also forwarded to the generator when init has already run; otherwise the generator only
        // sees the value if this is called after init.
        this.tileSize = pImageSize;
        if (this.bigTileGenerator != null) {
            this.bigTileGenerator.setTileSize(this.tileSize);
        }
    }

    @Override
    public void setTransparent(boolean pTransparent) {
        this.transparent = pTransparent;
    }

    @Override
    public void setTileVersion(String tileVersion) {
        this.tileVersion = tileVersion;
    }

    /**
     * 设置大图输出线程数
     */
    public void setOutputMapThreadCount(int value) {
        this.outputMapThreadCount = value;
    }

    /**
     * 设置切图线程数
     */
    public void setSplitImageThreadCount(int value) {
        this.splitImageThreadCount = value;
    }

    /**
     * 设置是否开启自动避让功能。
     */
    public void autoAvoidEffectEnabled(boolean value) {
        this.autoAvoidEffectEnabled = value;
    }

    /**
     * 初始化
     */
    @Override
    public void init() {
        // Both workers are built from the mapName and thread counts held at this moment, so later
        // setter calls on those fields do not resize or rename them.
        this.bigTileGenerator = new BigTileGenerator(mapName, outputMapThreadCount);
        this.executor = new ContinuousSubmitExecutor("Split " + mapName, splitImageThreadCount);
    }

    @Override
    public void run() {
        // A disposed builder has already shut down its executor and generator, so it refuses to
        // run again.
        if (disposed) {
            throw new IllegalStateException("disposed");
        }
        try {
            this.executeTask();
        } finally {
            // Cleared under the same lock dispose uses, so dispose never cancels tasks of a scale
            // that has already finished.
            synchronized (lock) {
                this.running = false;
                this.runningTasks = null;
            }
        }
    }

    private void executeTask() {
        {
            this.taskStartTime = System.currentTimeMillis();
            this.executingState.step = TaskExecutingStep.STARTING;
            logger.debug("start task " + task.id + ",thread id " + Thread.currentThread().getId());
            //任务是否成功
            boolean success = false;
            //任务是否取消
            boolean canceled = false;
            //实际完成的块数量
            AtomicLong totalTilesComplete = new AtomicLong(0);

            //清空上次的调用过程存在的空白块信息
            this.whiteInfos.clear();
            // Scales build in order; scaleConfigs[i] pairs with tileMatrixToBuilds[i], and the
            // first exception stops the remaining scales.
            try {
                TileMatrix curTileMatrixToBuild = null;
                //按比例尺构建
                for (int i = 0; i < task.scaleConfigs.length; i++) {
                    curTileMatrixToBuild = task.tileMatrixToBuilds[i];
                    buildScale(task.scaleConfigs[i], curTileMatrixToBuild, totalTilesComplete);
                }
            } catch (InterruptedException e) {
                // Interruption while waiting on tasks counts as cancellation, not failure, unless
                // every tile was already counted.
                canceled = true;
            } catch (Exception e) {
                e.printStackTrace();
                // Strips executor and reflection wrappers so the log and the rethrown error show
                // the underlying cause.
                Throwable actualThrowable = unwrapException(e);
                logger.debug("task failed:" + task.id, actualThrowable);
                ContinuousSubmitExecutor.rethrow(actualThrowable);
            } finally {
                long totalTilesCompleteActually = totalTilesComplete.get();
                // Success is judged only by the tile count, and in finally, so it is decided even
                // when an exception is being rethrown. For example, 3 scales of 100 tiles each
                // need exactly 300 counted tiles.
                success = totalTilesCompleteActually == task.totalTileCount;
                logger.debug("actual count:" + totalTilesCompleteActually + ";expected count:" + task.totalTileCount);

                if (success) {
                    this.executingState.step = TaskExecutingStep.COMPLETED;
                    logger.debug("notify task completed:" + task.id);
                    Collection<WhiteTileInfo> collection = DefaultTileBuilder.this.whiteInfos.values();
                    WhiteTileInfo[] whiteInfoArray = collection.toArray(new WhiteTileInfo[collection.size()]);


                    processListener.notifyTaskCompleted(task, whiteInfoArray, executingState);
                } else {
                    if (canceled) {
                        this.executingState.step = TaskExecutingStep.CANCELED;
                        logger.debug("task canceled:" + task.id);
                        // Restores the thread's interrupt flag, which catching
                        // InterruptedException cleared, so the thread that ran this builder can
                        // still see the cancellation.
                        Thread.currentThread().interrupt();
                    } else {
                        // Any shortfall that isn't a cancellation, whether from an exception or a
                        // missing tile, reports the task as failed.
                        this.executingState.step = TaskExecutingStep.FAILED;
                        logger.debug("notify task failed:" + task.id);
                        processListener.notifyTaskFailed(task, executingState);
                    }
                }
            }
        }
    }

    private void buildScale(ScaleBuildConfig scaleConfig, final TileMatrix tileMatrixToBuild, final AtomicLong totalTilesComplete) throws InterruptedException, ExecutionException, StoreTileFailedException {
        AsyncTask<?> bigTileTask = null;
        ContinuousSubmitExecutor.ContinuousFuture splitFuture;
        AsyncTask[] toDispose;
        //小图生成
        BigDecimal bigTileMapWidth1 = scaleConfig.tileBoundsWidth;
        BigDecimal bigTileMapHeight1 = scaleConfig.tileBoundsHeight;
        // Scale is the tile width in map units per pixel: columnCount × tileBoundsWidth /
        // (columnCount × tileSize). For example, 4 × 512 / (4 × 256) = 2. The int product
        // columnCount × tileSize can overflow.
        double scale = new BigDecimal(tileMatrixToBuild.columnCount).multiply(bigTileMapWidth1).divide(new BigDecimal(tileMatrixToBuild.columnCount * tileSize), MathContext.DECIMAL64).doubleValue();
        this.outputOption = new ImageOutputOption();
        this.outputOption.format = this.format;
        final String formatName = this.format.name().toUpperCase(Locale.ENGLISH);
        // 初始化异步切大图任务
        splitFuture = executor.create(splitImageThreadCount * 2);
        // Slot 1 holds the split future from the start; slot 0 is filled once generation has
        // begun, so the finally at the end disposes whichever of them exists.
        toDispose = new AsyncTask[2];
        toDispose[1] = splitFuture;
        final ContinuousSubmitExecutor.ContinuousFuture finalSplitFuture = splitFuture;

        // 记录状态
        final AtomicInteger totalTilesToBuild = new AtomicInteger(0);

        BigTileGenerator.GenerateBigTileEventHandler smallMapInBigMapReadyHandler;

        // Called for each rendered large image. It builds a split task that shares this builder's
        // counters, white-tile map, state and store, and queues it on the split future.
        smallMapInBigMapReadyHandler = new BigTileGenerator.GenerateBigTileEventHandler() {

            @Override
            public void handle(BufferedImage image, int xIndexOfBigTile, int yIndexOfBigTile, int totalXCountOfBigTile,
                               int totalYCountOfBigTile, Rectangle2D bigTileRegion, ImageOutputOption outputOption,
                               String tileVersion, TileColorType tileColorType) {
                totalTilesToBuild.addAndGet(totalXCountOfBigTile * totalYCountOfBigTile);
                DefaultSplitBigTileImageTask splitTask = new DefaultSplitBigTileImageTask();
                splitTask.setBigTileInfo(image, xIndexOfBigTile, yIndexOfBigTile, totalXCountOfBigTile,
                        totalYCountOfBigTile, bigTileRegion, formatName, compressionQuality, scaleConfig, scale,
                        tileVersion, totalTilesComplete, tileColorType);
                splitTask.setBlankSizeThreshold(blankSizeThreshold);
                splitTask.setCurrentTask(task);
                splitTask.setListener(processListener);
                splitTask.convertToPng8(convertToPng8);
                splitTask.setLogger(logger);
                splitTask.setExecutingState(executingState);
                splitTask.setTileStore(tileStore);
                splitTask.setTransparent(transparent);
                splitTask.setTaskStartTime(taskStartTime);
                splitTask.setWhiteInfos(whiteInfos);
                splitTask.setCacheBounds(cacheBounds);
                finalSplitFuture.put(splitTask);
            }

        };

        boolean runningAssigned = false;
        try {
            try {
                //获取正式渲染地图需要的参数
                mapParameter = map.getDefaultMapParameter(mapName);
                mapParameter.rectifyType = RectifyType.BYVIEWBOUNDS;
                mapParameter.cacheEnabled = false;
                mapParameter.returnImage = true;
                //直接获取BufferedImage
                mapParameter.returnType = ReturnType.BUFFEREDIMAGE;
                mapParameter.autoAvoidEffectEnabled = autoAvoidEffectEnabled;
                this.outputOption = new ImageOutputOption();
                this.outputOption.format = this.format;
                this.outputOption.transparent = transparent;
                // The fallback origin is stored in the field, so later scales of the same task
                // reuse it instead of recomputing it.
                if (originPoint == null) {
                    originPoint = new Point2D(mapParameter.bounds.getLeft(), mapParameter.bounds.getTop());
                }
                // The render viewer is one tile square, for example 256 × 256 pixels.
                mapParameter.viewer = new Rectangle(0, 0, tileSize, tileSize);
                bigTileTask = bigTileGenerator.generate(tileMatrixToBuild, originPoint, bigTileMapWidth1, bigTileMapHeight1, this.outputOption, tileVersion, mapParameter, map, smallMapInBigMapReadyHandler);
                toDispose[0] = bigTileTask;
                // Checked under the lock because dispose may run between generate and here; if it
                // has, the new tasks are stopped at once rather than left running unseen.
                synchronized (lock) {
                    if (disposed) {
                        disposeTasks(toDispose);
                        throw new IllegalStateException("disposed");
                    }
                    this.runningTasks = toDispose;
                    runningAssigned = true;
                    this.running = true;
                }
            } catch (MapException e) {
                // Wrapped as ExecutionException so it travels with the other checked failures;
                // unwrapException peels it back to the MapException for the log.
                throw new ExecutionException(e);
            } finally {
                // Any failure before the tasks are registered, including a MapException or a
                // concurrent dispose, leaves the step at STARTING_EXCEPTION instead of RUNNING.
                if (!runningAssigned) {
                    this.executingState.step = TaskExecutingStep.STARTING_EXCEPTION;
                }
            }
            this.executingState.step = TaskExecutingStep.RUNNING;
            if (bigTileTask != null) {
                // Waits for every large image to render. Each handler call has queued its split
                // task by then, so no more work can arrive.
                bigTileTask.get();
            }
            // 放入结束标记，并获取结果，如果有异常，直接抛到run
            finalSplitFuture.putFinished();
            finalSplitFuture.get();
            // 提交事务
            this.tileStore.commit();

        } finally {
            // 释放任务
            disposeTasks(toDispose);
        }
    }

    /**
     * 获取真正的异常
     */
    private Throwable unwrapException(Throwable e) {
        // Unwraps recursively while a cause exists and the wrapper is one of the four listed
        // types. For example, ExecutionException(UndeclaredThrowableException(IOException)) yields
        // the IOException; any other type is returned as is, even if it has a cause.
        Throwable cause = e.getCause();
        if (cause == null) {
            return e;
        }
        if (e instanceof ExecuteTileTaskRuntimeException
                || e instanceof RejectedExecutionException
                || e instanceof ExecutionException
                || e instanceof UndeclaredThrowableException) {
            return unwrapException(cause);
        }
        return e;
    }

    private void disposeTasks(AsyncTask<?>[] tasks) {
        for (int i = 0; i < tasks.length; i++) {
            if (tasks[i] != null) {
                tasks[i].dispose();
            }
        }
    }

    @Override
    public void dispose() {
        synchronized (lock) {
            // Set under the lock that buildScale checks before registering tasks, so a scale
            // starting concurrently sees it and stops itself.
            disposed = true;
            if (running) {
                disposeTasks(runningTasks);
            }
        }

        // Shut down outside the lock, after the running tasks have been told to dispose.
        if (executor != null) {
            executor.shudown();
        }
        if (bigTileGenerator != null) {
            bigTileGenerator.dispose();
        }
        SimpleEventHelper.removeAllListener(this.processListener);
    }

    @Override
    public void setTask(TileTask task, TaskExecutingState executingState) {
        this.task = task;
        this.executingState = executingState;
    }

    public void setTask(TileTask task) {
        // Gives the task a fresh state object that only this builder holds.
        this.setTask(task, new TaskExecutingState());
    }


    @Override
    public Runnable getRunnable() {
        return this;
    }

    @Override
    public void addListener(TileBuilder.BuildTileProcessListener listener) {
        SimpleEventHelper.addListener(processListener, listener);
    }

    /**
     * 设置是否将图片转换为png8
     */
    public void convertToPng8(boolean value) {
        this.convertToPng8 = value;
    }

    public void bigImageSize(int value) {
        if (this.bigTileGenerator != null) {
            this.bigTileGenerator.setBigImageSize(value);
        }
    }
}
