/*
 * Renders a tile matrix as large images by splitting it into blocks of tiles and drawing the
 * blocks on a pool of worker threads. generate builds a GenerateBigTileTask, whose prepare step
 * computes the block layout; then threadCount OutputMapTask workers are submitted, and each
 * repeatedly claims the next block index from a shared counter through nextSetting until none
 * remain. For each block, a DefaultViewByBounds either asks the Map for an image of the block's
 * bounds or, when every tile in the block is flagged as having no value, paints a background. It
 * then hands the image to the caller's GenerateBigTileEventHandler. The first worker failure
 * records the failing worker, releases the latch that get() waits on and disposes all workers. A
 * task must be initialized and given an executor before start, and get() is valid only after a
 * successful start.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.Map;
import com.torrerio.services.components.MapException;
import com.torrerio.services.components.commontypes.Color;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.MapImage;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.TileColorType;
import com.torrerio.services.components.commontypes.TileMatrix;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.providers.util.ColorUtil;
import com.torrerio.services.util.DelegatingErrorHandlingCallable;
import com.torrerio.services.util.NamedThreadFactory;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.awt.Graphics2D;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.math.BigDecimal;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang3.SystemUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * Owns one cached thread pool per map, shared by every task it starts; the block size in tiles
 * comes from bigImageSize / tileSize at the moment generate is called.
 */
class BigTileGenerator implements Disposable {
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.components.tileserverresource");
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(resourceManager);
    private static LocLogger logger = loggerFactory.getLocLogger(BigTileGenerator.class);
    private String mapName;
    private int threadCount;
    private ExecutorService executor;
    private int bigImageSize = 2048;// 输出地图大图大小
    private int tileSize = 256;// 单张瓦片大小

    public BigTileGenerator(String mapName, int threadCount) {
        this.mapName = mapName;
        this.threadCount = threadCount;
        // Threads are created on demand, so each running task keeps about threadCount of them
        // busy; thread names carry the map name so they can be told apart in thread dumps.
        this.executor = Executors.newCachedThreadPool(new NamedThreadFactory("OutputMap " + this.mapName));
    }

    public AsyncTask<Void> generate(TileMatrix toBuild, Point2D leftTop, BigDecimal tileBundsWidth, BigDecimal tileBoundsHeight,
                                    ImageOutputOption option, String tileVersion, MapParameter param,
                                    Map map, BigTileGenerator.GenerateBigTileEventHandler handler) {
        // Blocks are square in tiles: with the defaults, 2048 / 256 = 8, so each block covers 8×8
        // tiles. Integer division drops any remainder, so 2000 / 256 gives 7.
        GenerateBigTileTask task = new GenerateBigTileTask(bigImageSize / tileSize, bigImageSize / tileSize);
        task.setTileMatrix(toBuild);
        task.setLeftTop(leftTop);
        task.setTileBoundsWidth(tileBundsWidth);
        task.setTileBoundsHeight(tileBoundsHeight);
        task.setOutputOption(option);
        task.setVersion(tileVersion);
        task.setMapParameter(param);
        task.setMap(map);
        task.setEventHandler(handler);
        // initialize must run before start because submitTasks iterates the workers it creates;
        // the executor must also be set before start submits them.
        task.initialize(threadCount);
        task.setExecutor(executor);
        // start computes the layout and submits the workers, then returns; rendering continues on
        // the pool, and the caller waits through get() on the returned task.
        task.start();
        return task;
    }

    /**
     * Non-positive values are ignored so the block ratio keeps a positive numerator; a change only
     * affects tasks created by later generate calls.
     */
    public void setBigImageSize(int bigImageSize) {
        if (bigImageSize > 0) {
            this.bigImageSize = bigImageSize;
        }
    }

    /**
     * Non-positive sizes are ignored; the value only affects tasks created by later generate
     * calls.
     */
    public void setTileSize(int tileSize) {
        if (tileSize > 0) {
            this.tileSize = tileSize;
        }
    }

