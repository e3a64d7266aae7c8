/*
 * Runs one tile task. A generator renders the task's tile matrix as large images, each image is
 * queued on a split executor, and split workers cut it into tile-sized cells, encode each cell and
 * store it. run() configures the map parameters and starts generation with a handler that queues
 * one SplitBigTileTask per image. It then waits for generation and for the split queue, and judges
 * the outcome by comparing the shared completed-tile counter with the task's expected total. Split
 * workers share that counter, the task state, the white-tile map and the listener delegate with
 * run(). The executors must exist before run(), so either the three-argument constructor or
 * initialize() has to be called first.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.Map;
import com.torrerio.services.components.MapException;
import com.torrerio.services.components.TileStore;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.RectifyType;
import com.torrerio.services.components.commontypes.ReturnType;
import com.torrerio.services.components.commontypes.TaskExecutingState;
import com.torrerio.services.components.commontypes.TaskExecutingStep;
import com.torrerio.services.components.commontypes.TileTask;
import com.torrerio.services.components.commontypes.TileWithData;
import com.torrerio.services.components.commontypes.WhiteTileInfo;
import com.torrerio.services.event.SimpleEventHelper;
import com.torrerio.services.tilesource.impl.KeyValueStore;
import com.torrerio.services.util.ResourceManager;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.UndeclaredThrowableException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Collection;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 执行切图任务
 **/
public class TileBuilder implements Runnable {
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.components.tileserverresource");
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(resourceManager);
    /**
     * Number of colours that PNG tiles are reduced to before encoding.
     */
    private static int quantizeColors = 256;
    static LocLogger logger = loggerFactory.getLocLogger(TileBuilder.class);
    /**
     * Delegate from SimpleEventHelper; calls on it reach every listener added through addListener,
     * and dispose() removes them all.
     */
    private BuildTileProcessListener listeners = SimpleEventHelper
            .createDelegate(BuildTileProcessListener.class);
    private KeyValueStore kvStore;
    private TileStore tileStore;
    private String mapName;
    private Point2D originalPoint;
    private Map map;
    /**
     * Pixel width and height of one tile; it sizes the viewer rectangle and is the divisor in the
     * resolution.
     */
    private int tileSize = 256;
    private TileTask task;
    private OutputFormat format;
    // 切出来的是否支持透明
    private boolean transparent;
    /**
     * Set at the start of run() and read by split worker threads to compute speed, hence volatile.
     */
    private volatile long startTime;// 任务开始时间
    private ImageOutputOption outputOption;
    private MapParameter mapParameter;
    /**
     * Map units covered by one tile, copied from the task's scale config at each run.
     */
    private BigDecimal tileWidth;
    private BigDecimal tileHeight;
    /**
     * Both thread counts are read only by initialize(), so changing them afterwards does not
     * resize the executors.
     */
    private int outputMapThreadCount;
    private int splitImageThreadCount;
    private BigTileGenerater bigTileGenerater;
    private ContinuousSubmitExecutor splitExecutor;
    private String tileVersion;
    /**
     * Byte size below which an encoded tile that also passes the blank-edge test is recorded as a
     * white tile; setFormat resets it to 1000.
     */
    private int whiteTileSizeLimit = 1000;
    /**
     * Blank tiles found during a run, keyed by column and row such as 12x7. Split workers write to
     * it concurrently, it is cleared at the start of each run, and its values are handed to
     * notifyTaskCompleted.
     */
    private ConcurrentHashMap<String, WhiteTileInfo> whiteTiles = new ConcurrentHashMap<String, WhiteTileInfo>();
    private TaskExecutingState taskState;
    /**
     * Read once when the class loads, from the writetileinfotobufferedimage system property; when
     * true, task and tile details are drawn onto every tile.
     */
    private static boolean writeTileInfo = Boolean.valueOf(System.getProperty(
            "writetileinfotobufferedimage", "false"));

