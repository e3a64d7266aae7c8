/*
 * Copies image tiles from a source tileset into a target tileset, scale by scale and tile by tile,
 * and reports progress to registered listeners. init resolves both tilesets and builds target
 * metadata limited to the job's scales and bounds. It then opens or appends to the target tileset
 * and derives the job config and, when none is given, a fresh job state. run walks the current
 * scale's tile matrix column by column, advancing nextIndex after each counted tile so a stopped
 * job resumes where it left off, and asks the job state for the next scale when a matrix ends.
 * init must come before run or stop; a job state already COMPLETED skips all tileset setup, and
 * run then returns at once.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.ExporttingScaleState;
import com.torrerio.services.components.commontypes.ScaleExportJobConfig;
import com.torrerio.services.components.commontypes.TileMatrix;
import com.torrerio.services.components.commontypes.TilesetExportJobConfig;
import com.torrerio.services.components.commontypes.TilesetExportJobInfo;
import com.torrerio.services.components.commontypes.TilesetExportJobRunState;
import com.torrerio.services.components.commontypes.TilesetExportJobState;
import com.torrerio.services.components.commontypes.TilesetExportScaleState;
import com.torrerio.services.event.SimpleEventHelper;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

class DefaultTilesetExportRunner implements TilesetExportRunner {
	/**
	 * Progress is pushed whenever the overall completed count reaches a multiple of this, in
	 * addition to once after every finished column.
	 */
	private static final int NOTIFY_INTERVAL = 2000;
	private static ResourceManager resourceManager = new ResourceManager("resource/TileSource");
	private static LocLogger logger = LogUtil.getLocLogger(DefaultTilesetExportRunner.class, resourceManager);

	private TileSourceContainer tileSourceContainer = TileSourceContainer.getInstance();
	private TilesetGetter sourceGetter;
	private ImageTileset sourceTileset;
	private TilesetGetter targetGetter;
	private ImageTileset targetTileset;
	private String jobId;
	/**
	 * Calls made on this delegate reach the listeners added through addListener; disposeResources
	 * removes them all.
	 */
	private ExportJobRunnerListener listenerDelegate = SimpleEventHelper.createDelegate(ExportJobRunnerListener.class);
	private TilesetExportJobConfig<TileSourceInfo, TileSourceInfo> jobConfig = null;
	private TilesetExportJobState jobState = null;

	/**
	 * Snapshot from the previous progress update; updateProgressStats uses it with lastUpdateTime
	 * to compute the speed over the interval since then.
	 */
	private int lastCompleted = 0;
	private long lastUpdateTime;

	public DefaultTilesetExportRunner() {
	}

	@Override
	public void init(String jobId, TilesetExportJobInfo<TileSourceInfo, TileSourceInfo> jobInfo, TilesetExportJobState jobState) {

		this.jobId = jobId;

		// A finished job keeps its state and only rebuilds the config from jobInfo, so getJobState
		// and getJobInfo still answer while no getters or tilesets are created.
		if (jobState != null && TilesetExportJobRunState.COMPLETED.equals(jobState.runState)) {
			this.jobState = jobState;
			this.jobConfig = new TilesetExportJobConfig<TileSourceInfo, TileSourceInfo>(jobInfo);
			return;
		}
		this.sourceGetter = new TilesetGetter(jobInfo.sourceTileSourceInfo, tileSourceContainer);
		this.targetGetter = new TilesetGetter(jobInfo.targetTileSourceInfo, tileSourceContainer);
		this.sourceTileset = (ImageTileset) sourceGetter.getTileset(jobInfo.sourceTilesetIdentifier);
		if (sourceTileset == null) {
			throw new IllegalArgumentException("source tileset  " + jobInfo.sourceTilesetIdentifier + " does not exist");
		}

		ImageMetaData sourceMetaData = sourceTileset.getMetaData();
		// The source must have at least one resolution, otherwise init fails before any target is
		// opened.
		if (sourceMetaData == null || sourceMetaData.resolutions == null || sourceMetaData.resolutions.length <= 0) {
			throw new IllegalStateException("source tileset metaData is not valid ");
		}

		// The target metadata is a copy of the source metadata whose scales, resolutions and
		// bounds are replaced by the job's.
		ImageMetaData targetMetaData = null;
		// Target metaData 中需要包含设定的比例尺信息
		targetMetaData = copyMetaDataWithScales(sourceMetaData, jobInfo);

		// An explicit target identifier is looked up by name; otherwise the metadata lookup is
		// tried with false, and only when that yields null is it repeated below with true.
		if (StringUtils.isNotBlank(jobInfo.targetTilesetIdentifier)) {
			targetTileset = (ImageTileset) targetGetter.getTileset(jobInfo.targetTilesetIdentifier);
		} else {
			targetTileset = (ImageTileset) targetGetter.getTileset(targetMetaData, false);
		}
		
		//如果已经有相同的tileset存在，则在原基础上追加数据
		if(targetTileset != null){
			// An existing target gets the job's scales, resolutions and bounds appended, and its
			// metadata is reread so the job config is built from the merged metadata, not the
			// copy.
			targetTileset.append(targetMetaData.scaleDenominators, targetMetaData.resolutions, jobInfo.bounds, null);
			targetMetaData = targetTileset.getMetaData();
		}else{
			targetTileset = (ImageTileset) targetGetter.getTileset(targetMetaData, true);
		}

		// This writes into the caller's jobInfo, and it must happen before createJobConfig, which
		// reads jobInfo.targetInfo.
		if (targetTileset instanceof DatabaseFile) {
			jobInfo.targetInfo = ((DatabaseFile) targetTileset).getDatabaseFilePath();
		}

		jobConfig = createJobConfig(jobInfo, targetMetaData, targetTileset);

		// A blank identifier is filled with the target tileset's name, so the config always names
		// the target it writes to.
		if (StringUtils.isBlank(jobConfig.targetTilesetIdentifier)) {
			jobConfig.targetTilesetIdentifier = targetTileset.getName();
		}

		// A given, unfinished state is resumed as is, including its exporttingScale and nextIndex.
		if (jobState == null) {
			this.jobState = createJobState(jobConfig);
		} else {
			this.jobState = jobState;
		}
	}

	@Override
	public String getJobId() {
		return jobId;
	}

	@Override
	public TilesetExportJobState getJobState() {
		// Callers get a new TilesetExportJobState built from the live one, not the object the run
		// loop keeps updating.
		return jobState == null ? null : new TilesetExportJobState(jobState);
	}

	@Override
	public TilesetExportJobInfo<TileSourceInfo, TileSourceInfo> getJobInfo() {
		return jobConfig == null ? null : new TilesetExportJobInfo<TileSourceInfo, TileSourceInfo>(jobConfig);
	}

	@Override
	public void addListener(ExportJobRunnerListener listener) {
		SimpleEventHelper.addListener(listenerDelegate, listener);
	}

	@Override
	public void run() {
		// A completed job returns without notifying listeners or disposing the getters.
		if (TilesetExportJobRunState.COMPLETED.equals(jobState.runState)) {
			return;
		}
		jobState.runState = TilesetExportJobRunState.RUNNING;

		ImageTileset exportSourceTileset = sourceTileset;
		logger.debug("start ExportRunner.run");
		ExporttingScaleState exportingScaleState;
		lastUpdateTime = System.currentTimeMillis();
		// Speed is measured from the count present when this run starts, so tiles done in an
		// earlier run are not counted as fresh progress.
		lastCompleted = jobState.completed;
		// The loop ends once completeScaleExportAndfindNext leaves exporttingScale null.
		while ((exportingScaleState = jobState.exporttingScale) != null) {
			double exportingResolution = exportingScaleState.resolution;
			TileMatrix tileMatrix = exportingScaleState.tileMatrix;
			int startingColumnIndex = exportingScaleState.nextIndex.columnIndex;
			int startingRowIndex = exportingScaleState.nextIndex.rowIndex;

			// End indices are exclusive: a matrix starting at column 10 with 4 columns covers
			// columns 10 to 13.
			int endColumnIndex = tileMatrix.startingIndex.columnIndex + tileMatrix.columnCount;
			int endRowindex = tileMatrix.startingIndex.rowIndex + tileMatrix.rowCount;
			for (int columnIndex = startingColumnIndex; columnIndex < endColumnIndex; columnIndex++) {
				// Only the first column starts at the saved row. Later columns start at the
				// matrix's first row.
				for (int rowindex = startingRowIndex; rowindex < endRowindex; rowindex++) {
					// Checked before each tile: stop, or any other non-RUNNING state, disposes
					// resources and returns while nextIndex still points at the unprocessed tile.
					if(!TilesetExportJobRunState.RUNNING.equals(jobState.runState)){
						disposeResources();
						return;
					}
					Tile tile = new Tile(columnIndex, rowindex, exportingResolution, null);
					tile.scaleDenominator = exportingScaleState.scaleDenominator;
					// A missing tile or empty data is counted as completed without a put;
					// actualCompleted counts only the tiles actually written.
					ImageTileInfo tileinfo = exportSourceTileset.get(tile);
					byte[] data = null;
					if (tileinfo != null) {
						data = tileinfo.tileData;
					}
					try {
						if (ArrayUtils.isNotEmpty(data)) {
							targetTileset.put(new ImageTileInfo(tile, data));
							jobState.actualCompleted++;
						}	
					} catch (PutTileFailedException e) {
						// A failed put is logged and the loop moves to the next row without
						// counting the tile or advancing nextIndex.
						logger.debug("fail at exporting  tile " + tile.toString());
						continue;
					}
					exportingScaleState.completed++;
					jobState.completed++;
					
					exportingScaleState.nextIndex.rowIndex++;

					// 控制更新进度的频率
					if (jobState.completed % NOTIFY_INTERVAL == 0) {
						// For example, completed 4000 triggers an update, while 4001 does not.
						notifyProgress();
					}
				}
				// After a column, nextIndex moves to the next column and back to the matrix's
				// first row, and progress is reported once per column.
				exportingScaleState.nextIndex.columnIndex++;
				startingRowIndex = tileMatrix.startingIndex.rowIndex;
				exportingScaleState.nextIndex.rowIndex = startingRowIndex;
				notifyProgress();
			}
			// 每完成一个比例尺做一次更新，更换比例尺
			jobState.completeScaleExportAndfindNext(exportingScaleState);
		}

		// The final notification must come before disposeResources, because disposing removes
		// every listener.
		jobState.exporttingScale = null;
		jobState.runState = TilesetExportJobRunState.COMPLETED;
		notifyProgress();
		disposeResources();
		logger.debug("end ExportMbtilesRunner.run");
	}

	@Override
	public void stop() {
		// Only the flag changes; the running loop sees it before the next tile and cleans up
		// itself.
		this.jobState.runState = TilesetExportJobRunState.STOPPED;
	}

	/**
	 * Each requested scale denominator is mapped to a resolution through the source metadata, so
	 * the result has one resolution per scale; a null scale array throws a NullPointerException on
	 * its length.
	 */
	ImageMetaData copyMetaDataWithScales(ImageMetaData metaData, TilesetExportJobInfo<TileSourceInfo, TileSourceInfo> jobInfo) {
		ImageMetaData copiedMetaData = new ImageMetaData(metaData);
		copiedMetaData.bounds = jobInfo.bounds;
		double[] scaleDenominators = jobInfo.scaleDenominators;
		copiedMetaData.scaleDenominators = scaleDenominators;
		// 根据设置的比例尺获取分辨率
		double[] copiedMetaDataResolutions = new double[scaleDenominators.length];
		for (int i = 0; i < scaleDenominators.length; i++) {
			copiedMetaDataResolutions[i] = metaData.findResolutionByScaleDenominator(scaleDenominators[i]);
		}
		copiedMetaData.resolutions = copiedMetaDataResolutions;
		return copiedMetaData;
	}

	/**
	 * The container is read when init builds the getters, so a replacement must be set before
	 * init.
	 */
	protected void setTileSourceContainer(TileSourceContainer tileSourceContainer) {
		this.tileSourceContainer = tileSourceContainer;
	}

	void disposeResources() {
		SimpleEventHelper.removeAllListener(listenerDelegate);
		sourceGetter.dispose();
		targetGetter.dispose();
	}

	/**
	 * The total is the sum of columnCount times rowCount over all scales; matrices of 4×3 and 8×6
	 * give 12 + 48 = 60. With null scaleConfigs, toExportScales stays unset and the total stays 0.
	 */
	private TilesetExportJobState createJobState(TilesetExportJobConfig<?, ?> exportJobConfig) {
		TilesetExportJobState jobState = new TilesetExportJobState();
		jobState.startTime = System.currentTimeMillis();
		jobState.total = 0;
		if (exportJobConfig.scaleConfigs != null) {
			jobState.toExportScales = new ArrayList<TilesetExportScaleState>();
			for (ScaleExportJobConfig scaleConfig : exportJobConfig.scaleConfigs) {
				TilesetExportScaleState scaleState = new TilesetExportScaleState();

				scaleState.completed = 0;
				scaleState.total = scaleConfig.tileMatrix.columnCount * scaleConfig.tileMatrix.rowCount;
				scaleState.scaleDenominator = scaleConfig.scaleDenominator;
				scaleState.resolution = scaleConfig.resolution;
				scaleState.tileMatrix = scaleConfig.tileMatrix;
				jobState.total += scaleState.total;

				jobState.toExportScales.add(scaleState);
			}
		}
		// Passing null selects the first scale to export and stores it as exporttingScale, which
		// run starts from.
		jobState.completeScaleExportAndfindNext(null);
		return jobState;
	}

	/**
	 * Each scale's resolution comes from the target tileset, and its tile matrix covers the job
	 * bounds at that resolution.
	 */
	private TilesetExportJobConfig<TileSourceInfo, TileSourceInfo> createJobConfig(
			TilesetExportJobInfo<TileSourceInfo, TileSourceInfo> jobInfo, MetaData targetMetaData, ImageTileset targetTileset) {
		TilesetExportJobConfig<TileSourceInfo, TileSourceInfo> jobConfig = new TilesetExportJobConfig<TileSourceInfo, TileSourceInfo>();
		jobConfig.doSet(jobInfo.sourceTileSourceInfo, jobInfo.sourceTilesetIdentifier, jobInfo.targetTileSourceInfo, jobInfo.targetInfo,
				jobInfo.scaleDenominators, jobInfo.bounds, jobInfo.tileVersions);

		jobConfig.relatedObject = jobInfo.relatedObject;
		jobConfig.targetTilesetIdentifier = jobInfo.targetTilesetIdentifier;
		
		jobConfig.tileWidth = targetMetaData.tileWidth;
		jobConfig.tileHeight = targetMetaData.tileHeight;

		// When the job has no bounds, the target metadata's bounds are used for the tile matrices
		// below.
		if (jobInfo.bounds == null) {
			jobInfo.bounds = targetMetaData.bounds;
		}

		jobConfig.scaleConfigs = new ArrayList<>();
		for (double scaleDenominator : jobInfo.scaleDenominators) {
			double resolution = targetTileset.findResolutionByScaleDenominator(scaleDenominator);
			TileMatrix tileMatrix = targetMetaData.getTileMatrix(resolution, jobInfo.bounds);
			ScaleExportJobConfig scaleConfig = new ScaleExportJobConfig(scaleDenominator, resolution, tileMatrix);
			jobConfig.scaleConfigs.add(scaleConfig);
		}
		return jobConfig;
	}

	/**
	 * Listeners receive a separate state object built after the stats are refreshed.
	 */
	private void notifyProgress() {
		updateProgressStats();
		TilesetExportJobState jobState = getJobState();

		listenerDelegate.notifyStateUpdated(jobId, jobConfig, jobState);
	}

	private void updateProgressStats() {

		long startTime = jobState.startTime;
		int completed = jobState.completed;
		int total = jobState.total;

		long currentTime = System.currentTimeMillis();

		// Remaining time scales elapsed time by the completed fraction: 30000 ms at a rate of 0.25
		// gives round(120000) − 30000 = 90000 ms. A rate of 0 leaves it at 0.
		double rate = completed * 1.0 / total;
		long elapsedTime = startTime == 0 ? 0 : (currentTime - startTime);
		long remainTime = rate == 0 ? 0 : Math.round(elapsedTime / rate) - elapsedTime;
		int deltaCount = completed - lastCompleted;
		long deltaTime = currentTime - lastUpdateTime;
		if (deltaTime != 0) {
			// For example, 2000 tiles in 4000 ms gives 2000 / 4.0 = 500 per second; a zero
			// interval keeps the previous speed.
			jobState.speedPerSecond = Math.round(deltaCount / (deltaTime / 1000f));
		}
		jobState.elapsedTime = elapsedTime;
		jobState.remainTime = remainTime;

		lastCompleted = completed;
		lastUpdateTime = currentTime;

	}

}