    /**
     * 出图任务
     */
    static class GenerateBigTileTask implements AsyncTask<Void> {
        /**
         * tileLatch opens when every worker has finished, or early after the first failure; get()
         * waits on it.
         */
        private CountDownLatch tileLatch;
        private GenerateBigTileEventHandler eventHandler;
        private TileMatrix tileMatrix;
        private Point2D leftTop;
        private BigDecimal tileBoundsWidth;
        private BigDecimal tileBoundsHeight;
        private ImageOutputOption outputOption;
        private MapParameter mapParameter;
        private Map map;
        /**
         * Block layout computed by prepare; see the worked example there.
         */
        private int blockColumns;
        private int lastBlockColumns;
        private int lastBandRows;//最后一横排的行数
        private int lastBandColumnsPerBlock;
        private int lastBandBlockCount;
        private int lastBandLastColumns;
        /**
         * Shared cursor over block indexes; getAndIncrement lets workers claim blocks without
         * locking, with each index going to exactly one worker.
         */
        private AtomicInteger nextIndex;
        private int lastBandStartIndex;
        private int totalTaskCount;
        private BigDecimal originX;
        private BigDecimal originY;
        private Rectangle viewer;
        private String version;
        private int threadCount;
        private ExecutorService executor;
        private CountDownLatch completionLatch;
        /**
         * One worker per thread, filled by initialize and read by submitTasks and disposeTasks.
         */
        private volatile AtomicReference<OutputMapTask>[] outputTasks;
        private Object startLock = new Object();
        /**
         * Written inside submitTasks while startLock is held; get and dispose re-check it under
         * the same lock.
         */
        private volatile boolean started = false;
        private Object errorLock = new Object();
        /**
         * The first worker that failed, set at most once under errorLock by handleError2.
         */
        private volatile OutputMapTask errorTask;
        private volatile boolean disposed = false;
        private Object disposeLock = new Object();
        /**
         * Set by any worker error; it stops submitTasks from submitting further workers.
         */
        private volatile boolean failed = false;
        /**
         * Tiles per block side for every band except the last, taken from the constructor.
         */
        private int rowsEach;
        private int colsEach;

        GenerateBigTileTask(int rowsEach, int colsEach) {
            this.rowsEach = rowsEach;
            this.colsEach = colsEach;
        }

        /**
         * Sizes the worker array and both latches to threadCount, one count per worker, so the
         * latches open only after each submitted worker's afterCall has run.
         */
        void initialize(int threadCount) {
            this.threadCount = threadCount;
            this.outputTasks = new AtomicReference[this.threadCount];
            this.tileLatch = new CountDownLatch(this.threadCount);
            this.completionLatch = new CountDownLatch(this.threadCount);

            for (int i = 0; i < this.threadCount; ++i) {
                this.outputTasks[i] = new AtomicReference(new OutputMapTask(this));
            }

        }

        void setExecutor(ExecutorService executor) {
            this.executor = executor;
        }

        void setVersion(String version) {
            this.version = version;
        }

        void setMapParameter(MapParameter parameter) {
            this.mapParameter = new MapParameter(parameter);
        }

        void setMap(Map map) {
            this.map = map;
        }

        void setEventHandler(BigTileGenerator.GenerateBigTileEventHandler handler) {
            this.eventHandler = handler;
        }

        void setTileMatrix(TileMatrix tileMatrix) {
            this.tileMatrix = tileMatrix;
        }

        void setLeftTop(Point2D leftTop) {
            this.leftTop = new Point2D(leftTop);
        }

        void setTileBoundsWidth(BigDecimal tileBoundsWidth) {
            this.tileBoundsWidth = tileBoundsWidth;
        }

        void setTileBoundsHeight(BigDecimal tileBoundsHeight) {
            this.tileBoundsHeight = tileBoundsHeight;
        }