    /**
     * Leaves the executors unset; the caller must set mapName and both thread counts and then call
     * initialize() before run().
     */
    public TileBuilder() {
    }

    /**
     * Creates the generator and the split executor at once from the given counts.
     */
    public TileBuilder(String mapName, int outputMapThreadCount, int splitImageThreadCount) {
        this.mapName = mapName;
        this.outputMapThreadCount = outputMapThreadCount;
        this.splitImageThreadCount = splitImageThreadCount;
        initialize();
    }

    public void setMap(Map map) {
        this.map = map;
    }

    /**
     * The state object is updated in place, by run() and by the split workers, through step,
     * completed and speed.
     */
    public void setTask(TileTask task, TaskExecutingState taskState) {
        this.task = task;
        this.taskState = taskState;
    }

    public void setTileStore(TileStore tileStore) {
        this.tileStore = tileStore;
    }

    public void setMapName(String mapName) {
        this.mapName = mapName;
    }

    /**
     * Stores a copy, and null is ignored so an earlier point stays. run() fills the point from the
     * map's top-left bounds only while it is still null, and that value then persists for later
     * runs.
     */
    public void setOriginalPoint(Point2D originalPoint) {
        if (null != originalPoint) {
            this.originalPoint = new Point2D(originalPoint);
        }
    }

    public void addListener(BuildTileProcessListener listener) {
        SimpleEventHelper.addListener(listeners, listener);
    }

    public void setFormat(OutputFormat format) {
        this.format = format;
        this.whiteTileSizeLimit = 1000;
    }

    public void setTileSize(int tileSize) {
        this.tileSize = tileSize;
    }

    public void setTransparent(boolean transparent) {
        this.transparent = transparent;
    }

    public void setTileVersion(String tileVersion) {
        this.tileVersion = tileVersion;
    }

    public void setKvStore(KeyValueStore kvStore) {
        this.kvStore = kvStore;
    }

    public void setOutputMapThreadCount(int outputMapThreadCount) {
        this.outputMapThreadCount = outputMapThreadCount;
    }

    public void setSplitImageThreadCount(int splitImageThreadCount) {
        this.splitImageThreadCount = splitImageThreadCount;
    }

    /**
     * Must be called after mapName and both thread counts are set, since the executors are named
     * and sized from them here.
     */
    void initialize() {
        bigTileGenerater = new BigTileGenerater(this.mapName, this.outputMapThreadCount);
        splitExecutor = new ContinuousSubmitExecutor("Split " + mapName, splitImageThreadCount);
    }

