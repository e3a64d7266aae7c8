/*
 * Builds the tiles of one job task as a Runnable. It opens the named map from a workspace, sets up
 * a MapCacheBuilder, builds the task's cloud tile bounds at each requested scale, zips the task's
 * output directory and then deletes that directory on a background thread. The constructor copies
 * the job settings. setTask must supply the task and its executing state before init or run,
 * because the output paths read task.id. run prepares the map and builder again, reports progress
 * through a stepped listener, and then sends per-scale success and task-completed notifications to
 * the listeners registered through addListener. dispose releases the map, the builder and all
 * listeners.
 */
package com.torrerio.services.components.impl;

import com.torrerio.data.SteppedEvent;
import com.torrerio.data.SteppedListener;
import com.torrerio.data.Workspace;
import com.torrerio.data.processing.MapCacheBuilder;
import com.torrerio.data.processing.MapCacheVersion;
import com.torrerio.data.processing.TileFormat;
import com.torrerio.data.processing.TileSize;
import com.torrerio.mapping.Map;
import com.torrerio.services.components.MapTileBuilder;
import com.torrerio.services.components.TileBuilder;
import com.torrerio.services.components.TileStore;
import com.torrerio.services.components.commontypes.CacheVersion;
import com.torrerio.services.components.commontypes.CloudTileTask;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.ScaleBuildConfig;
import com.torrerio.services.components.commontypes.StorageType;
import com.torrerio.services.components.commontypes.TaskExecutingState;
import com.torrerio.services.components.commontypes.TaskExecutingStep;
import com.torrerio.services.components.commontypes.TileColorType;
import com.torrerio.services.components.commontypes.TileIndex;
import com.torrerio.services.components.commontypes.TileMatrix;
import com.torrerio.services.components.commontypes.TileTask;
import com.torrerio.services.components.commontypes.WhiteTileInfo;
import com.torrerio.services.event.SimpleEventHelper;
import com.torrerio.services.providers.WorkspaceConnectionInfo;
import com.torrerio.services.providers.WorkspaceContainer;
import com.torrerio.services.rest.resources.impl.MapComponentHelper;
import com.torrerio.services.util.CloudTileTaskHelper;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.ZipFileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