        void setOutputOption(ImageOutputOption option) {
            this.outputOption = new ImageOutputOption(option);
        }

        /**
         * If started is still false afterwards, because submitTasks threw or a worker failed
         * during the loop, the finally disposes the workers that were created so none keep
         * running.
         */
        void start() {
            this.prepare();

            try {
                synchronized (this.startLock) {
                    this.submitTasks();
                }
            } finally {
                if (!this.started) {
                    this.disposeOnce();
                }

            }

        }

        /**
         * Wraps each worker so that its errors go to handleError2 and its completion counts down
         * both latches; the loop stops early once any submitted worker has failed.
         */
        private void submitTasks() {
            for (int i = 0; i < this.threadCount && !this.failed; ++i) {
                final BigTileGenerator.OutputMapTask outputTask = this.outputTasks[i].get();
                outputTask.setViewByBounds(new DefaultViewByBounds(this));
                DelegatingErrorHandlingCallable.ErrorHandler h = new DelegatingErrorHandlingCallable.ErrorHandler() {
                    public void handleError(Throwable t) {
                        GenerateBigTileTask.this.handleError2(Thread.currentThread(), t, outputTask);
                    }
                };
                DelegatingErrorHandlingCallable wrapped = new DelegatingErrorHandlingCallable<Void>(outputTask, h) {
                    protected void afterCall() {
                        // Runs once per worker after it returns or fails; tileLatch reaching zero
                        // is what releases get().
                        GenerateBigTileTask.this.tileLatch.countDown();
                        GenerateBigTileTask.this.completionLatch.countDown();
                    }
                };
                Future future = this.executor.submit(wrapped);
                // The future is stored so that dispose can cancel it and get can read a failed
                // worker's outcome.
                outputTask.setFuture(future);
            }

            // started stays false if any worker failed during the loop, so start's finally
            // disposes the task and get() then throws IllegalStateException.
            this.started = !this.failed;
        }

        /**
         * Splits the matrix into rowsEach × colsEach blocks, except in the last band of rows,
         * where blocks are widened to about the same tile count. Example with 20 columns, 10 rows
         * and 8×8 blocks: blockColumns 3, lastBlockColumns 4, blockRows 2, lastBandStartIndex 3,
         * lastBandRows 2, lastBandColumnsPerBlock 64 / 2 = 32, lastBandBlockCount 1,
         * lastBandLastColumns 20, totalTaskCount 4.
         */
        private strictfp void prepare() {
            this.nextIndex = new AtomicInteger(0);
            this.blockColumns = (int) Math.ceil((double) this.tileMatrix.columnCount / (double) this.colsEach);
            this.lastBlockColumns = this.tileMatrix.columnCount - (this.blockColumns - 1) * this.colsEach;
            int blockRows = (int) Math.ceil((double) this.tileMatrix.rowCount / (double) this.rowsEach);
            this.lastBandStartIndex = (blockRows - 1) * this.blockColumns;
            this.lastBandRows = this.tileMatrix.rowCount - (blockRows - 1) * this.rowsEach;
            // lastBandRows never exceeds rowsEach, so this is at least colsEach and the last band
            // never has more blocks than a full band. Integer division rounds down, so with 3
            // rows, 64 / 3 gives 21.
            this.lastBandColumnsPerBlock = this.colsEach * this.rowsEach / this.lastBandRows;
            this.lastBandBlockCount = (int) Math.ceil((double) this.tileMatrix.columnCount / (double) this.lastBandColumnsPerBlock);
            this.lastBandLastColumns = this.tileMatrix.columnCount - (this.lastBandBlockCount - 1) * this.lastBandColumnsPerBlock;
            this.totalTaskCount = this.lastBandStartIndex + this.lastBandBlockCount;
            this.originX = BigDecimal.valueOf(this.leftTop.x);
            this.originY = BigDecimal.valueOf(this.leftTop.y);
            // Clears viewBounds and viewer on the shared parameter; nextSetting sets them per
            // block, scaling the per-tile viewer saved here.
            this.mapParameter.viewBounds = null;
            this.viewer = this.mapParameter.viewer;
            this.mapParameter.viewer = null;
        }

