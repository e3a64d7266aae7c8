/*
 * Runs a data pre-processing tile task that renders no images: for every tile in each requested
 * matrix, it queries the map for features inside that tile's bounds and records tiles with no
 * features in a TileRegion. The constructor copies the job configuration, and setTask must supply
 * a DATAPREPROCESSTASK before run reads the task. Progress and speed are written into the shared
 * task state after each tile. When the run ends, listeners are told the task completed, with the
 * region attached, or that it failed.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.Map;
import com.torrerio.services.components.MapException;
import com.torrerio.services.components.MapTileBuilder;
import com.torrerio.services.components.StoreTileFailedException;
import com.torrerio.services.components.TileBuilder;
import com.torrerio.services.components.TileStore;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.LayerCollection;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.QueryOption;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.ScaleBuildConfig;
import com.torrerio.services.components.commontypes.TaskExecutingState;
import com.torrerio.services.components.commontypes.TaskExecutingStep;
import com.torrerio.services.components.commontypes.TaskType;
import com.torrerio.services.components.commontypes.TileColorType;
import com.torrerio.services.components.commontypes.TileMatrix;
import com.torrerio.services.components.commontypes.TileRegion;
import com.torrerio.services.components.commontypes.TileRegionRow;
import com.torrerio.services.components.commontypes.TileRegionRowItem;
import com.torrerio.services.components.commontypes.TileRegionSetting;
import com.torrerio.services.components.commontypes.TileTask;
import com.torrerio.services.components.commontypes.WhiteTileInfo;
import com.torrerio.services.event.SimpleEventHelper;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * Works as its own Runnable, so one instance holds the state of a single task run.
 */
public class DataPreProcessTileBuilder implements MapTileBuilder, Runnable {
    protected Map map;

    /**
     * Set by setTask; run and updateSpeed dereference it, so it must be assigned before run
     * starts.
     */
    protected TileTask currentTask;

    /**
     * Shared progress record: updateSpeed and run write completed, speed, step and tileRegion into
     * it for listeners to read.
     */
    protected TaskExecutingState taskExecutingState;

    protected String mapName;

    protected Point2D originalPoint;

    /**
     * Delegate that forwards each notify call to every listener registered through addListener.
     */
    protected TileBuilder.BuildTileProcessListener listeners;

    protected int imageSize;

    /**
     * Set at the start of run and read by updateSpeed to work out elapsed seconds.
     */
    private volatile long startTime;

    private static final ResourceManager resourceManager = new ResourceManager("com.torrerio.services.components.tileserverresource");

    private static final LocLoggerFactory loggerFactory = new LocLoggerFactory(resourceManager);

    protected static final LocLogger locLogger = loggerFactory.getLocLogger(AbstractVectorAndUTFGridTilebuilder.class);

    public DataPreProcessTileBuilder(CheckedJobBuildConfig jobConfig) {
        // The delegate is created before any listener can be added, because addListener registers
        // into it.
        this.listeners = SimpleEventHelper.createDelegate(TileBuilder.BuildTileProcessListener.class);
        this.mapName = jobConfig.mapName;
        init();
        this.setMap(jobConfig.map);
        this.setMapName(jobConfig.mapName);
        this.setOriginalPoint(jobConfig.originalPoint);
        this.setFormat(jobConfig.format);
        this.setTileVersion(jobConfig.actualTileVersion);
        this.setTransparent(jobConfig.transparent);
        this.setTileSize(jobConfig.tileSize.intValue());

    }


    @Override
    public void setMap(Map pMap) {
        this.map = pMap;
    }

    @Override
    public void setTask(TileTask task, TaskExecutingState executingState) {
        // Only pre-processing tasks are accepted; any other task type is rejected before it is
        // stored.
        if (task.taskType != TaskType.DATAPREPROCESSTASK) {
            throw new IllegalArgumentException("");
        }
        this.currentTask = task;
        this.taskExecutingState = executingState;
    }

    @Override
    public void setTileStore(TileStore pTileStore) {
        //预处理不需要输出瓦片;
    }

    @Override
    public void setMapName(String pMapName) {
        this.mapName = pMapName;
    }

