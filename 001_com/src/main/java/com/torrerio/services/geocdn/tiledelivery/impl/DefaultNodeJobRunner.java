/*
 * Runs one node's share of a tile delivery job on a background thread. A tile traverser hands out
 * batches of tiles; each batch is read from the local tileset and sent to the node through
 * TileReceiverClient. The batch is then marked done in the traverser, and counts, speed and a
 * copied progress snapshot are saved through stateStore. setStateStore must come before init,
 * which builds a fresh traverser and state or rebuilds the traverser from saved progress, and init
 * must come before start. stopLock and the stopped flag order start and stop across threads, and
 * scheduled jobs log each finished run to a history file.
 */
package com.torrerio.services.geocdn.tiledelivery.impl;

import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.geocdn.tiledelivery.DeliveryJobInfo;
import com.torrerio.services.geocdn.tiledelivery.DeliveryRegionInfo;
import com.torrerio.services.geocdn.tiledelivery.NodeJobInfo;
import com.torrerio.services.geocdn.tiledelivery.NodeJobRunner;
import com.torrerio.services.geocdn.tiledelivery.NodeJobState;
import com.torrerio.services.geocdn.tiledelivery.RunState;
import com.torrerio.services.geocdn.tiledelivery.RunTimeDeliveryException;
import com.torrerio.services.geocdn.tiledelivery.TileMatrixWithResolution;
import com.torrerio.services.geocdn.tiledelivery.TileScheduledResult;
import com.torrerio.services.geocdn.tiledelivery.TileTraverser;
import com.torrerio.services.geocdn.tiledelivery.TilesResult;
import com.torrerio.services.geocdn.tiledelivery.TraverseMetadata;
import com.torrerio.services.geocdn.tiledelivery.TraverseProgress;
import com.torrerio.services.geocdn.tiledelivery.resources.TileDeliveryResource;
import com.torrerio.services.tilesource.MetaData;
import com.torrerio.services.tilesource.OSGBMetaData;
import com.torrerio.services.tilesource.TerrainMetaData;
import com.torrerio.services.tilesource.Tile;
import com.torrerio.services.tilesource.TileInfo;
import com.torrerio.services.tilesource.Tileset;
import com.torrerio.services.tilesource.TilesetDesc;
import com.torrerio.services.tilesource.TilesetGetter;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;