        /**
         * Called concurrently by workers; it returns null once every index below totalTaskCount
         * has been claimed.
         */
        private OutputMapSetting nextSetting() {
            int taskIndex = this.nextIndex.getAndIncrement();
            if (taskIndex >= this.totalTaskCount) {
                return null;
            } else {
                BigTileGenerator.OutputMapSetting setting = new BigTileGenerator.OutputMapSetting();
                // A last-band index always falls in the last band row, because that band has no
                // more blocks than blockColumns, so blockCol is its position within the band. In
                // the prepare example, index 3 gives blockRow 1, blockCol 0, startRow start+8,
                // rowCount 2 and columnCount 20.
                int blockRow = taskIndex / this.blockColumns;
                int blockCol = taskIndex - blockRow * this.blockColumns;
                setting.startRow = this.tileMatrix.startingIndex.rowIndex + blockRow * this.rowsEach;
                if (taskIndex >= this.lastBandStartIndex) {
                    setting.startColumn = this.tileMatrix.startingIndex.columnIndex + blockCol * this.lastBandColumnsPerBlock;
                    setting.rowCount = this.lastBandRows;
                    setting.columnCount = taskIndex + 1 == this.totalTaskCount ? this.lastBandLastColumns : this.lastBandColumnsPerBlock;
                } else {
                    setting.startColumn = this.tileMatrix.startingIndex.columnIndex + blockCol * this.colsEach;
                    setting.rowCount = this.rowsEach;
                    setting.columnCount = blockCol + 1 == this.blockColumns ? this.lastBlockColumns : this.colsEach;
                }

                setting.version = this.version;
                setting.parameter = new MapParameter(this.mapParameter);
                Rectangle2D bounds = new Rectangle2D();
                // startColumn and startRow are absolute tile indexes, so leftTop is the corner of
                // tile (0,0), with y decreasing downward. BigDecimal keeps the products exact
                // before converting to double; for example, origin x 100, tile width 0.5 and
                // startColumn 8 give left 104.
                BigDecimal left = (new BigDecimal(setting.startColumn)).multiply(this.tileBoundsWidth).add(this.originX);
                bounds.setLeft(left.doubleValue());
                BigDecimal top = this.originY.subtract((new BigDecimal(setting.startRow)).multiply(this.tileBoundsHeight));
                bounds.setTop(top.doubleValue());
                bounds.setBottom(top.subtract(this.tileBoundsHeight.multiply(new BigDecimal(setting.rowCount))).doubleValue());
                bounds.setRight(left.add(this.tileBoundsWidth.multiply(new BigDecimal(setting.columnCount))).doubleValue());
                setting.parameter.viewBounds = bounds;
                // The pixel size scales the saved per-tile viewer by the block size: 256×256 per
                // tile and an 8×8 block give 2048×2048.
                setting.parameter.viewer = new Rectangle(0, 0, this.viewer.getWidth() * setting.columnCount, this.viewer.getHeight() * setting.rowCount);
                return setting;
            }
        }

        @Override
        public void dispose() {
            // Before a successful start there is nothing to do here, because a failed start has
            // already disposed itself in start's finally.
            synchronized (this.startLock) {
                if (!this.started) {
                    return;
                }
            }
            disposeOnce();
        }

        /**
         * Runs the cleanup at most once under disposeLock; disposed is set even if a worker's
         * dispose throws.
         */
        private void disposeOnce() {
            synchronized (this.disposeLock) {
                if (this.disposed) {
                    return;
                }
                try {
                    disposeTasks();
                } finally {
                    this.disposed = true;
                }
                return;
            }

        }