    @Override
    public void setOriginalPoint(Point2D pOriginalPoint) {
        this.originalPoint = pOriginalPoint;
    }

    @Override
    public void addListener(TileBuilder.BuildTileProcessListener listener) {
        SimpleEventHelper.addListener(this.listeners, listener);
    }

    /**
     * Format, tile size, transparency and version have no effect here, because no tile image is
     * produced.
     */
    @Override
    public void setFormat(OutputFormat pFormat) {

    }

    @Override
    public void setTileSize(int pImageSize) {

    }

    @Override
    public void setTransparent(boolean pTransparent) {

    }

    @Override
    public void setTileVersion(String tileVersion) {

    }

    @Override
    public void init() {
    }

    @Override
    public void dispose() {

    }

    @Override
    public Runnable getRunnable() {
        return this;
    }

    @Override
    public void run() {

        this.startTime = System.currentTimeMillis();
        AtomicLong completedTiles = new AtomicLong(0);
        // The region's row array is sized from the pre-processing row count, not from the
        // matrices.
        TileRegionRow[] rows = new TileRegionRow[currentTask.dataPreProcessInfo.rowCount];

        TileRegionSetting tileRegionSetting = new TileRegionSetting(TileColorType.NOFEATURESPIC, new double[0]);

        // The region's tile width and height come from the first scale configuration only.
        TileRegion tileRegion = new TileRegion(tileRegionSetting, this.originalPoint, currentTask.scaleConfigs[0].tileBoundsWidth.doubleValue(), currentTask.scaleConfigs[0].tileBoundsHeight.doubleValue(), currentTask.dataPreProcessInfo.rowCount, currentTask.dataPreProcessInfo.columnCount, false, rows);

        MapParameter parameter;
        try {
            // This lookup sits outside the main try block, so a MapException here escapes run as a
            // runtime exception and no listener is notified.
            parameter = map.getDefaultMapParameter(mapName);
        } catch (MapException e) {
            throw new ExecuteTileTaskRuntimeException(e);
        }
        try {

            for (int i = 0; i < currentTask.tileMatrixToBuilds.length; i++) {

                buildSingleTileMatrix(currentTask.scaleConfigs[i],
                        currentTask.tileMatrixToBuilds[i],
                        completedTiles, parameter, tileRegion);
            }


        } catch (Exception e) {
            // An exception stops the remaining tiles and matrices; the finally block then reports
            // failure whenever the count falls short.
            LogUtil.logException(locLogger, e);
        } finally {
            double costTime = (System.currentTimeMillis() - startTime) / 1000.0;
            // A run that takes under a millisecond gives zero seconds, so speed is left unchanged
            // rather than divided by zero.
            if (costTime != 0) {
                this.taskExecutingState.speed = (double) completedTiles.get() / costTime;
            }

            // Success means every tile was queried. For example, 400 counted against a total of
            // 400 completes; 399 fails.
            boolean isCompleted = completedTiles.get() == currentTask.totalTileCount;
            //任务已完成，创建任务定义信息
            if (isCompleted) {
                this.taskExecutingState.step = TaskExecutingStep.COMPLETED;

                this.taskExecutingState.tileRegion = tileRegion;
                locLogger.debug("notify task completed:" + currentTask.id);
                listeners.notifyTaskCompleted(currentTask, new WhiteTileInfo[0], taskExecutingState);
            } else {
                taskExecutingState.step = TaskExecutingStep.FAILED;
                locLogger.debug("notify task failed:" + currentTask.id);
                listeners.notifyTaskFailed(currentTask, taskExecutingState);
            }
        }
    }