    @Override
    public void run() {
        // Recorded before any work so that split workers compute speed from the task's start.
        this.startTime = System.currentTimeMillis();
        taskState.step = TaskExecutingStep.STARTING;
        logger.debug("start task " + task.id + ",thread id " + Thread.currentThread().getId());
        boolean isCanceled = false;
        Future<?>[] futures = new Future[2];
        final AtomicLong completedCounter = new AtomicLong(0);
        tileWidth = task.scaleConfig.tileBoundsWidth;
        tileHeight = task.scaleConfig.tileBoundsHeight;
        // Map units per pixel, as (columnCount × tileWidth) / (columnCount × tileSize). Example: 4
        // columns, width 1024 and tileSize 256 give 4096 / 1024 = 4.0. The column counts multiply
        // as int.
        final double resolution = new BigDecimal(task.tileMatrixToBuild.columnCount)
                .multiply(tileWidth).divide(new BigDecimal(task.tileMatrixToBuild.columnCount * tileSize), MathContext.DECIMAL64).doubleValue();
        this.outputOption = new ImageOutputOption();
        outputOption.format = format;
        // Upper-cased format name such as PNG, handed to ImageIO and written into pure-colour
        // records.
        final String formatName = format.name().toUpperCase(Locale.ENGLISH);
        // Kept in futures[1] so the finally block can cancel it; split tasks reach the workers
        // through its put method.
        final ContinuousSubmitExecutor.ContinuousFuture splitFuture = splitExecutor
                .create(splitImageThreadCount * 2);
        futures[1] = splitFuture;
        final AtomicInteger submittedTiles = new AtomicInteger(0);
        // Called by the generator for each rendered large image that covers columnCount × rowCount
        // tiles; the image is queued whole and cut later by a split worker.
        BigTileGenerater.GenerateBigTileEventHandler handler = new BigTileGenerater.GenerateBigTileEventHandler() {
            @Override
            public void handle(BufferedImage image, int col, int row, int columnCount, int rowCount,
                               Rectangle2D bounds, ImageOutputOption outputOption, String tileVersion, TileColorType colorType) {
                int current = columnCount * rowCount;
                submittedTiles.addAndGet(current);
                splitFuture.put(new SplitBigTileTask(image, col, row, columnCount, rowCount, bounds,
                        formatName, resolution, tileVersion, completedCounter, colorType));
            }
        };
        Future<?> future = null;
        boolean generated = false;
        try {
            try {
                mapParameter = this.map.getDefaultMapParameter(this.mapName);

                // 按裁剪范围裁剪
                mapParameter.rectifyType = RectifyType.BYVIEWBOUNDS;
                mapParameter.cacheEnabled = false; // 出图过程不用使用出图缓存
                mapParameter.returnImage = true;
                mapParameter.returnType = ReturnType.BUFFEREDIMAGE;

                // A new option replaces the one built above and adds the transparency flag; this
                // is the option the generator receives.
                outputOption = new ImageOutputOption();
                outputOption.format = format;
                outputOption.transparent = transparent;
                // Defaults the tile origin to the map bounds' left and top.
                if (originalPoint == null) {
                    originalPoint = new Point2D(mapParameter.bounds.getLeft(),
                            mapParameter.bounds.getTop());
                }
                mapParameter.viewer = new Rectangle(0, 0, tileSize, tileSize);

                // Cleared before generation so that results from an earlier run on this builder
                // are not reported again.
                whiteTiles.clear();
                future = bigTileGenerater.generate(task.tileMatrixToBuild, originalPoint, tileWidth,
                        tileHeight, outputOption, tileVersion, mapParameter, map, handler);
                generated = true;
            } catch (MapException e) {
                throw new ExecutionException(e);
            } finally {
                // generated stays false when getDefaultMapParameter or generate throws, which
                // marks the step as a start failure; the outer handlers still decide the final
                // step from the tile count.
                if (!generated) {
                    taskState.step = TaskExecutingStep.STARTING_EXCEPTION;
                }
            }
            // The order matters: the generator's future is awaited first so the handler has queued
            // every image, then putFinished marks the queue complete, and then splitFuture.get
            // waits for the queued split tasks.
            taskState.step = TaskExecutingStep.RUNNING;
            futures[0] = future;
            future.get();
            splitFuture.putFinished();
            splitFuture.get();
        } catch (InterruptedException e) {
            isCanceled = true;
        } catch (Throwable e) {
            // Wrapper exceptions are peeled off so the log and the rethrown exception show the
            // underlying cause, e.g. an IOException raised while encoding a tile.
            Throwable cause = unwrapException(e);
            logger.debug("task failed:" + task.id, cause);
            ContinuousSubmitExecutor.rethrow(cause);
        } finally {
            // Both futures are cancelled with interruption on every exit path; a future that has
            // already completed is unaffected.
            cancelFutures(futures);
            long actualCount = completedCounter.get();
            // The outcome depends only on the counter. If every expected tile was stored, the task
            // completes even while an exception is propagating; otherwise an interrupt means
            // canceled and anything else means failed. Example: 4096 expected, 4000 stored and no
            // interrupt gives FAILED.
            boolean allTileWritten = actualCount == task.totalTileCount;
            logger.debug("actual count:" + actualCount + ";expected count:" + task.totalTileCount);
            if (allTileWritten) {
                taskState.step = TaskExecutingStep.COMPLETED;
                logger.debug("notify task completed:" + task.id);
                Collection<WhiteTileInfo> leaveWhiteTiles = whiteTiles.values();
                WhiteTileInfo[] whiteTileInfos = leaveWhiteTiles
                        .toArray(new WhiteTileInfo[leaveWhiteTiles.size()]);
                listeners.notifyTaskCompleted(task, whiteTileInfos, taskState);
            } else if (isCanceled) {
                taskState.step = TaskExecutingStep.CANCELED;
                logger.debug("task canceled:" + task.id);
                // Restores the interrupt flag that was cleared when InterruptedException was
                // caught, so the caller's thread still sees the interruption.
                Thread.currentThread().interrupt();
            } else {
                taskState.step = TaskExecutingStep.FAILED;
                logger.debug("notify task failed:" + task.id);
                listeners.notifyTaskFailed(task, taskState);
            }
        }
    }

