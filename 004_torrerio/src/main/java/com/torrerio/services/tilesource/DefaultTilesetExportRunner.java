/*
 * Copies image tiles from a source tileset into a target tileset, scale by scale and column by
 * column, and keeps resumable progress in a TilesetExportJobState. init must run before run: it
 * resolves both tilesets through TilesetGetter, derives the target metadata, and builds one
 * resolution and tile matrix per scale plus the job state. run walks each scale's matrix from its
 * stored nextIndex, writes non-empty source tiles to the target and updates the counters. It
 * notifies listeners every 2000 tiles and at each column end. stop only changes runState, which
 * run checks before each tile.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.ExporttingScaleState;
import com.torrerio.services.components.commontypes.ScaleExportJobConfig;
import com.torrerio.services.components.commontypes.TileMatrix;
import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.components.commontypes.TilesetExportJobConfig;
import com.torrerio.services.components.commontypes.TilesetExportJobInfo;
import com.torrerio.services.components.commontypes.TilesetExportJobRunState;
import com.torrerio.services.components.commontypes.TilesetExportJobState;
import com.torrerio.services.components.commontypes.TilesetExportScaleState;
import com.torrerio.services.event.SimpleEventHelper;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * 缓存切片导出流程
 */
public class DefaultTilesetExportRunner implements TilesetExportRunner
{
    /**
     * Listeners are notified whenever jobState.completed reaches a multiple of this value, e.g. at
     * 2000 and 4000. The end of each column and the end of the run also notify.
     */
    private static final int progressInterval = 2000;

    private static ResourceManager resourceManager = new ResourceManager(
            "resource/TileSource");

    private static LocLogger logger = LogUtil.getLocLogger(
            DefaultTilesetExportRunner.class, resourceManager);

    /**
     * init reads this container when it builds the getters, so a replacement given through
     * setTileSourceContainer must be set before init.
     */
    private TileSourceContainer tileSourceContainer = TileSourceContainer
            .getInstance();

    private TilesetGetter sourceGetter;
    private ImageTileset sourceTileset;

    private TilesetGetter targetGetter;
    private ImageTileset targetTileset;

    private String jobId;

    /**
     * Listeners added through addListener are attached to this delegate, and notifyProgress calls
     * its notifyStateUpdated.
     */
    private ExportJobRunnerListener listenerDelegate = SimpleEventHelper
            .createDelegate(ExportJobRunnerListener.class);

    private TilesetExportJobConfig<TileSourceInfo, TileSourceInfo> jobConfig = null;

    private TilesetExportJobState jobState = null;

    /**
     * lastCompleted and lastUpdateTime are the baseline for the speed computed in updateJobStats.
     * run sets both when it starts, and each update resets them.
     */
    private int lastCompleted = 0;

    private long lastUpdateTime;