    protected void buildSingleTileMatrix(ScaleBuildConfig scaleBuildConfig,
                                         TileMatrix tileMatrix,
                                         AtomicLong tileTotal,
                                         MapParameter parameter, TileRegion tileRegion) throws StoreTileFailedException, MapException, UnsupportedEncodingException {


        QueryParameterSet queryParameterSet = createQueryParameterSet(parameter);
        //根据矩阵属性 依次查询当前矩阵
        BigDecimal dpi = BigDecimal.valueOf(originalPoint.x);
        BigDecimal dpj = BigDecimal.valueOf(originalPoint.y);
        // Row and column indices are absolute: the matrix's starting index is added to each loop
        // offset.
        for (int i = 0; i < tileMatrix.rowCount; i++) {

            int indexi = tileMatrix.startingIndex.rowIndex + i;
            TileRegionRow tileRegion_row = new TileRegionRow(indexi, new ArrayList<>());

            for (int j = 0; j < tileMatrix.columnCount; j++) {
                int indexj = tileMatrix.startingIndex.columnIndex + j;

                Rectangle2D queryBounds = new Rectangle2D();

                // Tile bounds come from the origin: left = origin x + column × width, top = origin
                // y − row × height. With origin (-180, 90), width and height 1, row 2 and column
                // 3, the bounds are left -177, top 88, right -176, bottom 87. BigDecimal keeps
                // this arithmetic exact until each edge is converted to double.
                BigDecimal left = scaleBuildConfig.tileBoundsWidth.multiply(new BigDecimal(indexj)).add(dpi);
                BigDecimal top = dpj.subtract(new BigDecimal(indexi).multiply(scaleBuildConfig.tileBoundsHeight));

                queryBounds.setLeft(left.doubleValue());
                queryBounds.setTop(top.doubleValue());
                queryBounds.setBottom(top.subtract(scaleBuildConfig.tileBoundsHeight).doubleValue());
                queryBounds.setRight(left.add(scaleBuildConfig.tileBoundsWidth).doubleValue());

                QueryResult queryResult = map.queryByBounds(mapName, queryBounds, queryParameterSet);
                // Only a non-null result with zero features marks the tile as empty; a null result
                // leaves the tile unmarked but still counted.
                if (queryResult != null && queryResult.totalCount == 0) {

                    // Each empty tile becomes its own item whose start and end column are both
                    // that column, so adjacent empty tiles are not merged.
                    TileRegionRowItem item = new TileRegionRowItem(indexj, indexj);
                    tileRegion_row.items.add(item);
                }
                // Every queried tile is counted, whether or not it was empty, so the count tracks
                // progress and not empty tiles.
                tileTotal.incrementAndGet();
                updateSpeed(tileTotal);
            }
            // Rows are inserted at the loop offset i, not at the absolute row index.
            tileRegion.rows.add(i, tileRegion_row);
        }

    }

    private QueryParameterSet createQueryParameterSet(MapParameter parameter) {

        QueryParameterSet queryParameterSet = new QueryParameterSet();

        // Attribute query asking for at most one record without a total count, which is enough to
        // tell an empty tile from a non-empty one.
        queryParameterSet.queryOption = QueryOption.ATTRIBUTE;
        queryParameterSet.expectCount = 1;
        queryParameterSet.ignoreTotalCount = true;
        List<Layer> layers = parameter.layers;

        // Only the sublayers of the first layer are queried; with no layers, queryParams is never
        // set.
        if (layers.size() > 0) {
            LayerCollection layerCollection = layers.get(0).subLayers;

            QueryParameter[] queryParams = new QueryParameter[layerCollection.size()];
            for (int i = 0; i < layerCollection.size(); i++) {
                QueryParameter queryParameter = new QueryParameter();
                queryParameter.name = layerCollection.get(i).name;
                queryParams[i] = queryParameter;
            }
            queryParameterSet.queryParams = queryParams;
        }
        queryParameterSet.startRecord = 0;
        return queryParameterSet;
    }

    /**
     * Called after every tile. Copies the running count into both the task's state and the
     * executing state, then recomputes speed in tiles per second, so 500 tiles after 2.5 seconds
     * gives 200.
     */
    protected void updateSpeed(AtomicLong tileTotal) {
        this.currentTask.state.completed = tileTotal.get();
        this.taskExecutingState.completed = tileTotal.get();

        double costTime = (System.currentTimeMillis() - startTime) / 1000.0;
        if (costTime != 0) {
            this.taskExecutingState.speed = (double) tileTotal.get() / costTime;
        }
    }
}