    /**
     * Recursively strips ExecuteTileTaskRuntimeException, RejectedExecutionException,
     * ExecutionException and UndeclaredThrowableException while they carry a cause. Example: an
     * ExecutionException wrapping an ExecuteTileTaskRuntimeException wrapping an IOException
     * returns the IOException; an exception with no cause is returned as is.
     */
    private Throwable unwrapException(Throwable e) {
        Throwable cause = e.getCause();
        if (null == cause) {
            return e;
        }
        if (e instanceof ExecuteTileTaskRuntimeException) {
            return unwrapException(cause);
        }
        if (e instanceof RejectedExecutionException) {
            return unwrapException(cause);
        }
        if (e instanceof ExecutionException) {
            return unwrapException(cause);
        }
        if (e instanceof UndeclaredThrowableException) {
            return unwrapException(cause);
        }
        return e;
    }

    /**
     * Null slots are skipped because futures[0] stays null when generation never started.
     */
    private void cancelFutures(Future<?>[] futures) {
        for (int i = 0; i < futures.length; i++) {
            if (null == futures[i]) {
                continue;
            }
            futures[i].cancel(true);
        }
    }

    /**
     * Cuts one rendered image into splitColumns × splitRows tiles whose indices start at startX
     * and startY, encodes and stores each tile, and updates the shared counter and task state.
     */
    private class SplitBigTileTask implements Runnable {

        private BufferedImage image;
        private int startX;
        private int startY;
        private int splitColumns;
        private int splitRows;
        private Rectangle2D bounds;
        private String format;
        private double resolution;
        private AtomicLong completedCounter;
        private String version;
        private TileColorType colorType;

        public SplitBigTileTask(BufferedImage image, int startX, int startY, int splitColumns,
                                int splitRows, Rectangle2D bounds, String format, double resolution,
                                String version, AtomicLong completedCounter, TileColorType colorType) {
            this.image = image;
            this.startX = startX;
            this.startY = startY;
            this.splitColumns = splitColumns;
            this.splitRows = splitRows;
            this.bounds = bounds;
            this.format = format;
            this.resolution = resolution;
            this.completedCounter = completedCounter;
            this.version = version;
            this.colorType = colorType;
        }