    @Override
    public void init(String jobId,
            TilesetExportJobInfo<TileSourceInfo, TileSourceInfo> jobInfo,
            TilesetExportJobState jobState)
    {
        this.jobId = jobId;
        // For a job that has already finished, only the state and a config built from jobInfo are
        // kept and the getters stay null. run's first check returns before releaseResources, which
        // would otherwise dereference them.
        if (jobState != null
                && TilesetExportJobRunState.COMPLETED
                        .equals(jobState.runState))
        {
            this.jobState = jobState;
            jobConfig = new TilesetExportJobConfig<TileSourceInfo, TileSourceInfo>(
                    jobInfo);
            return;
        }

        sourceGetter = new TilesetGetter(jobInfo.sourceTileSourceInfo,
                tileSourceContainer);
        targetGetter = new TilesetGetter(jobInfo.targetTileSourceInfo,
                tileSourceContainer);
        sourceTileset = (ImageTileset) sourceGetter
                .getTileset(jobInfo.sourceTilesetIdentifier);
        if (sourceTileset == null)
        {
            throw new IllegalArgumentException("source tileset  "
                    + jobInfo.sourceTilesetIdentifier + " does not exist");
        }

        ImageMetaData metaData = sourceTileset.getMetaData();

        // The source must have at least one resolution; otherwise the job is rejected before any
        // target is touched.
        if (null == metaData || metaData.resolutions == null
                || metaData.resolutions.length <= 0)
        {
            throw new IllegalStateException("source tileset metaData is not valid ");
        }

        ImageMetaData targetMetaData = deriveMetaData(metaData, jobInfo);

        // A named target is looked up by its identifier, and an unnamed one by the derived
        // metadata with false. Only when neither finds a tileset does the later lookup repeat with
        // true.
        if (StringUtils.isNotBlank(jobInfo.targetTilesetIdentifier))
        {
            targetTileset = (ImageTileset) targetGetter
                    .getTileset(jobInfo.targetTilesetIdentifier);
        }
        else
        {
            targetTileset = (ImageTileset) targetGetter.getTileset(
                    targetMetaData, false);
        }

        if (targetTileset != null)
        {
            // An existing target gets the job's scales, resolutions and bounds appended. Its
            // metadata is then read again, so the job config is built from the merged metadata.
            targetTileset.append(targetMetaData.scaleDenominators,
                    targetMetaData.resolutions, jobInfo.bounds, null);
            targetMetaData = targetTileset.getMetaData();
        }
        else
        {

            // Vector and MVT sources are rejected only here, when no existing target was found.
            if (metaData.getTileType() == TileType.Vector || metaData.getTileType() == TileType.MVTTile)
            {
                // 矢量切片暂时不支持
                throw new UnsupportedOperationException(resourceManager.getMessage("UnsupportedTileType"));
            }
            targetTileset = (ImageTileset) targetGetter.getTileset(
                    targetMetaData, true);
        }

        if (targetTileset instanceof DatabaseFile)
        {
            // The database path is written into jobInfo before createJobConfig, which copies
            // targetInfo into the config.
            jobInfo.targetInfo = ((DatabaseFile) targetTileset).getDatabaseFilePath();
        }

        this.jobConfig = createJobConfig(jobInfo, targetMetaData, targetTileset);

        if (StringUtils.isBlank(jobConfig.targetTilesetIdentifier))
        {
            // A blank target identifier is filled with the tileset's name, so getJobInfo reports
            // the tileset actually used.
            jobConfig.targetTilesetIdentifier = targetTileset.getName();
        }
        if (jobState == null)
        {
            this.jobState = createJobState(jobConfig);
        }
        else
        {
            // A state passed in is used as is, so its exporttingScale and nextIndex decide where
            // run resumes.
            this.jobState = jobState;
        }

    }

    @Override
    public String getJobId()
    {
        return jobId;
    }

    @Override
    public TilesetExportJobState getJobState()
    {
        // Callers receive a new state object built from the live one; run keeps mutating only the
        // internal state.
        return jobState == null ? null : new TilesetExportJobState(jobState);
    }

    @Override
    public TilesetExportJobInfo<TileSourceInfo, TileSourceInfo> getJobInfo()
    {
        return jobConfig == null ? null
                : new TilesetExportJobInfo<TileSourceInfo, TileSourceInfo>(
                        jobConfig);
    }

    @Override
    public void addListener(ExportJobRunnerListener listener)
    {
        SimpleEventHelper.addListener(this.listenerDelegate, listener);
    }