        private void disposeTasks() {
            // Covers every worker, including ones never submitted or already finished, which only
            // mark themselves disposed.
            AtomicReference[] outputTasks = this.outputTasks;
            for (AtomicReference outputTask : outputTasks) {
                BigTileGenerator.OutputMapTask task = (BigTileGenerator.OutputMapTask) outputTask.get();
                task.dispose();
            }
        }

        @Override
        public Void get() throws InterruptedException, ExecutionException {
            // Double-checked read of started; taking startLock makes get wait for a submission
            // still in progress.
            if (!this.started) {
                synchronized (this.startLock) {
                    if (!this.started) {
                        throw new IllegalStateException("not started");
                    }
                }
            }
            // If a worker has already failed, reading its future passes on that worker's outcome
            // before waiting; the second check covers failures that arrive during the wait.
            if (this.errorTask != null) {
                this.errorTask.getFuture().get();
            }
            this.tileLatch.await();
            if (this.errorTask != null) {
                this.errorTask.getFuture().get();
            }

            return null;
        }

        /**
         * Every error sets failed so that submitTasks stops, but only the first error is logged
         * and recorded; all workers are then disposed outside errorLock.
         */
        private void handleError2(Thread thread, Throwable error, OutputMapTask task) {
            failed = true;
            synchronized (errorLock) {
                if (errorTask != null) {
                    return;
                }
                logger.debug("OutPutMapTask Exception,ThreadName:" + thread.getName(), error);
                errorTask = task;
                // Removes all but one count, leaving the one supplied by the failing worker's own
                // afterCall, so get() wakes without waiting for the other workers; countdowns
                // below zero have no effect.
                for (int i = 1; i < threadCount; i++) {
                    tileLatch.countDown();
                }
            }
            disposeOnce();
        }
    }

    /**
     * Renders blocks until none remain; lock guards running, disposed and thread, so dispose can
     * tell whether call is active and which thread to interrupt.
     */
    private static class OutputMapTask implements Callable<Void> {
        private GenerateBigTileTask control;
        private volatile Future<?> future;
        private Object lock = new Object();
        private boolean disposed;
        private boolean running;
        private Thread thread;
        private volatile long lastActiveTime;
        private volatile ViewByBounds viewByBounds;

        public OutputMapTask(GenerateBigTileTask control) {
            this.control = control;
        }

        void setViewByBounds(ViewByBounds viewByBounds) {
            this.viewByBounds = viewByBounds;
        }

        void setFuture(Future<?> future) {
            this.future = future;
        }

        Future getFuture() {
            return future;
        }

        @Override
        public Void call() throws MapException {
            // running is set before the disposed check, and a worker disposed before it starts
            // returns without rendering.
            synchronized (lock) {
                this.running = true;
                if (disposed) {
                    return null;
                }
                thread = Thread.currentThread();
            }

            try {
                return runSettings();
            } finally {
                // Clearing running and notifying wakes dispose, which may be waiting on lock for
                // this worker to stop.
                synchronized (lock) {
                    this.running = false;
                    thread = null;
                    lock.notifyAll();
                }
            }

        }

        private Void runSettings() throws MapException {
            // Reads the renderer once for the whole loop; an interrupt from dispose or executor
            // shutdown ends the loop between blocks.
            ViewByBounds viewByBounds = this.viewByBounds;
            while (!Thread.currentThread().isInterrupted()) {
                // Refreshed per block; dispose stops waiting once this is more than 60 seconds
                // old.
                this.lastActiveTime = System.currentTimeMillis();
                OutputMapSetting setting = control.nextSetting();
                if (setting == null) {
                    break;
                }
                // Each worker has its own ViewByBounds, so the flag set here is the one renderTile
                // reads.
                viewByBounds.allTileIsNotValue = allTilesNoValue(setting, control.tileMatrix.novalueFlags);
                viewByBounds.renderTile(setting);
            }
            return null;
        }