        @Override
        public void run() {
            TileColorType imageColorType=this.colorType;
            // Integer division; e.g. a 1024×512 image split 4×2 gives 256×256 cells, and any
            // remainder pixels are not covered by a cell.
            int tileWidth = image.getWidth() / splitColumns;
            int tileHeight = image.getHeight() / splitRows;
            BufferedImage tileImage=null;
            // For a type other than NORMAL, only the top-left cell is cut, and only once; that
            // same image is encoded for every cell of this image.
            if (imageColorType!= TileColorType.NORMAL){
                tileImage=image.getSubimage(0,0,tileWidth,tileHeight);
            }
            for (int i = 0; i < splitColumns; i++) {
                for (int j = 0; j < splitRows; j++) {
                    // Reset on each cell because the pure-colour check below may have changed it
                    // for the previous cell.
                    imageColorType=this.colorType;
                    if (imageColorType== TileColorType.NORMAL) {
                        tileImage = image.getSubimage(tileWidth * i, tileHeight * j, tileWidth,
                                tileHeight);
                        // A single-colour cell is written as a short text record instead of an
                        // encoded image.
                        boolean pureColor=isPureColor(tileImage);
                        if (pureColor){
                            imageColorType=TileColorType.PURECOLORPIC;
                        }
                    }
                    if (writeTileInfo) {// 补充测试开关
                        TileTask t = task;
                        Rectangle2D tileBounds = new Rectangle2D();
                        double tbw = t.scaleConfig.tileBoundsWidth.doubleValue();
                        tileBounds.setLeft(bounds.getLeft() + tbw * i);
                        tileBounds.setRight(tileBounds.getLeft() + tbw);
                        tileBounds.setTop(bounds.getTop() - tbw * j);
                        tileBounds.setBottom(tileBounds.getTop() - tbw);
                        String[] textInfo = new String[] {
                                t.id,
                                t.state.workerId,
                                "ScaleD:" + t.scaleConfig.scaleDenominator,
                                "L:" + tileBounds.getLeft(),
                                "B:" + tileBounds.getBottom(),
                                "R:" + tileBounds.getRight(),
                                "T:" + tileBounds.getTop(),
                                "x,y:" + (startX + i) + ","
                                        + (startY + j), "FORMAT:" + format,
                                "SIZE:" + tileWidth + "*" + tileHeight };
                        // getSubimage shares pixel data with its source, so the drawn text also
                        // lands in the large image. Each text line is drawn one line-height below
                        // the previous one, starting at the first line's height.
                        Graphics2D graphics = (Graphics2D) tileImage.getGraphics();
                        graphics.setColor(Color.BLACK);

                        Font font = graphics.getFont();
                        FontRenderContext frc = graphics.getFontRenderContext();
                        int baseLineWidth = 0;
                        for (String text : textInfo) {
                            baseLineWidth += font.getStringBounds(text, frc).getHeight();
                            graphics.drawString(text, 0, baseLineWidth);
                        }
                        graphics.dispose();
                    }
                    // For test runs on tasks that are not retiles, about 2% of tiles (nextDouble
                    // above 0.98) are replaced by a new image of the same size and type filled
                    // with 0xFFFFFF. This happens after the colour check, so the type chosen above
                    // is kept.
                    if (WorkerGlobal.createWhiteTileForTest && !task.isRetile
                            && random.nextDouble() > 0.98) {
                        logger.warn(task.jobId + "," + task.scaleConfig.scaleDenominator + ","
                                + (startX + i) + "," + (startY + j) + " is blank image for test");
                        tileImage = new BufferedImage(tileImage.getWidth(), tileImage.getHeight(),
                                tileImage.getType());
                        for (int x = 0; x < tileImage.getWidth(); x++) {
                            for (int y = 0; y < tileImage.getHeight(); y++) {
                                tileImage.setRGB(x, y, 0xFFFFFF);
                            }
                        }
                    }
                    ByteArrayOutputStream ou = new ByteArrayOutputStream();
                    try {
                        // NORMAL cells go through ImageIO; PNG cells are first reduced to
                        // quantizeColors colours, with the transparency flag passed on.
                        if (imageColorType==TileColorType.NORMAL) {
                            boolean isPng = isPngFormat(tileImage);
                            if (isPng) {
                                long t1=System.currentTimeMillis();
                                tileImage = Quantize.process(tileImage, quantizeColors, false,
                                        transparent);
                                long t2=System.currentTimeMillis();
                                logger.debug(task.jobId+","+task.scaleConfig.scaleDenominator + "," + (startX + i) + "," + (startY + j) +" is quantize to 256 colors and cost "+(t2-t1)+" ms");
                            }
                            ImageIO.write(tileImage, format, ou);
                        } else {
                            // Non-NORMAL cells are stored as a text record of the (0,0) pixel
                            // value, the size and the format, e.g.
                            // PUREIMAGEINFO:RGB,<value>;WIDTH,256;HEIGHT,256;FORMATNAME,PNG; and
                            // encoded in the platform default charset.
                            StringBuffer buf=new StringBuffer();
                            buf.append("PUREIMAGEINFO:");
                            buf.append("RGB,").append(tileImage.getRGB(0,0)).append(";");
                            buf.append("WIDTH,").append(tileImage.getWidth()).append(";");
                            buf.append("HEIGHT,").append(tileImage.getHeight()).append(";");
                            buf.append("FORMATNAME,").append(format).append(";");
                            ou.write(buf.toString().getBytes());
                        }
                    } catch (IOException e) {
                        // Wrapped as unchecked so it leaves run(); the counter then falls short
                        // and the task does not complete.
                        throw new ExecuteTileTaskRuntimeException(e);
                    }
                    TileWithData tile = new TileWithData();
                    tile.imageData = ou.toByteArray();
                    tile.resolution = resolution;
                    tile.x = startX + i;
                    tile.y = startY + j;
                    tile.version = version;
                    // Sums grey values along the four edges, bounding every edge by tileWidth both
                    // as column and as row index. The sums go to kvStore in the order left,
                    // bottom, right, top.
                    if (WorkerGlobal.analystBlank) {
                        WhiteTileInfo whiteTileInfo = new WhiteTileInfo();
                        whiteTileInfo.colIndex = tile.x;
                        whiteTileInfo.rowIndex = tile.y;
                        for (int idx = 0; idx < tileWidth; idx++) {
                            whiteTileInfo.bottomThreshold += WhiteTileAnalysisUtil.rgb2Gray(tileImage
                                    .getRGB(idx, tileWidth - 1));
                            whiteTileInfo.topThreshold += WhiteTileAnalysisUtil.rgb2Gray(tileImage
                                    .getRGB(idx, 0));
                            whiteTileInfo.leftThreshold += WhiteTileAnalysisUtil.rgb2Gray(tileImage
                                    .getRGB(0, idx));
                            whiteTileInfo.rightThreshold += WhiteTileAnalysisUtil
                                    .rgb2Gray(tileImage.getRGB(tileWidth - 1, idx));
                        }
                        // A cell counts as blank only when all four edge sums exceed 0xF800.
                        final boolean isBlankTile = (whiteTileInfo.bottomThreshold > 0xF800
                                && whiteTileInfo.topThreshold > 0xF800
                                && whiteTileInfo.leftThreshold > 0xF800 && whiteTileInfo.rightThreshold > 0xF800);
                        String whiteTileKey = WhiteTileAnalysisUtil.getWhiteTileKey(task.jobId,
                                task.scaleConfig.scaleDenominator, tile.x, tile.y);
                        kvStore.put(whiteTileKey, new long[] { whiteTileInfo.leftThreshold,
                                whiteTileInfo.bottomThreshold, whiteTileInfo.rightThreshold,
                                whiteTileInfo.topThreshold });
                        logger.debug("kvs put whiteInfo " + whiteTileKey);
                        // A blank tile is reported only when its encoded bytes number fewer than
                        // whiteTileSizeLimit; a repeated column and row overwrites the earlier
                        // entry.
                        if (tile.imageData.length < whiteTileSizeLimit && isBlankTile) {
                            whiteTiles.put(tile.x + "x" + tile.y, whiteTileInfo);
                        }
                    }
                    // Map bounds of the cell. Example: bounds with left 0, top 1024, width 2048
                    // and height 1024 split 2×1 give cellWidth 1024 and cellHeight 1024, so cell
                    // i=1, j=0 spans left 1024, lower edge 0, right 2048 and upper edge 1024.
                    double cellWidth = bounds.getWidth() / splitColumns;
                    double cellHeight = bounds.getHeight() / splitRows;
                    tile.viewBounds = new Rectangle2D(bounds.getLeft() + cellWidth * i, bounds
                            .getTop()
                            - cellHeight * (j + 1), bounds.getLeft() + cellWidth * (i + 1),
                            bounds.getTop() - cellHeight * j);
                    logger.debug("store tile " + task.jobId + "," + task.id + ","
                            + task.scaleConfig.scaleDenominator + "," + (startX + i) + ","
                            + (startY + j));
                    // Store failures also become ExecuteTileTaskRuntimeException, which
                    // unwrapException later strips.
                    try {
                        tileStore.storeTile(tile);
                    } catch (StoreTileFailedException e) {
                        throw new ExecuteTileTaskRuntimeException(e);
                    }
                    // Counted only after a successful store, so the total matches the stored
                    // tiles. Speed is tiles per second since startTime, e.g. 500 tiles after 10 s
                    // gives 50; zero elapsed time is skipped to avoid an infinite value.
                    long completedTiles = taskState.completed = completedCounter
                            .incrementAndGet();
                    double seconds = (System.currentTimeMillis() - startTime) / 1000.0;
                    if (seconds != 0) {
                        taskState.speed = completedTiles / seconds;
                    }

                    // Reports the tile's own column and row.
                    listeners.notifySucess(task.scaleConfig.scaleDenominator, tile.x, tile.y,
                            tile.imageData.length,imageColorType);
                }
            }

        }