import org.apache.commons.io.FileUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class GDPTileBuilder implements MapTileBuilder, Runnable {
    /**
     * Shared by every instance; log and file messages are looked up by key in this resource bundle
     * rather than written inline.
     */
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.components.tileserverresource");
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(resourceManager);
    static LocLogger logger = loggerFactory.getLocLogger(GDPTileBuilder.class);

    /**
     * Relative root for all output of this builder. Tool.getOutputPath resolves it, and
     * buildZipFilePath repeats the same literal for the zip directory.
     */
    private static final String CACHE_ROOT = "output/cache/gdp";

    private String mapName;
    private OutputFormat format;
    private int tileSize = 256;
    /**
     * Stays null until prepareBuilder opens the map; run treats null as a failed task.
     */
    private MapCacheBuilder cacheBuilder = null;

    private String workspacePath;
    private Workspace workspace;
    private Map map;
    private CacheVersion cacheVersion;
    private boolean transparent;
    /**
     * Any value other than Compact is mapped to Original storage in prepareBuilder.
     */
    private StorageType storageType = StorageType.Original;
    private static final String CACHE_NAME = "map";

    private TileTask task;
    private TaskExecutingState executingState;
    private TileBuilder.BuildTileProcessListener tileProcessListener;
    /**
     * Combined with mapName as "mapName_jobId" to name the per-job cache directory, so different
     * jobs on the same map do not share output.
     */
    private String jobId = "";

    public GDPTileBuilder(CheckedJobBuildConfig pConfig) {
        // Creates one delegate that forwards each notification to every listener later added
        // through addListener.
        tileProcessListener = SimpleEventHelper.createDelegate(TileBuilder.BuildTileProcessListener.class);

        workspacePath = MapComponentHelper.getWorkspacePathFromXML(pConfig.dataConnectionString);
        transparent = pConfig.transparent;
        jobId = pConfig.jobId;

        // Keeps cacheVersion null when the config has none; toMapCacheVersion then falls back to
        // VERSION_31.
        if (pConfig.cacheVersion != null) {
            cacheVersion = pConfig.cacheVersion;
        }

        // Keeps the Original default when the config gives no storage type.
        if (pConfig.storageType != null) {
            storageType = pConfig.storageType;
        }

        setMap(pConfig.map);
        setMapName(pConfig.mapName);
        setOriginalPoint(pConfig.originalPoint);
        setFormat(pConfig.format);

        setTileVersion(pConfig.actualTileVersion);

        setTransparent(pConfig.transparent);
        setTileSize(pConfig.tileSize.intValue());
    }

    public void run() {
        // This runs even if init already prepared a builder. prepareBuilder releases the previous
        // map and builder first, so a map that fails to open here leaves cacheBuilder null.
        prepareBuilder();
        if (cacheBuilder == null) {
            this.executingState.step = TaskExecutingStep.FAILED;
            tileProcessListener.notifyTaskFailed(this.task, this.executingState);
            return;
        }
        this.executingState.step = TaskExecutingStep.STARTING;
        long startTime = System.currentTimeMillis();
        // Converts the task's tile range into a Mercator cloud task whose level, x and y name the
        // zip file and appear in progress messages.
        CloudTileTask cloudTask = CloudTileTaskHelper.Mercator.transformToCloudTileTask(this.task, this.tileSize);
        {
            Rectangle2D cloudBounds = cloudTask.bounds;
            // 将范围向内略微收缩
            com.torrerio.data.Rectangle2D bounds = new com.torrerio.data.Rectangle2D(cloudBounds.getLeft() + 0.010, cloudBounds.getBottom() + 0.010, cloudBounds.getRight() - 0.010, cloudBounds.getTop() - 0.010);
            cacheBuilder.setBounds(bounds);
        }
        cacheBuilder.setOutputScales(computeOutputScales());
        cacheBuilder.addSteppedListener(new SteppedListener() {
            @Override
            public void stepped(SteppedEvent event) {
                // Converts the builder's percent into a tile count on task.state, not on
                // executingState. For example, 400 total tiles at 25 percent gives 400 * 25 / 100
                // = 100.
                task.state.completed = task.totalTileCount * event.getPercent() / 100L;
                String message = String.format("第%d级,X:%d,Y:%d（%d%%）", cloudTask.level, cloudTask.x, cloudTask.y, event.getPercent());
                logger.info(message);
            }
        });

        // A false result only marks the step FAILED. The archive and the completion notifications
        // below still run.
        if (cacheBuilder.build()) {
            this.executingState.step = TaskExecutingStep.COMPLETED;
            this.executingState.completed = this.task.totalTileCount;
        } else {
            this.executingState.step = TaskExecutingStep.FAILED;
        }

        long usedTime = System.currentTimeMillis() - startTime;
        // Despite its name, this holds elapsed seconds, and the line below divides the tile count
        // by it. For example, 400 tiles in 8000 ms gives 8.0 s and a speed of 50 tiles per second.
        // The zero check skips the division when no measurable time passed.
        double speed = usedTime / 1000.0;

        if (speed != 0) {
            executingState.speed = executingState.completed / speed;
        }

        task.state.completed = task.totalTileCount;
        // Archives the task directory only after the build returns, so the zip holds whatever the
        // builder wrote.
        this.archiveCache(cloudTask);

        task.state.lastIndex = new TileIndex();

        // scaleConfigs and tileMatrixToBuilds are read with the same index, so both arrays must
        // have the same length and order.
        for (int i = 0; i < this.task.scaleConfigs.length; i++) {
            TileMatrix tileMatrixToBuild = this.task.tileMatrixToBuilds[i];
            ScaleBuildConfig scaleConfig = this.task.scaleConfigs[i];

            // Start plus count gives the index one past the last tile. For example, start column
            // 10 with 4 columns gives 14.
            int lastColumnIndex = tileMatrixToBuild.startingIndex.columnIndex + tileMatrixToBuild.columnCount;
            int lastRowIndex = tileMatrixToBuild.startingIndex.rowIndex + tileMatrixToBuild.rowCount;
            // The size is an estimate of 5 KiB per tile. For example, a 4 by 3 matrix reports 12 *
            // 5 * 1024 = 61440.
            tileProcessListener.notifySucess(scaleConfig.scaleDenominator, lastColumnIndex, lastRowIndex, tileMatrixToBuild.columnCount * tileMatrixToBuild.rowCount * 5 * 1024, TileColorType.NORMAL);
        }

        // No white tiles are reported, so an empty array is passed.
        tileProcessListener.notifyTaskCompleted(this.task, new WhiteTileInfo[0], this.executingState);
    }

    private void archiveCache(CloudTileTask cloudTileTask) {
        try
        {
            // The zip lands in the per-job directory, one level above the task directory, so
            // deleting the task directory afterwards leaves the zip in place.
            final String targetZipFilePath = buildZipFilePath(cloudTileTask);
            final String cacheDirectory = getTaskOutputPath();
            logger.info(resourceManager.getMessage("GDPTileBuilder.zipfile.creating", targetZipFilePath));
            new ZipFileUtils().compressFile(new File(getTaskOutputPath()), null, buildZipFilePath(cloudTileTask));
            logger.info(resourceManager.getMessage("GDPTileBuilder.zipfile.created", targetZipFilePath));

            // 压缩完以后删除此任务的缓存
            deleteDirectoryAsync(new File(cacheDirectory));
        }
        catch (IOException io)
        {
            logger.warn(Tool.getExceptionMsg(io.getMessage(), io));
        }
    }

    private void deleteDirectoryAsync(final File directory)
    {
        // Deletion runs on its own named thread, so run goes on to notify listeners without
        // waiting for the files to be removed. A failure there is only logged.
        Thread thread = new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    logger.info(resourceManager.getMessage("GDPTileBuilder.cachefile.deleting", directory.getCanonicalPath()));
                    FileUtils.deleteDirectory(directory);
                    logger.info(resourceManager.getMessage("GDPTileBuilder.cachefile.deleted", directory.getCanonicalPath()));
                }
                catch (IOException ioException)
                {
                    logger.warn(Tool.getExceptionMsg(ioException.getMessage(), ioException));
                }
            }
        });
        thread.setName("ClearGDPCacheThread");
        thread.start();
    }

    private double[] computeOutputScales() {
        double[] outputScales = new double[task.scaleConfigs.length];

        for (int i = 0; i < task.scaleConfigs.length; i++) {
            // The builder takes scales as fractions. For example, a denominator of 5000 becomes 1
            // / 5000 = 0.0002.
            outputScales[i] = 1.0 / task.scaleConfigs[i].scaleDenominator;
        }

        return outputScales;
    }

    @Override
    public void setMap(com.torrerio.services.components.Map pMap) {

    }

    @Override
    public void setTask(TileTask pTask, TaskExecutingState pExecutingState) {
        task = pTask;
        executingState = pExecutingState;
    }

    @Override
    public void setTileStore(TileStore pTileStore) {

    }

    @Override
    public void setMapName(String pMapName) {
        mapName = pMapName;
    }

    @Override
    public void setOriginalPoint(Point2D pOriginalPoint) {

    }

    @Override
    public void addListener(TileBuilder.BuildTileProcessListener pListener) {
        // Adds the listener to the shared delegate that run notifies; dispose removes all of them.
        SimpleEventHelper.addListener(tileProcessListener, pListener);
    }

    @Override
    public void setFormat(OutputFormat pFormat) {
        format = pFormat;
    }

    @Override
    public void setTileSize(int pImageSize) {
        tileSize = pImageSize;
    }

    @Override
    public void setTransparent(boolean pTransparent) {
        transparent = pTransparent;
    }

    @Override
    public void setTileVersion(String pTileVersion) {

    }

    @Override
    public void dispose() {
        releaseMapAndBuilder();
        SimpleEventHelper.removeAllListener(tileProcessListener);
    }

    /**
     * The builder is disposed before the map it renders. Each is set to null so repeated calls,
     * for example from prepareBuilder and then dispose, do nothing the second time.
     */
    private void releaseMapAndBuilder() {
        if (cacheBuilder != null) {
            cacheBuilder.dispose();
            cacheBuilder = null;
        }
        if (map != null) {
            map.close();
            map.dispose();
            map = null;
        }
    }

    @Override
    public Runnable getRunnable() {
        return this;
    }


    @Override
    public void init() {
        prepareBuilder();
    }

    /**
     * Any previous map and cache builder are released first. If the map fails to open, this
     * returns early and leaves cacheBuilder unset.
     */
    private void prepareBuilder() {
        // The workspace is fetched from the shared container keyed by the parsed connection info,
        // with this builder passed as the second argument.
        workspace = WorkspaceContainer.get(WorkspaceConnectionInfo.parse(workspacePath), this);

        releaseMapAndBuilder();
        // A new Map replaces the released one. If open fails below, the map stays assigned and is
        // released by the next releaseMapAndBuilder call.
        map = new Map(workspace);
        if (!map.open(mapName)) {
            return;
        }

        cacheBuilder = new MapCacheBuilder();
        cacheBuilder.setMap(map);
        cacheBuilder.setVersion(toMapCacheVersion());
        cacheBuilder.setTransparent(transparent);
        cacheBuilder.setImageCompress(75);

        // Translates the service-level storage type into the data-layer enum of the same name.
        if(storageType.equals(StorageType.Compact)) {
            cacheBuilder.setStorageType(com.torrerio.data.processing.StorageType.Compact);
        } else {
            cacheBuilder.setStorageType(com.torrerio.data.processing.StorageType.Original);
        }

        // Looks up the data-layer TileFormat by the OutputFormat constant's name, so the two enums
        // must use the same constant names and format must be non-null.
        cacheBuilder.setTileFormat((TileFormat) (Object) TileFormat.parse(TileFormat.class, format.name()));
        cacheBuilder.setCacheName(CACHE_NAME);
        // Tiles are written under root/mapName_jobId/taskId/map, which is the cache name below the
        // directory that archiveCache zips.
        cacheBuilder.setOutputFolder(getMapOutputPath());
        cacheBuilder.setIndexBounds(getIndexBounds());
        cacheBuilder.setTileSize(toTileSize());
    }

    private String getMapOutputPath() {
        // For example, map "world", job "j1" and task "t7" give output/cache/gdp/world_j1/t7/map
        // before Tool.getOutputPath resolves it.
        return Tool.getOutputPath(String.format("%s/%s/%s/%s", CACHE_ROOT, this.mapName + "_" + this.jobId, task.id, CACHE_NAME));
    }

    private String getTaskOutputPath() {
        // This is the parent of getMapOutputPath. It is both the directory that is compressed and
        // the one deleted afterwards.
        return Tool.getOutputPath(String.format("%s/%s/%s", CACHE_ROOT, this.mapName + "_" + this.jobId, task.id));
    }

    private String buildZipFilePath(CloudTileTask cloudTileTask) {
        // 文件名形式为 level_x_y_ip_dateTime.zip
        String ip = Tool.getLocalHostIP();
        Calendar calendar = Calendar.getInstance();
        // Each field is padded to width 2 with spaces. The replace on the zip name below turns
        // those spaces into zeros, so 5 becomes "05".
        String dateTime = String.format("%d_%2d_%2d_%2d_%2d_%2d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
        // Level, x and y are zero-padded the same way. For example, level 3, x 12, y 5 gives
        // "3_0012_0005_" followed by the IP and the date-time.
        String zipFileName = String.format("%d_%4d_%4d_%s_%s.zip", cloudTileTask.level, cloudTileTask.x, cloudTileTask.y, ip, dateTime).replace(' ', '0');

        String zipFileRootName = "output/cache/gdp/" + this.mapName + "_" + this.jobId;
        String zipFileDirectory = Tool.getOutputPath(zipFileRootName);
        return new File(zipFileDirectory, zipFileName).getAbsolutePath();
    }

    private MapCacheVersion toMapCacheVersion() {
        // This is the default used both when no version is configured and when the configured one
        // is neither VERSION_40 nor VERSION_50.
        MapCacheVersion mapCacheVersion = MapCacheVersion.VERSION_31;

        if (this.cacheVersion == null) {
            return mapCacheVersion;
        }

        if (this.cacheVersion.equals(CacheVersion.VERSION_40)) {
            mapCacheVersion = MapCacheVersion.VERSION_40;
        } else if (this.cacheVersion.equals(CacheVersion.VERSION_50)) {
            mapCacheVersion = MapCacheVersion.VERSION_50;
        }

        return mapCacheVersion;
    }

    private TileSize toTileSize() {
        TileSize mTileSize;
        // Only 64, 128, 512 and 1024 get their own size. Any other value, for example 300, falls
        // to SIZE256.
        switch (this.tileSize)
        {
            case 64:
                mTileSize = TileSize.SIZE64;
                break;
            case 128:
                mTileSize = TileSize.SIZE128;
                break;
            case 512:
                mTileSize = TileSize.SIZE512;
                break;
            case 1024:
                mTileSize = TileSize.SIZE1024;
                break;
            default:
                mTileSize = TileSize.SIZE256;
        }
        return mTileSize;
    }

    private com.torrerio.data.Rectangle2D getIndexBounds() {
        // 6378137 m is the WGS84 equatorial radius. The square spans half of 2πR, about
        // ±20037508.34, on each axis, which is the full Web Mercator extent.
        double twoPiR = 2.0 * Math.PI * 6378137;
        return new com.torrerio.data.Rectangle2D(-twoPiR / 2, -twoPiR / 2, twoPiR / 2, twoPiR / 2);
    }
}
