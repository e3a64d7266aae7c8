/*
 * Splits a tile matrix into multi-tile blocks, renders them in parallel on one executor and passes
 * each block image to a caller-supplied handler. generate submits a ControlTask. The ControlTask
 * lays out the blocks once and then starts threadCount OutputMapTask workers. Workers pull block
 * descriptions from the ControlTask through a shared atomic counter until none remain, so the
 * order in which blocks are handled is not fixed. For maps without a grid layer, a worker first
 * queries the block's bounds and emits a plain background image instead of rendering when nothing
 * is found. dispose stops the executor and interrupts running work.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.Map;
import com.torrerio.services.components.MapException;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.LayerCollection;
import com.torrerio.services.components.commontypes.MapImage;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.QueryOption;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.TileMatrix;
import com.torrerio.services.components.commontypes.UGCGridLayer;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.util.NamedThreadFactory;
import com.torrerio.services.util.ResourceManager;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

class BigTileGenerater implements Disposable {

    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.components.tileserverresource");
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(resourceManager);
    private static LocLogger logger = loggerFactory.getLocLogger(BigTileGenerater.class);

    /**
     * Regular blocks cover 4 columns by 4 rows, that is 16 tiles; the last block row is reshaped
     * so its blocks stay close to that tile count.
     */
    private static final int BLOCK_COLUMNS = 4;

    private static final int BLOCK_ROWS = 4;

    private String name;

    private int threadCount;

    private ExecutorService executor;

    public BigTileGenerater(String name, int threadCount) {
        super();
        this.name = name;
        this.threadCount = threadCount;
        // A cached pool adds threads on demand, so the ControlTask can block while it waits for
        // its workers, and those workers still get threads of their own.
        this.executor = Executors.newCachedThreadPool(new NamedThreadFactory("OutputMap " + this.name));
    }

    /**
     * Returns the ControlTask's future, which completes only after the control task has waited on
     * all of its workers.
     */
    public Future<?> generate(TileMatrix tileMatrix, Point2D origin, BigDecimal resolutionX, BigDecimal resolutionY,
            ImageOutputOption option, String cacheKeyPrefix, MapParameter mapParameter, Map map,
            GenerateBigTileEventHandler handler) {
        ControlTask control = new ControlTask(tileMatrix, origin, resolutionX, resolutionY, option, cacheKeyPrefix, mapParameter, map,
                handler);
        // The control task may already be running when submit returns. It waits on readyLatch,
        // which setRelatedFuture releases, so the future is stored before any block work starts.
        Future<?> future = executor.submit(control);
        control.setRelatedFuture(future);

        return future;
    }

    /**
     * Holds the inputs of one generate call and the block layout, and hands out one block at a
     * time to workers through getOutputMapSetting.
     */
    private class ControlTask implements Runnable {

        private Object lock;

        private Throwable failure;

        private CountDownLatch workerLatch;

        private GenerateBigTileEventHandler handler;

        private TileMatrix matrix;

        private Point2D origin;

        private BigDecimal resolutionX;

        private BigDecimal resolutionY;

        private ImageOutputOption option;

        private MapParameter parameter;

        private Map map;

        private CountDownLatch readyLatch;

        private Future<?> relatedFuture;

        private int blockColumns;

        private int lastBlockColumns;

        private int lastBlockRows;

        private int specialBlockColumns;

        private int specialBlockCount;

        private int lastSpecialBlockColumns;

        /**
         * Shared cursor over block indices 0 to totalBlockCount-1; getAndIncrement gives each
         * index to exactly one worker.
         */
        private AtomicInteger nextBlockIndex;

        /**
         * Number of blocks in every block row except the last. Indices below it are regular
         * blocks, and indices from it on are the special blocks of the last row.
         */
        private int regularBlockCount;

        private int totalBlockCount;

        private BigDecimal originX;

        private BigDecimal originY;

        private Rectangle viewer;

        private String cacheKeyPrefix;

        /**
         * Computed once in the constructor; when true, workers skip the emptiness query and always
         * render.
         */
        private boolean hasGridLayer = false;

        private AtomicInteger completedCount;
        private AtomicInteger failedCount;

        public ControlTask(TileMatrix tileMatrix, Point2D origin, BigDecimal resolutionX, BigDecimal resolutionY, ImageOutputOption option,
                String cacheKeyPrefix, MapParameter mapParameter, Map map, GenerateBigTileEventHandler handler) {
            this.lock = new Object();
            this.readyLatch = new CountDownLatch(1);
            this.matrix = tileMatrix;
            this.origin = new Point2D(origin);
            this.resolutionX = resolutionX;
            this.resolutionY = resolutionY;
            this.option = new ImageOutputOption(option);
            this.cacheKeyPrefix = cacheKeyPrefix;
            // prepareBlocks later nulls viewer and viewBounds on this new MapParameter object, not
            // on the caller's.
            this.parameter = new MapParameter(mapParameter);
            this.map = map;
            this.handler = handler;
            this.completedCount = new AtomicInteger(0);
            this.failedCount = new AtomicInteger(0);
            hasGridLayer = containsGridLayer(parameter);
        }

        /**
         * Must be called after submission; run does not start any worker until this releases
         * readyLatch.
         */
        public void setRelatedFuture(Future<?> future) {
            this.relatedFuture = future;
            readyLatch.countDown();
        }

        private boolean containsGridLayer(MapParameter mapParameter) {
            if (containsGridLayer(mapParameter.layers)) {
                return true;
            }
            return false;
        }

        private boolean containsGridLayer(List<Layer> layers) {
            for (Layer l : layers) {
                if (containsGridLayer(l)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Depth-first search: a layer matches if it is a UGCGridLayer or if any sub-layer at any
         * depth is one, and the first match ends the search.
         */
        private boolean containsGridLayer(Layer layer) {
            if (layer instanceof UGCGridLayer) {
                return true;
            } else if (layer.subLayers.size() > 0) {
                for (int i = 0; i < layer.subLayers.size(); i++) {
                    if (containsGridLayer(layer.subLayers.get(i))) {
                        return true;
                    }
                }
            }

            return false;
        }

        @Override
        public void run() {
            // The layout is computed before the wait on readyLatch; an interrupt during that wait
            // ends the run without starting any worker.
            prepareBlocks();
            try {
                readyLatch.await();
            } catch (InterruptedException e) {
                return;
            }

            List<Future<?>> futures = new ArrayList<Future<?>>();

            try {
                // Each worker counts this latch down once, in its finally block, when it stops
                // pulling blocks.
                workerLatch = new CountDownLatch(threadCount);
                for (int i = 0; i < threadCount; i++) {
                    OutputMapTask task = new OutputMapTask(workerLatch, this);
                    futures.add(executor.submit(task));
                }
                new ContinuousSubmitExecutor.Futures(futures.toArray(new Future[futures.size()])).get();
            } catch (InterruptedException e) {
            } catch (ExecutionException e) {
                // The ExecutionException is unwrapped, so the worker's own exception, such as an
                // ExecuteTileTaskRuntimeException, is what gets rethrown.
                ContinuousSubmitExecutor.rethrow(e.getCause());
            } catch (Throwable e) {
                ContinuousSubmitExecutor.rethrow(e);
            } finally {
                // Runs on every exit path, including interruption and worker failure. It
                // interrupts the remaining workers, which check the flag only before taking
                // another block.
                for (Future<?> future : futures) {
                    future.cancel(true);
                }
            }
        }

        /**
         * Worked example for 10 columns by 10 rows: blockColumns 3, lastBlockColumns 2, blockRows
         * 3, regularBlockCount 6, lastBlockRows 2, specialBlockColumns 16/2 = 8, specialBlockCount
         * 2, lastSpecialBlockColumns 2, totalBlockCount 8. The last row therefore gets an 8x2
         * block and a 2x2 block instead of three narrow ones.
         */
        private strictfp void prepareBlocks() {
            nextBlockIndex = new AtomicInteger(0);
            blockColumns = (int) Math.ceil((double) matrix.columnCount / BLOCK_COLUMNS);
            // Width in tiles of the rightmost regular block, from 1 to 4.
            lastBlockColumns = matrix.columnCount - (blockColumns - 1) * BLOCK_COLUMNS;
            int blockRows = (int) Math.ceil((double) matrix.rowCount / BLOCK_ROWS);
            regularBlockCount = (blockRows - 1) * blockColumns;
            // Height of the last block row, from 1 to 4 when rowCount is positive.
            lastBlockRows = matrix.rowCount - (blockRows - 1) * BLOCK_ROWS;
            // Widens last-row blocks so each still covers about 16 tiles: 1 row gives 16 columns,
            // 2 rows give 8, 3 rows give 5 by integer division, and 4 rows give 4. Because the
            // result is at least 4, specialBlockCount never exceeds blockColumns.
            specialBlockColumns = (BLOCK_ROWS * BLOCK_COLUMNS) / lastBlockRows;
            specialBlockCount = (int) Math.ceil((double) matrix.columnCount / specialBlockColumns);
            // Width of the final special block, which may be narrower than specialBlockColumns.
            lastSpecialBlockColumns = matrix.columnCount - (specialBlockCount - 1) * specialBlockColumns;
            totalBlockCount = regularBlockCount + specialBlockCount;
            originX = new BigDecimal(origin.x);
            originY = new BigDecimal(origin.y);

            // clear the parameter's viewer and viewBounds; each block sets its own later.
            parameter.viewBounds = null;
            // The original viewer is kept here; getOutputMapSetting scales its width and height by
            // each block's column and row span.
            viewer = parameter.viewer;
            parameter.viewer = null;
        }

        /**
         * Workers call this concurrently. The only field it changes is nextBlockIndex; the other
         * fields it reads are set before any worker starts. Once the indices run out, this call
         * and every later one return null.
         */
        public OutputMapSetting getOutputMapSetting() {
            int currentBlockIndex = nextBlockIndex.getAndIncrement();
            if (currentBlockIndex >= totalBlockCount) {
                return null;
            }
            OutputMapSetting outputSetting = new OutputMapSetting();
            // Since specialBlockCount never exceeds blockColumns, every special index gets the
            // last block row as rowNo and its position within that row as columnNo. In the 10x10
            // example, index 7 gives rowNo 2 and columnNo 1, so the block starts 8 rows and 8
            // columns past the start, with a 2x2 span.
            int rowNo = currentBlockIndex / blockColumns;
            int columnNo = currentBlockIndex - rowNo * blockColumns;
            // Indices are absolute: the matrix's starting index plus the block's offset.
            outputSetting.rowIndex = matrix.startingIndex.rowIndex + rowNo * BLOCK_ROWS;
            if (currentBlockIndex >= regularBlockCount) {
                // Reaches to the last row, use the special column's parameter to render
                outputSetting.columnIndex = matrix.startingIndex.columnIndex + columnNo * specialBlockColumns;
                outputSetting.rowSpan = lastBlockRows;
                // Only the very last block index takes the leftover width.
                outputSetting.columnSpan = (currentBlockIndex + 1 == totalBlockCount) ? lastSpecialBlockColumns : specialBlockColumns;
            } else {
                outputSetting.columnIndex = matrix.startingIndex.columnIndex + columnNo * BLOCK_COLUMNS;
                outputSetting.rowSpan = BLOCK_ROWS;
                // The rightmost block of each regular row takes lastBlockColumns.
                outputSetting.columnSpan = (columnNo + 1 == blockColumns) ? lastBlockColumns : BLOCK_COLUMNS;
            }

            outputSetting.cacheKey = cacheKeyPrefix;
            // Each block gets its own MapParameter object, so workers set viewBounds and viewer
            // without touching one another's or the shared one.
            outputSetting.mapParameter = new MapParameter(parameter);
            Rectangle2D tileViewBounds = new Rectangle2D();
            // Bounds are computed in BigDecimal from absolute indices. Left is originX plus
            // columnIndex times resolutionX, top is originY minus rowIndex times resolutionY, and
            // right and bottom add the span. Example: origin (0, 100), resolution 10, column 3,
            // row 2 and a 4x4 span give left 30, top 80, right 70 and bottom 40.
            BigDecimal bigLeft = new BigDecimal(outputSetting.columnIndex).multiply(resolutionX).add(originX);
            tileViewBounds.setLeft(bigLeft.doubleValue());
            BigDecimal bigTop = originY.subtract(new BigDecimal(outputSetting.rowIndex).multiply(resolutionY));
            tileViewBounds.setTop(bigTop.doubleValue());
            BigDecimal bigBottom = bigTop.subtract(resolutionY.multiply(new BigDecimal(outputSetting.rowSpan)));
            tileViewBounds.setBottom(bigBottom.doubleValue());
            BigDecimal bigRight = bigLeft.add(resolutionX.multiply(new BigDecimal(outputSetting.columnSpan)));
            tileViewBounds.setRight((bigRight.doubleValue()));
            outputSetting.mapParameter.viewBounds = tileViewBounds;
            // Example: a 256x256 viewer with an 8x2 block gives a 2048x512 pixel image request.
            outputSetting.mapParameter.viewer = new Rectangle(0, 0, viewer.getWidth() * outputSetting.columnSpan,
                    viewer.getHeight() * outputSetting.rowSpan);

            return outputSetting;
        }
    }

    /**
     * Repeatedly takes a block from the ControlTask, produces its image and calls the handler on
     * this worker's thread, so the handler may be called from several threads at once.
     */
    private static class OutputMapTask implements Runnable {

        private CountDownLatch latch;

        private ControlTask control;

        public OutputMapTask(CountDownLatch latch, ControlTask control) {
            this.latch = latch;
            this.control = control;
        }

        @Override
        public void run() {
            try {
                // Interruption is checked only between blocks.
                while (!Thread.currentThread().isInterrupted()) {
                    OutputMapSetting setting = control.getOutputMapSetting();
                    if (setting == null) {
                        break;
                    }
                    MapParameter parameter = setting.mapParameter;
                    MapImage mapImage = null;
                    // Emptiness query: it asks for at most one attribute record inside the block's
                    // bounds, naming every sub-layer of the first layer; with no layers,
                    // queryParams is left unset.
                    if (!control.hasGridLayer) {
                        QueryParameterSet querySet = new QueryParameterSet();
                        querySet.queryOption = QueryOption.ATTRIBUTE;
                        querySet.expectCount = 1;
                        querySet.ignoreTotalCount = true;

                        List<Layer> layers = parameter.layers;
                        if (layers.size() > 0) {
                            LayerCollection subLayers = layers.get(0).subLayers;
                            QueryParameter[] queryParams = new QueryParameter[subLayers.size()];
                            for (int i = 0; i < subLayers.size(); i++) {
                                QueryParameter queryParam = new QueryParameter();
                                queryParam.name = subLayers.get(i).name;
                                queryParams[i] = queryParam;
                            }

                            querySet.queryParams = queryParams;
                        }
                        querySet.startRecord = 0;
                        QueryResult queryResult = control.map.queryByBounds(parameter.name, setting.mapParameter.viewBounds, querySet);
                        // Only a non-null result with totalCount 0 skips rendering; a null result
                        // falls through to a normal render. The blank image takes the block's
                        // viewer size.
                        if (queryResult != null && queryResult.totalCount == 0) {
                            BufferedImage image = createBlankImage(parameter, parameter.viewer.getWidth(), parameter.viewer.getHeight());
                            control.handler.handle(image, setting.columnIndex, setting.rowIndex, setting.columnSpan, setting.rowSpan,
                                    new Rectangle2D(parameter.viewBounds), new ImageOutputOption(control.option), setting.cacheKey,
                                    TileBuilder.TileColorType.NOFEATURESPIC);
                            continue;
                        }
                        // The key only labels the debug log lines inside renderTile.
                        String renderTileKey = setting.columnIndex + "_" + setting.rowIndex + ":" + parameter.viewBounds.toString();
                        mapImage = renderTile(setting.mapParameter, parameter.viewBounds, renderTileKey);

                        control.handler.handle(mapImage.image, setting.columnIndex, setting.rowIndex, setting.columnSpan, setting.rowSpan,
                                new Rectangle2D(parameter.viewBounds), new ImageOutputOption(control.option), setting.cacheKey,
                                TileBuilder.TileColorType.NORMAL);
                    } else {
                        // Grid layers bypass the query and are always rendered.
                        String renderTileKey = setting.columnIndex + "_" + setting.rowIndex + ":" + parameter.viewBounds.toString();
                        mapImage = renderTile(setting.mapParameter, parameter.viewBounds, renderTileKey);
                        control.handler.handle(mapImage.image, setting.columnIndex, setting.rowIndex, setting.columnSpan, setting.rowSpan,
                                new Rectangle2D(parameter.viewBounds), new ImageOutputOption(control.option), setting.cacheKey,
                                TileBuilder.TileColorType.NORMAL);
                    }
                }
            } catch (MapException e) {
                // A MapException from queryByBounds is wrapped as an unchecked exception so it can
                // leave run.
                throw new ExecuteTileTaskRuntimeException(e);
            } finally {
                // Counted down on normal end, interruption or failure alike.
                latch.countDown();
            }
        }

        /**
         * originCacheKey only labels the debug messages.
         */
        private MapImage renderTile(MapParameter mapParameter, Rectangle2D mapBounds, String originCacheKey) {
            MapImage mapImage = null;
            try {
                if (logger.isDebugEnabled()) {
                    logger.debug("before viewByBounds:" + originCacheKey);
                    mapImage = control.map.viewByBounds(mapBounds, mapParameter, control.option);
                    logger.debug("after viewByBounds:" + originCacheKey);
                } else {
                    mapImage = control.map.viewByBounds(mapBounds, mapParameter, control.option);
                }

                // A null result or a null image becomes an IllegalStateException, so the handler
                // never receives a null image from this path.
                if (mapImage != null && mapImage.image != null) {
                    return mapImage;
                } else {
                    throw new IllegalStateException("mapImage is null or mapImage.image is null");
                }
            } catch (MapException e) {
                throw new ExecuteTileTaskRuntimeException(e);
            }
        }

        private BufferedImage createBlankImage(MapParameter mapParameter, int width, int height) {
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = image.createGraphics();

            Color whiteColor = Color.WHITE;
            // Only the red, green and blue channels are compared with white; alpha is ignored.
            boolean isWhiteBackground = mapParameter.backgroundStyle.fillForeColor.getRed() == whiteColor.getRed()
                    && mapParameter.backgroundStyle.fillForeColor.getGreen() == whiteColor.getGreen()
                    && mapParameter.backgroundStyle.fillForeColor.getBlue() == whiteColor.getBlue();
            // With a transparent option and a white background, the ARGB image is replaced by an
            // unpainted translucent image of the same size from the graphics' device
            // configuration.
            boolean isTransparent = control.option.transparent && isWhiteBackground;
            if (isTransparent) {
                image = g.getDeviceConfiguration().createCompatibleImage(image.getWidth(), image.getHeight(), Transparency.TRANSLUCENT);
            } else {
                // Otherwise the image is filled with the background colour made opaque, because
                // the Color is rebuilt from RGB only.
                g.setColor(new Color(mapParameter.backgroundStyle.fillForeColor.getRed(), mapParameter.backgroundStyle.fillForeColor
                        .getGreen(), mapParameter.backgroundStyle.fillForeColor.getBlue()));
                g.fillRect(0, 0, image.getWidth(), image.getHeight());
            }

            // Releases the graphics created on the original image, even when the replacement image
            // is the one returned.
            g.dispose();
            return image;
        }

    }

    /**
     * One block: its absolute starting column and row, its span in tiles, the cache key prefix,
     * and its own MapParameter with viewBounds and viewer set.
     */
    private static class OutputMapSetting {

        private int columnSpan;

        private int rowSpan;

        private int columnIndex;

        private int rowIndex;

        private String cacheKey;

        private MapParameter mapParameter;

    }

    /**
     * shutdownNow interrupts the control and worker threads of every running generate call, and
     * later calls to generate are rejected.
     */
    @Override
    public void dispose() {
        executor.shutdownNow();
    }

    /**
     * Called once per block from worker threads, possibly at the same time. viewBounds and option
     * are new objects built for each call, and colorType is NOFEATURESPIC for blank blocks and
     * NORMAL for rendered ones.
     */
    public static interface GenerateBigTileEventHandler {
        public void handle(BufferedImage image, int startColumnIndex, int startRowIndex, int columnSpan, int rowSpan, Rectangle2D viewBounds,
                ImageOutputOption option, String cacheKey, TileBuilder.TileColorType colorType);
    }

}