    @Override
    public void run()
    {
        if (TilesetExportJobRunState.COMPLETED.equals(jobState.runState))
        {
            return;
        }
        jobState.runState = TilesetExportJobRunState.RUNNING;

        ImageTileset sourceTileset = this.sourceTileset;

        logger.debug("start ExportRunner.run");

        lastUpdateTime = System.currentTimeMillis();
        lastCompleted = jobState.completed;
        ExporttingScaleState scaleState = null;
        // Each pass exports one scale. The loop ends once completeScaleExportAndfindNext leaves
        // exporttingScale null.
        while ((scaleState = jobState.exporttingScale) != null)
        {
            double resolution = scaleState.resolution;
            TileMatrix tileMatrix = scaleState.tileMatrix;

            int fromColumn = scaleState.nextIndex.columnIndex;
            int fromRow = scaleState.nextIndex.rowIndex;
            // Both end indexes are exclusive. For example, a starting column of 10 with a
            // columnCount of 4 exports columns 10 to 13.
            int toColumn = tileMatrix.startingIndex.columnIndex
                    + tileMatrix.columnCount;
            int toRow = tileMatrix.startingIndex.rowIndex
                    + tileMatrix.rowCount;
            for (int col = fromColumn; col < toColumn; col++)
            {
                // The first column resumes at nextIndex.rowIndex. Later columns start at the
                // matrix's starting row.
                for (int row = fromRow; row < toRow; row++)
                {
                    // A stopped job releases its getters and listeners and returns. nextIndex
                    // still points at the tile that was not yet processed.
                    if (!TilesetExportJobRunState.RUNNING
                            .equals(jobState.runState))
                    {
                        releaseResources();
                        return;
                    }
                    Tile tile = new Tile(col, row, resolution, null);
                    tile.scaleDenominator = scaleState.scaleDenominator;

                    ImageTileInfo imageTileInfo = sourceTileset.get(tile);
                    byte[] by = null;
                    if (imageTileInfo != null)
                    {
                        by = imageTileInfo.tileData;
                    }
                    try
                    {
                        // Missing or empty source tiles are not written but still count toward
                        // completed; actualCompleted counts only tiles written to the target.
                        if (ArrayUtils.isNotEmpty(by))
                        {
                            tile.version = latestVersionName(targetTileset);
                            targetTileset.put(new ImageTileInfo(tile, by));

                            jobState.actualCompleted++;
                        }
                    }
                    catch (PutTileFailedException ex)
                    {
                        logger.debug("fail at exporting  tile "
                                + tile.toString());
                        continue;
                    }
                    scaleState.completed++;
                    jobState.completed++;

                    scaleState.nextIndex.rowIndex++;
                    if (jobState.completed % progressInterval == 0)
                    {
                        notifyProgress();
                    }
                }
                // After each column, nextIndex moves to the next column and back to the matrix's
                // starting row, so a resumed job starts at the top of that column.
                scaleState.nextIndex.columnIndex++;
                fromRow = tileMatrix.startingIndex.rowIndex;
                scaleState.nextIndex.rowIndex = fromRow;
                notifyProgress();
            }
            jobState.completeScaleExportAndfindNext(scaleState);
        }

        // After the last scale, the state is marked COMPLETED, a final update is sent, and the
        // container is asked to refresh the target tile source's provider.
        jobState.exporttingScale = null;
        jobState.runState = TilesetExportJobRunState.COMPLETED;
        notifyProgress();
        TileSourceContainer.getInstance().refreshTilesetProvider(
                this.targetGetter.getTileSource());

        releaseResources();

        logger.debug("end ExportMbtilesRunner.run");
    }

    @Override
    public void stop()
    {
        // Only the flag changes here. run sees it before its next tile and stops there.
        jobState.runState = TilesetExportJobRunState.STOPPED;
    }

    ImageMetaData deriveMetaData(ImageMetaData metaData,
            TilesetExportJobInfo<TileSourceInfo, TileSourceInfo> jobInfo)
    {
        // The copy keeps the source's other settings but takes the job's bounds and scale
        // denominators. Each denominator gets the source resolution found for it, in the same
        // order, e.g. two denominators give two resolutions.
        ImageMetaData ret = metaData.copy();
        ret.bounds = jobInfo.bounds;
        double[] scaleDenominators = jobInfo.scaleDenominators;
        ret.scaleDenominators = scaleDenominators;
        double[] resolutions = new double[scaleDenominators.length];
        for (int i = 0; i < scaleDenominators.length; i++)
        {
            resolutions[i] = metaData
                    .findResolutionByScaleDenominator(scaleDenominators[i]);
        }
        ret.resolutions = resolutions;
        return ret;
    }

    protected void setTileSourceContainer(TileSourceContainer tileSourceContainer)
    {
        this.tileSourceContainer = tileSourceContainer;
    }

    void releaseResources()
    {
        // Called both when a stopped run returns and when the export finishes; it removes every
        // listener and disposes both getters.
        SimpleEventHelper.removeAllListener(listenerDelegate);
        this.sourceGetter.dispose();
        this.targetGetter.dispose();
    }

    private static TilesetExportJobState createJobState(
            TilesetExportJobConfig<?, ?> jobConfig)
    {
        TilesetExportJobState ret = new TilesetExportJobState();
        ret.startTime = System.currentTimeMillis();
        // total is the sum of columnCount times rowCount over all scales. For example, matrices of
        // 4x3 and 8x6 give 12 + 48 = 60 tiles.
        ret.total = 0;
        if (jobConfig.scaleConfigs != null)
        {
            ret.toExportScales = new ArrayList<TilesetExportScaleState>();
            for (ScaleExportJobConfig scaleConfig : jobConfig.scaleConfigs)
            {
                TilesetExportScaleState scaleState = new TilesetExportScaleState();
                scaleState.completed = 0;
                scaleState.total = scaleConfig.tileMatrix.columnCount
                        * scaleConfig.tileMatrix.rowCount;
                scaleState.scaleDenominator = scaleConfig.scaleDenominator;
                scaleState.resolution = scaleConfig.resolution;
                scaleState.tileMatrix = scaleConfig.tileMatrix;

                ret.total += scaleState.total;
                ret.toExportScales.add(scaleState);
            }
        }
        // Passing null lets the state pick the first scale to export.
        ret.completeScaleExportAndfindNext(null);
        return ret;
    }