        /**
         * Returns true only when every tile of the block is flagged as no-value; null flags mean
         * no information, so the block is rendered normally. Flags are indexed relative to the
         * matrix start, so absolute row start+8 reads flag row 8.
         */
        private boolean allTilesNoValue(OutputMapSetting setting, boolean[][] noValueFlags) {
            if (noValueFlags == null) {
                return false;
            }
            int indexRowIndex = control.tileMatrix.startingIndex.rowIndex;
            int indexColumnIndex = control.tileMatrix.startingIndex.columnIndex;
            try {
                for (int r = setting.startRow; r < setting.startRow + setting.rowCount; r++) {
                    for (int c = setting.startColumn; c < setting.startColumn + setting.columnCount; c++) {
                        if (!noValueFlags[r - indexRowIndex][c - indexColumnIndex]) {
                            return false;
                        }
                    }
                }
            } catch (Exception e) {
                // 如果数组越界产生异常 则表示没有矩阵信息可以使用 方法return true;
                logger.debug("get OutputMapSetting noValueInfo cause an Exception ! ", e);
                return true;
            }
            return true;
        }

        /**
         * Marks the worker disposed, then stops a running worker by cancelling its future with
         * interruption, or by interrupting its thread if no future was set, and waits for call to
         * finish.
         */
        public void dispose() {
            logger.debug("disposing " + OutputMapTask.class.getName());
            synchronized (this.lock) {
                if (this.disposed) {
                    return;
                }
                this.disposed = true;
                if (!this.running) {
                    logger.debug("task is not started yet, or is finished");
                    return;
                }
                Thread myThread = this.thread;
                Future myFuture = getFuture();

                if (myFuture != null) {
                    myFuture.cancel(true);
                } else if (myThread != null) {
                    myThread.interrupt();
                } else {
                    logger.error("unexpect to be here.");
                }

                int waitCount = 0;
                boolean interrupted = false;
                // 最多等待 4 次，且任务最近一次活动距今不超过 60 秒
                while (!(waitCount >= 4) && this.running && (System.currentTimeMillis() - this.lastActiveTime) < 60000) {
                    try {
                        // wait releases lock, which lets call's finally take it to clear running
                        // and notify; at 15 seconds per wait, four waits give about one minute in
                        // total.
                        lock.wait(15000);
                    } catch (InterruptedException e) {
                        logger.debug(e.getMessage(), e);
                        interrupted = true;
                    } finally {
                        waitCount++;
                    }
                }

                // Diagnostic only: if the worker is still running after the waits, its stack is
                // logged and dispose returns anyway.
                if (this.running && logger.isDebugEnabled()) {
                    if (myThread == null) {
                        logger.error("wait time out." + "task is still running. And，unexpect to be here.");
                    } else {
                        StringBuilder sb = new StringBuilder();
                        sb.append("wait time out." + "task is still running.ThreadName:" + myThread.getName()).append(SystemUtils.LINE_SEPARATOR);
                        Tool.printStackTraceInfo(this.thread.getStackTrace(), sb);
                        logger.debug(sb.toString());
                    }
                }

                // restore interrupted status
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /**
     * One block of tiles: absolute starting tile indexes, the size in tiles, and a parameter
     * carrying the block's bounds and pixel size.
     */
    private static class OutputMapSetting {
        private int columnCount;
        private int rowCount;
        private int startColumn;
        private int startRow;
        private String version;
        private MapParameter parameter;
    }

    @Override
    public void dispose() {
        // shutdownNow interrupts running workers and rejects later submissions, so generate cannot
        // start new workers after this.
        this.executor.shutdownNow();
    }

    /**
     * Renders one block; the owning worker writes allTileIsNotValue before each renderTile call.
     */
    static abstract class ViewByBounds {
        protected GenerateBigTileTask task;
        protected boolean allTileIsNotValue;

        ViewByBounds(GenerateBigTileTask generateBigTileTask) {
            this.task = generateBigTileTask;
        }

        abstract void renderTile(BigTileGenerator.OutputMapSetting setting) throws MapException;

        /**
         * Both failures become unchecked exceptions, MapException wrapped and a missing image as
         * IllegalStateException, so they propagate out of the worker's call.
         */
        protected MapImage getImageByBounds(MapParameter param, Rectangle2D viewBounds, String taskInfo) {
            MapImage mapImage = null;
            try {
                if (logger.isDebugEnabled()) {
                    logger.debug("before viewByBounds:" + taskInfo);
                    mapImage = this.task.map.viewByBounds(viewBounds, param, this.task.outputOption);
                    logger.debug("after viewByBounds:" + taskInfo);
                } else {
                    mapImage = this.task.map.viewByBounds(viewBounds, param, this.task.outputOption);
                }
                if (mapImage == null || mapImage.image == null) {
                    throw new IllegalStateException("mapImage is null or mapImage.image is null");
                }
            } catch (MapException e) {
                throw new ExecuteTileTaskRuntimeException(e);
            }

            return mapImage;
        }
    }

    static class DefaultViewByBounds extends ViewByBounds {
        DefaultViewByBounds(GenerateBigTileTask generateTask) {
            super(generateTask);
        }

        @Override
        void renderTile(BigTileGenerator.OutputMapSetting setting) throws MapException {
            MapParameter mapParam = setting.parameter;
            // Blocks whose tiles all lack values skip the map call and send a plain background of
            // the block's pixel size, tagged NOFEATURESPIC.
            if (allTileIsNotValue) {
                BufferedImage noFeatruesImage = createBackground(mapParam, mapParam.viewer.getWidth(), mapParam.viewer.getHeight());
                task.eventHandler.handle(noFeatruesImage, setting.startColumn, setting.startRow,
                        setting.columnCount, setting.rowCount, new Rectangle2D(mapParam.viewBounds), new ImageOutputOption(task.outputOption), setting.version, TileColorType.NOFEATURESPIC);
            } else {
                // taskInfo only labels the debug log lines written around the map call.
                String taskInfo = setting.startColumn + "_" + setting.startRow + ":" + mapParam.viewBounds.toString();
                BufferedImage image = getImageByBounds(setting.parameter, mapParam.viewBounds, taskInfo).image;
                task.eventHandler.handle(image, setting.startColumn, setting.startRow, setting.columnCount,
                        setting.rowCount, new Rectangle2D(mapParam.viewBounds), new ImageOutputOption(task.outputOption), setting.version, TileColorType.NORMAL);
            }
        }

        /**
         * With transparent output and a white background fill, returns a blank translucent image;
         * otherwise fills the image with the background colour. In both cases the Graphics2D comes
         * from the first image and is disposed before returning.
         */
        private BufferedImage createBackground(MapParameter parameter, int tileImageWidth, int tileImageHeight) {
            BufferedImage image = new BufferedImage(tileImageWidth, tileImageHeight, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2 = image.createGraphics();
            Color white = new Color(255, 255, 255);
            boolean result = parameter.backgroundStyle.fillForeColor.equals(white);
            if (task.outputOption.transparent && result) {
                image = g2.getDeviceConfiguration()
                        .createCompatibleImage(image.getWidth(), image.getHeight(), Transparency.TRANSLUCENT);
            } else {
                g2.setColor(ColorUtil.toSystemColor(parameter.backgroundStyle.fillForeColor));
                g2.fillRect(0, 0, image.getWidth(), image.getHeight());
            }
            g2.dispose();
            return image;
        }
    }

    /**
     * 出图处理入口
     */
    public interface GenerateBigTileEventHandler {

        /**
         * Called once per block from worker threads, possibly several at once; startColumn and
         * startRow are absolute tile indexes, and columnCount and rowCount give the block size in
         * tiles.
         */
        void handle(BufferedImage image, int startColumn, int startRow, int columnCount, int rowCount, Rectangle2D viewimgBounds, ImageOutputOption info, String version, TileColorType tileColorType);
    }
}