        /**
         * True when the format name equals png, ignoring case.
         */
        private boolean isPngFormat(BufferedImage image) {
            return !((!"png".equalsIgnoreCase(format)));
        }

        // 判断是否纯色图片
        private boolean isPureColor(BufferedImage image) {
            // Compares every pixel with the top-left one. The break leaves only the current row,
            // so later rows are still scanned, but a false result is never reset.
            int referenceColor = image.getRGB(0, 0);
            int width = image.getWidth();
            int height = image.getHeight();
            boolean isPure = true;
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // 遍对比图片中每个像素RGB值，一旦发现有不同的RGB值，返回false，判定不为纯色图片
                    if (image.getRGB(x, y) != referenceColor) {
                        isPure = false;
                        break;
                    }
                }
            }
            return isPure;
        }

    }

    // 切图类型
    public enum TileColorType {NORMAL, NOFEATURESPIC,PURECOLORPIC}

    /**
     * Callbacks made through the listener delegate: split threads call notifySucess after each
     * stored tile, and run() calls notifyTaskCompleted or notifyTaskFailed when the task ends; a
     * canceled task notifies neither.
     */
    public interface BuildTileProcessListener {
        public void notifySucess(double scale, long col, long row, int imageDataSize, TileColorType colorType);

        public void notifyTaskCompleted(TileTask task, WhiteTileInfo[] whiteTileInfos,
                                        TaskExecutingState taskState);

        public void notifyTaskFailed(TileTask task, TaskExecutingState taskState);
    }

    /**
     * The null checks cover a builder made with the no-argument constructor on which initialize()
     * was never called.
     */
    public void dispose() {
        if (null != splitExecutor) {
            splitExecutor.shudown();
        }
        if (null != bigTileGenerater) {
            bigTileGenerater.dispose();
        }
        SimpleEventHelper.removeAllListener(listeners);
    }

    /**
     * Uses a fresh TaskExecutingState.
     */
    public void setTask(TileTask task) {
        setTask(task, new TaskExecutingState());
    }

    /**
     * Shared by all split workers; java.util.Random is safe for concurrent use.
     */
    private static Random random = new Random();

}