    private static TilesetExportJobConfig<TileSourceInfo, TileSourceInfo> createJobConfig(
            TilesetExportJobInfo<TileSourceInfo, TileSourceInfo> jobInfo,
            MetaData metaData, ImageTileset tileset)
    {
        TilesetExportJobConfig<TileSourceInfo, TileSourceInfo> ret = new TilesetExportJobConfig<TileSourceInfo, TileSourceInfo>();
        ret.doSet(jobInfo.sourceTileSourceInfo, jobInfo.sourceTilesetIdentifier,
                jobInfo.targetTileSourceInfo, jobInfo.targetInfo,
                jobInfo.scaleDenominators, jobInfo.bounds,
                jobInfo.tileVersions);

        ret.relatedObject = jobInfo.relatedObject;
        ret.targetTilesetIdentifier = jobInfo.targetTilesetIdentifier;
        ret.tileWidth = metaData.tileWidth;
        ret.tileHeight = metaData.tileHeight;

        // Missing bounds default to the target metadata's bounds, and the tile matrices below are
        // computed over those bounds.
        if (jobInfo.bounds == null)
        {
            jobInfo.bounds = metaData.bounds;
        }

        ret.scaleConfigs = new ArrayList<ScaleExportJobConfig>();
        for (double scaleDenominator : jobInfo.scaleDenominators)
        {
            // Each scale's resolution comes from the target tileset, and its tile matrix comes
            // from the target metadata.
            double resolution = tileset
                    .findResolutionByScaleDenominator(scaleDenominator);
            TileMatrix tileMatrix = metaData.getTileMatrix(resolution,
                    jobInfo.bounds);
            ScaleExportJobConfig scaleConfig = new ScaleExportJobConfig(
                    scaleDenominator, resolution, tileMatrix);
            ret.scaleConfigs.add(scaleConfig);
        }

        return ret;
    }

    private void notifyProgress()
    {
        updateJobStats();
        // Statistics are updated first, so the copy sent to listeners carries the new elapsed
        // time, remaining time and speed.
        TilesetExportJobState jobState = getJobState();
        listenerDelegate.notifyStateUpdated(jobId, jobConfig, jobState);
    }

    private void updateJobStats()
    {
        long startTime = jobState.startTime;
        int completed = jobState.completed;
        int total = jobState.total;
        long currentTime = System.currentTimeMillis();
        long elapsed = 0;
        long remain = 0;

        elapsed = startTime == 0 ? 0 : currentTime - startTime;
        // The remaining time is scaled from the fraction done. For example, 30 s elapsed at 25
        // percent gives 120 s in total, so 90 s remain. An unset start time gives an elapsed time
        // of 0.
        double percent = completed * 1.0 / total;
        remain = percent == 0.0 ? 0 : Math.round(elapsed / percent) - elapsed;

        int completed_last_second = completed - lastCompleted;

        // Speed is the number of tiles since the last update divided by the seconds since then.
        // For example, 2000 tiles in 4000 ms gives 500 per second. The speed is left unchanged
        // when no time has passed.
        long done_time_in_millis = currentTime - lastUpdateTime;
        if (done_time_in_millis != 0)
        {
            int speed_per_second = (int) Math
                    .round(completed_last_second / (done_time_in_millis / 1000.0));
            jobState.speedPerSecond = speed_per_second;
        }

        jobState.elapsedTime = elapsed;
        jobState.remainTime = remain;

        lastCompleted = completed;
        lastUpdateTime = currentTime;
    }

    private String latestVersionName(ImageTileset tileset)
    {
        // The tile version is the name of the last entry in the target's version list, or null
        // when that list is null or empty.
        List<TileVersion> versionList = targetTileset.getVersions();
        if (CollectionUtils.isEmpty(versionList))
        {
            return null;
        }
        return versionList.get(versionList.size() - 1).name;
    }
}