public class DefaultNodeJobRunner implements NodeJobRunner {
    private final ResourceManager resourceManager = new ResourceManager(TileDeliveryResource.class);
    private static final String configDirectory = "config/contentdelivery";
    private static final int colPerCount = 20;
    private static final int rowPerCount = 20;
    /**
     * Guards stopped and run state changes in start, innerStop and isStopped, so a start and a
     * stop cannot interleave.
     */
    protected Object stopLock = new Object();
    /**
     * Starts true so the first start proceeds; only start sets it false and only innerStop sets it
     * back to true.
     */
    protected volatile boolean stopped = true;
    /**
     * The live job state; doRun, storeTiles and the stop path change it directly, while getState
     * hands out copies.
     */
    protected NodeJobState jobState;
    protected TileReceiverClient nodeClient;
    protected TileTraverser tileTraverser;
    private TilesetGetter tilesetGetter;
    private Tileset<MetaData, TileInfo<?>> tileset;
    private DeliveryJobInfo parentJob;
    /**
     * True when the parent job has a scheduled delivery setting; a new state then starts WAITTING,
     * and finishing writes history and may reset the job.
     */
    protected boolean isScheduledTask;
    private NodeJobInfo jobInfo;
    /**
     * The batch that threw a RuntimeException during a run not stopped on purpose; nextTilesResult
     * returns it first on the next run so its tiles are retried.
     */
    private TilesResult pendingResult;
    public DeliveryJobInfo getParentJob(){
        return this.parentJob;
    }
    public NodeJobInfo getJobInfo(){
        return jobInfo;
    }
    /**
     * Cleared by interruptThread, so each start creates a new worker thread.
     */
    protected Thread thread = null;
    protected XMLObjectHolder<NodeJobState> stateStore;
    private XMLObjectHolder<List<TileScheduledResult>> historyStore;
    public void setStateStore(XMLObjectHolder<NodeJobState> stateStore) {
        this.stateStore = stateStore;
    }
    @Override
    public void init(DeliveryJobInfo parentJob, NodeJobInfo jobInfo, NodeJobState state) {
        this.parentJob = parentJob;
        this.jobInfo = jobInfo;
        this.isScheduledTask = parentJob.scheduledTileDeliverySetting != null;
        // tilesetGetter and jobInfo must be set before targetMetaData runs on the next line,
        // because it loads the tileset through the getter and filters by
        // jobInfo.scaleDenominators. A missing tileset makes init throw IllegalArgumentException.
        this.tilesetGetter = new TilesetGetter(parentJob.localStorageInfo);
        this.nodeClient=new TileReceiverClient(parentJob,jobInfo,targetMetaData(parentJob));
        // With no saved state, a new traverser and state are built and saved, which needs
        // stateStore already set; otherwise the traverser is rebuilt from the saved progress.
        if(state==null){
            createJobState();}
        else {this.jobState=state;
            restoreTraverser(state);
        }
    }
    /**
     * Does nothing when already running. The state read from stateStore replaces the one in
     * memory, and startTime is reset only when that state was not already RUNNING, so a run left
     * RUNNING keeps its first start time. RUNNING is saved before the worker thread starts; the
     * thread clears the message and runs doRun.
     */
    @Override
    public void start(){
        synchronized (this.stopLock) {
            if (!this.stopped) {
                return;
            }

            this.stopped = false;
            this.jobState = this.stateStore.read();
            if (!this.jobState.runState.equals(RunState.RUNNING)) {
                this.jobState.startTime = System.currentTimeMillis();
            }

            this.jobState.runState = RunState.RUNNING;
            this.stateStore.save(this.jobState);
            this.thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    DefaultNodeJobRunner.this.jobState.message = null;
                    DefaultNodeJobRunner.this.doRun();
                }
            }, "DeliveryJob:" + this.jobInfo.nodeInfo.address);
            this.thread.start();
        }
    }
    @Override
    public void stop(){this.innerStop(RunState.STOPPED, null);}
    /**
     * Returns a copy so callers cannot change the live state.
     */
    @Override
    public NodeJobState getState() {return new NodeJobState(this.jobState);}
    /**
     * Processes batches until the traverser returns null, the run state leaves RUNNING, or an
     * exception occurs. Each batch's elapsed time is measured from the end of the previous one, so
     * it covers reading, sending and saving. The outer loop runs once, and completion is recorded
     * only when no innerStop has happened.
     */
    protected void doRun() {
        TilesResult result = this.nextTilesResult();
        long start = System.currentTimeMillis();
        while(true) {
            while(RunState.RUNNING.equals(this.jobState.runState) && result != null) {
                try {
                    boolean ok = this.storeTiles(this.readTiles(result.tiles));
                    // storeTiles returns false only once the run state has left RUNNING during its
                    // retries, so the thread simply exits.
                    if (!ok) {
                        return;
                    }
                    //存储后的一些处理（例如更新速度，更新状态等）
                    this.afterStore(result);
                    // Example: a batch of 400 tiles that took 2000 ms gives a speed of 200 tiles
                    // per second.
                    this.updateSpeed((long)result.tiles.size(), System.currentTimeMillis() - start);
                    start = System.currentTimeMillis();
                    // A null from the traverser means no tiles remain and ends the inner loop.
                    result = (TilesResult)this.tileTraverser.get();
                } catch (InterruptedException e) {
                    return;
                } catch (RuntimeException e) {
                    if (!this.isStopped()) {//由此可知并非主动停止，而是异常导致的停止
                        // Keeping the batch before stopping as EXCEPTED makes the next start
                        // resend it instead of asking the traverser for a new one.
                        this.pendingResult = result;
                        this.innerStop(RunState.EXCEPTED, e.getMessage());
                    }
                    return;
                }
            }
            if (!this.isStopped()) {
                this.doCompleted();
            }
            return;
        }
    }
    /**
     * The traverser is told the batch succeeded before its progress is copied into jobState, so
     * the saved progress includes this batch. completed grows by the number of requested tiles,
     * including those readTiles dropped as empty.
     */
    protected void afterStore(TilesResult tilesResult) {
        tileTraverser.updateSuccess(tilesResult);
        jobState.completed += tilesResult.tiles.size();
        jobState.progress = new TraverseProgress(tileTraverser.getProgress());
        saveState();
    }
    protected void doCompleted() {
        RunState jobRunState = RunState.COMPLETED;

        // A scheduled job whose setting is still available is rebuilt through createJobState,
        // which deploys to the node again and builds a fresh traverser and state, before it ends
        // WAITTING.
        if (this.isScheduledTask) {
            this.saveHistory();//用于存放计划任务的最新结果
            if (this.getParentJob().scheduledTileDeliverySetting.isAvailable()) {
                this.resetJobState();
                jobRunState = RunState.WAITTING;
            }
        }


        innerStop(jobRunState, null);
    }//计划任务在运行过后为COMPLETED，其内如果期限设置的没有过期，重置任务状态，再设置为WAITTING
    /**
     * storeTiles passes zero tiles after a failed send, which sets the speed to 0 while still
     * adding the time spent. An elapsedTime of 0 makes the double division infinite, or NaN for
     * zero tiles, and the int cast turns these into Integer.MAX_VALUE or 0.
     */
    protected void updateSpeed(long tilesCount, long elapsedTime){
        if (tilesCount < 0L) {
            return;
        }
        this.jobState.speedPerSecond = (int)((double)tilesCount / ((double)elapsedTime / 1000.0));
        this.jobState.elapsedTime += elapsedTime;
    }
    /**
     * setRunState saves the new state, stopped keeps doRun from recording completion, and the
     * worker is interrupted. It is called both from outside and from the worker thread itself.
     */
    protected void innerStop(RunState state, String message) {
        synchronized (stopLock) {
            setRunState(state);
            stopped = true;
            interruptThread();
            this.jobState.message = message;
        }
    }
    protected boolean isStopped() {
        boolean result = false;
        // Taking stopLock makes the read wait for any start or stop in progress.
        synchronized (this.stopLock) {
            result = this.stopped;
        }

        return result;
    }
    //优先返回上次异常中断时未完成的结果
    private TilesResult nextTilesResult(){
        // pendingResult is cleared as it is handed out, so a saved batch is replayed once per
        // failure.
        if (this.pendingResult != null) {
            TilesResult result = this.pendingResult;
            this.pendingResult = null;
            return result;
        } else {
            return (TilesResult)this.tileTraverser.get();
        }
    }
    private void createJobState() {
        MetaData metaData = targetMetaData(this.parentJob);
        // The job is deployed to the node each time a fresh state is built, including each reset
        // of a scheduled job.
        this.nodeClient.depoloyJob();
        TileTraverser tileTraverser = null;
        // OSGB metadata gets its own traverser over the job region; other data gets a rectangle
        // traverser built from traverse metadata.
        if (metaData instanceof OSGBMetaData) {
            OSGBMetaData osgbMetaData = (OSGBMetaData)metaData;
            tileTraverser = new OsgbTraverser(osgbMetaData, this.jobInfo.region);
        } else {//非倾斜运行这一块
            TraverseMetadata targetMetaData = getTraverseMetadata(metaData, this.jobInfo.region);
            // A 2D tileset goes through the one-argument form, which PolygonNodeJobRunner overrides.
            tileTraverser = metaData instanceof TerrainMetaData ? initTileTraverser(targetMetaData, true)
                    : initTileTraverser(targetMetaData);
        }
        NodeJobState state = new NodeJobState();
        state.startTime = System.currentTimeMillis();
        state.progress = tileTraverser.getProgress();
        // A scheduled job's new state starts WAITTING rather than RUNNING, and waits for start.
        state.runState = this.isScheduledTask ? RunState.WAITTING : RunState.RUNNING;
        state.total = tileTraverser.getProgress().total;
        this.tileTraverser = tileTraverser;
        this.jobState = state;
        // Saving here needs stateStore, so setStateStore must come before init and before any
        // reset.
        this.stateStore.save(this.jobState);
    }//创建任务状态并保存
    protected void resetJobState() {   //重新创建任务状态和瓦片遍历器

        createJobState();
    }
    protected TileTraverser initTileTraverser(TraverseMetadata traverseMetadata) {
        return this.initTileTraverser(traverseMetadata, false);
    }
    protected TileTraverser initTileTraverser(TraverseMetadata traverseMetadata, boolean is3DTile) {
        RectangleTileTraverser tileTraverser = new RectangleTileTraverser();
        tileTraverser.setIs3DTile(is3DTile);
        tileTraverser.setMetadata(traverseMetadata);
        // build runs only after the 3D flag and metadata are set.
        tileTraverser.build();
        return tileTraverser;
    }

    private void restoreTraverser(NodeJobState state) {
        this.tileTraverser = this.loadTileTraverser(state);
    }
    /**
     * Picks the traverser the same way as createJobState, but a rectangle traverser is restored
     * with load from the saved progress instead of build, and the 2D case does not go through
     * initTileTraverser. An OSGB traverser is created anew from its metadata and region.
     */
    protected TileTraverser loadTileTraverser(NodeJobState jobState) {
        TileTraverser tileTraverser = null;
        MetaData metaData = this.targetMetaData(this.parentJob);
        if (metaData instanceof OSGBMetaData) {
            OSGBMetaData osgbMetaData = (OSGBMetaData)metaData;
            tileTraverser = new OsgbTraverser(osgbMetaData, this.jobInfo.region);
        } else {
            RectangleTileTraverser rectangleTileTraverser = new RectangleTileTraverser();
            rectangleTileTraverser.setIs3DTile(metaData instanceof TerrainMetaData);
            rectangleTileTraverser.setMetadata(this.getTraverseMetadata(metaData, this.jobInfo.region));
            rectangleTileTraverser.load(jobState.progress);
            tileTraverser = rectangleTileTraverser;
        }
        return tileTraverser;
    }
    private XMLObjectHolder<List<TileScheduledResult>> getHistoryStore() {
        if (this.historyStore != null) {
            return this.historyStore;
        } else {
            // Created once per runner. Example: a job id of a1 gives
            // config/contentdelivery/a1_history.xml under Tool.getConfigPath().
            File file = new File(Tool.getConfigPath(), String.format("%s/%s_history.xml", "config/contentdelivery", this.getJobInfo().id));
            this.historyStore = new XMLObjectHolder<List<TileScheduledResult>>(new XMLObjectHolder.Parameter(file.getAbsolutePath(), "History"), Map.class);
            return this.historyStore;
        }
    }
    protected MetaData targetMetaData(DeliveryJobInfo parentJob) {
        Tileset<MetaData, TileInfo<?>> tileset = getTileset();
        if (tileset == null) {
            throw new IllegalArgumentException(resourceManager.getMessage(TileDeliveryResource.TILESET_NOT_FOUND,
                    new Object[]{parentJob.tileset}));
        } else {
            MetaData metaData = tileset.getMetaData().copy();
            // Keeps only levels whose scale denominator is within 1.0 of one in
            // jobInfo.scaleDenominators, then orders both arrays from largest to smallest.
            // Example: job scales 1000 and 4000 against tileset scales 4000, 2000 and 1000.5 keep
            // 4000 and 1000.5, giving [4000, 1000.5]. A null job list matches nothing and leaves
            // both arrays empty.
            if (metaData.scaleDenominators != null && metaData.resolutions != null) {
                List<Double> scaleDenominators = new ArrayList();
                List<Double> resolutions = new ArrayList();
                for (int i = 0; i < metaData.scaleDenominators.length; i++) {
                    double scaleDenominator = metaData.scaleDenominators[i];
                    if (ArrayUtils.contains(this.jobInfo.scaleDenominators, scaleDenominator, 1.0)) {
                        scaleDenominators.add(Double.valueOf(scaleDenominator));
                        resolutions.add(Double.valueOf(metaData.resolutions[i]));
                    }
                }
                // Each list is sorted on its own, so a resolution stays paired with its scale
                // denominator only while resolution rises with scale denominator.
                Collections.sort(scaleDenominators);
                Collections.sort(resolutions);
                Collections.reverse(scaleDenominators);
                Collections.reverse(resolutions);
                metaData.scaleDenominators = ArrayUtils.toPrimitive(scaleDenominators.toArray(new Double[scaleDenominators.size()]));
                metaData.resolutions = ArrayUtils.toPrimitive(resolutions.toArray(new Double[resolutions.size()]));
            }
            return metaData;
        }
    }
    protected TraverseMetadata getTraverseMetadata(MetaData metaData, DeliveryRegionInfo regionInfo) {
        TraverseMetadata traverseMetadata = new TraverseMetadata();
        if (metaData.prjCoordSys != null) {
            traverseMetadata.area = DeliveryRegionResolver.resove(regionInfo, metaData.prjCoordSys);
        } else {
            traverseMetadata.area = DeliveryRegionResolver.resove(regionInfo, null);
        }

        traverseMetadata.colPerCount = colPerCount;
        traverseMetadata.rowPerCount = rowPerCount;
        traverseMetadata.tileWidth = metaData.tileWidth;
        traverseMetadata.tileHeight = metaData.tileHeight;
        // The cloned arrays give the traverser its own copies; missing arrays and a missing origin
        // stay null in the traverse metadata.
        if (metaData.resolutions != null) {
            traverseMetadata.resolutions = ArrayUtils.clone(metaData.resolutions);
        }

        if (metaData.scaleDenominators != null) {
            traverseMetadata.scaleDenominators = ArrayUtils.clone(metaData.scaleDenominators);
        }

        if (metaData.originalPoint != null) {
            traverseMetadata.tileOrigin = new Point2D(metaData.originalPoint);
        }

        return traverseMetadata;
    }
    /**
     * Expands a tile block into single tiles row by row, with the column index first in each Tile.
     * Example: a block starting at column 10, row 5 with 2 columns and 1 row gives (10,5) and then
     * (11,5).
     */
    protected List<Tile> getTiles(TileMatrixWithResolution tileMatrix) {
        List<Tile> tiles = new ArrayList();
        for (int i = 0; i < tileMatrix.rowCount; i++) {
            for (int j = 0; j < tileMatrix.columnCount; j++) {
                tiles.add(new Tile(j + tileMatrix.startingIndex.columnIndex,
                        i + tileMatrix.startingIndex.rowIndex
                        , tileMatrix.resolution
                        , null));
            }
        }
        return tiles;
    }
    //获取数据集的工具方法（Tileset，缓存性）
    private Tileset<MetaData, TileInfo<?>> getTileset() {
        // A null from the getter is not cached, so each later call tries the lookup again.
        if (this.tileset != null) {
            return this.tileset;
        } else {
            this.tileset = this.tilesetGetter.getTileset(this.parentJob.tileset);
            return this.tileset;
        }
    }
    protected void setTileset(Tileset<MetaData, TileInfo<?>> tileset) {
        this.tileset = tileset;
    }
    //顾名思义，读取瓦片（服务端读到内存）
    protected List<TileInfo> readTiles(List<Tile> tiles) throws InterruptedException {
        // When no tileset is found, the message goes into jobState and an exception is thrown.
        // Otherwise missing tiles, tiles without data and empty byte arrays are dropped, so the
        // list can be shorter than the request; the outer while runs once.
        Tileset<MetaData, TileInfo<?>> tileset = getTileset();
        if (tileset == null) {//未找到合适的数据集，直接抛异常
            this.jobState.message = this.resourceManager.getMessage(
                    TileDeliveryResource.TILESET_NOT_FOUND,
                    new Object[]{this.parentJob.tileset});
            throw new RunTimeDeliveryException(this.resourceManager.getMessage(
                    TileDeliveryResource.TILESET_NOT_FOUND,
                    new Object[]{this.parentJob.tileset}));
        } else {
            List<TileInfo> list = new ArrayList();
            Iterator it = tiles.iterator();
            while (true) {

                while (it.hasNext()) {
                    Tile tile = (Tile)it.next();
                    // A scale denominator below about 1 counts as unknown, including the 1.0 that
                    // findScaleDenominator returns when nothing matches, so it is looked up again
                    // from the tile's resolution.
                    if (tile.scaleDenominator < 1.0000000001D) {
                        tile.scaleDenominator = this.findScaleDenominator(tileset, tile.resolution);
                    }
                    TileInfo info = tileset.get(tile);
                    if (info != null && info.tileData != null) {
                        if (!(info.tileData instanceof byte[])) {
                            list.add(info);
                        } else {
                            byte[] data = (byte[]) info.tileData;
                            if (!ArrayUtils.isEmpty(data)) {
                                list.add(info);
                            }
                        }
                    }
                }
                return list;
            }
        }
    }
    /**
     * Sends the whole batch, even an empty one, and clears the message on success. Each failure
     * records its message, counts the time at zero speed and tries again; false is returned only
     * when the run state is no longer RUNNING.
     */
    protected boolean storeTiles(List<TileInfo> tiles) {
        //发送失败时一直重试，直到任务不再处于运行状态
        while (RunState.RUNNING.equals(this.jobState.runState)) {
            long time = System.currentTimeMillis();
            try {

                this.nodeClient.sendTiles(tiles.toArray(new TileInfo[tiles.size()]));

                this.jobState.message = "";

                return true;
            } catch (RuntimeException e) {
                this.jobState.message = e.getMessage();
                this.updateSpeed(0L, System.currentTimeMillis() - time);
            }
        }

        return false;
    }
    /**
     * Returns the scale denominator paired with the first resolution that Tool.equal matches, or
     * 1.0 when either array is missing or nothing matches.
     */
    private double findScaleDenominator(Tileset<MetaData, TileInfo<?>> tileset, double resolution) {
        MetaData metaData = tileset.getMetaData();
        double[] scaleDenominators = metaData.scaleDenominators;
        double[] resolutions = metaData.resolutions;
        if (scaleDenominators != null && resolutions != null) {
            for(int i = 0; i < scaleDenominators.length; ++i) {
                if (Tool.equal(resolution, resolutions[i])) {
                    return scaleDenominators[i];
                }
            }

            return 1.0D;
        } else {
            return 1.0D;
        }
    }
    private void saveState() {
        this.stateStore.save(this.jobState);
    }
    private void setRunState(RunState runState) {
        // Any state other than RUNNING zeroes the speed; saving is skipped while no stateStore is
        // set.
        this.jobState.runState = runState;
        if (!RunState.RUNNING.equals(runState)) {
            this.jobState.speedPerSecond = 0;
        }
        if (this.stateStore != null) {
            this.stateStore.save(this.jobState);
        }
    }
    private void interruptThread() {
        // The field is read once into a local, and clearing it afterwards lets the next start
        // create a new thread.
        Thread thread = this.thread;
        if (thread != null) {
            thread.interrupt();
        }

        this.thread = null;
    }
    protected void saveHistory() {
        // Builds one record from a copy of the state and appends it to the whole stored list,
        // which is read and written back each time; a missing list starts empty.
        NodeJobState state = this.getState();
        TileScheduledResult result = new TileScheduledResult();
        result.total = state.total;
        result.completed = state.completed;
        result.elapsedTime = state.elapsedTime;
        result.startTime = state.startTime;
        List<TileScheduledResult> list = (List)this.getHistoryStore().read();
        if (list == null) {
            list = new ArrayList();
        }

        ((List)list).add(result);
        this.getHistoryStore().save(list);
    }//保存计划任务的状态至历史状态中
    @Override
    public TilesetDesc getLocalStorageDesc() {
        Tileset<MetaData, TileInfo<?>> tileset = this.getTileset();
        // Null when the tileset cannot be found.
        return tileset != null ? tileset.getTilesetDesc() : null;
    }
    /**
     * Interrupts the worker and releases the traverser and both stores, without changing the run
     * state or the stopped flag.
     */
    @Override
    public void dispose() {
        this.interruptThread();
        if (this.tileTraverser != null) {
            this.tileTraverser.dispose();
        }

        if (this.stateStore != null) {
            this.stateStore.dispose();
        }

        if (this.historyStore != null) {
            this.historyStore.dispose();
        }

    }
    protected void setTileTraverser(TileTraverser<TilesResult> tileTraverser) {
        this.tileTraverser = tileTraverser;
    }
    @Override
    public List<TileScheduledResult> getHistory() {
        // Jobs that are not scheduled get an empty list, as does a scheduled job with no saved
        // history.
        if (this.isScheduledTask && this.getHistoryStore() != null) {
            List<TileScheduledResult> list = (List)this.getHistoryStore().read();
            if (list == null) {
                list = new ArrayList();
            }

            return (List)list;
        } else {
            return new ArrayList();
        }
    }//从被保存的历史状态取
}
