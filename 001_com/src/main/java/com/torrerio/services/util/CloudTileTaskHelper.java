/*
 * Maps tile-build tasks onto a fixed Mercator cloud tile grid and provides access to the task
 * datasource. getConnection builds a UDB connection from a file name, and getTileListDataset opens
 * the TileList dataset. Mercator.transformToCloudTileTask uses getLevel and getCloudTileWidth to
 * find the one cloud tile that contains the centre of a task's bounds.
 */
package com.torrerio.services.util;

import com.torrerio.data.Dataset;
import com.torrerio.data.Datasource;
import com.torrerio.data.DatasourceConnectionInfo;
import com.torrerio.data.EngineType;
import com.torrerio.services.components.commontypes.CloudTileTask;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.TileMatrix;
import com.torrerio.services.components.commontypes.TileTask;

/**
 * 云出图辅助类
 */
public class CloudTileTaskHelper {

	private final static String SDB_SUFFIX = "sdb";
	private final static String UDB_SUFFIX = "udb";

	/**
	 * 构造一个UDB的连接
	 *
	 * @param taskTable UDB文件名
	 * @return DatasourceConnectionInfo
	 */
	public static DatasourceConnectionInfo getConnection(String taskTable) {
		DatasourceConnectionInfo info = new DatasourceConnectionInfo();

		// The suffix is the text after the last dot; with no dot, or a dot only at index 0, it
		// stays "udb". Example: "tasks.SDB" throws, "tiles" and ".sdb" get alias "udb", and
		// "a.txt" is still opened as UDB with alias "txt".
		int index = taskTable.lastIndexOf('.');
		String suffix = UDB_SUFFIX;
		if (index > 0) {
			suffix = taskTable.substring(index + 1);
		}

		if (suffix.equalsIgnoreCase(SDB_SUFFIX)) {
			throw new UnsupportedOperationException("the engineType SDB is not supported.");
		} else {
			info.setEngineType(EngineType.UDB);
		}
		info.setServer(taskTable);
		info.setAlias(suffix);

		return info;
	}

	public static final String STATUS_FIELD = "Status";
	public static final String X_FIELD = "X";
	public static final String Y_FIELD = "Y";
	public static final String LSTART_FIELD = "Lstart";
	public static final String LEND_FIELD = "Lend";
	public static final String L_FIELD = "L";
	public static final String DATASET_NAME = "TileList";
	public static final int EPSG_WGS84 = 4326;
	public static final int EPSG_MERCATOR = 3857;

	/**
	 * Returns null if the dataset is missing or still closed after open(); a returned dataset is
	 * already open.
	 */
	public static Dataset getTileListDataset(Datasource db) {
		Dataset dataset = db.getDatasets().get(DATASET_NAME);
		if (dataset == null) {
			return null;
		}
		dataset.open();
		if (!dataset.isOpen()) {
			return null;
		}
		return dataset;
	}

	/**
	 * WGS1984 坐标系
	 */
	public static class WGS84 {

		/** 原点坐标 */
		public static Point2D getOrigin() {
			return new Point2D(-180, 90);
		}
	}

	/**
	 * 墨卡托 坐标系
	 */
	public static class Mercator {

		/** 原点坐标 */
		public static Point2D getOrigin() {
			return new Point2D(-20037508.342789244, 20037508.342789244);
		}

		public static CloudTileTask transformToCloudTileTask(TileTask task, int tileSize) {
			// Only the first scale config and the first tile matrix are read; getLevel may return
			// -1, which getCloudTileWidth treats like level 7.
			int resultLevelInTask = CloudTileTaskHelper.getLevel(task.scaleConfigs[0].scaleDenominator);

			TileMatrix matrix = task.tileMatrixToBuilds[0];

			// tileSize * tileWidthInTask equals tileBoundsWidth, the width of one task tile in map
			// units; it converts row and column indexes into bounds measured from the Mercator
			// origin.
			double tileWidthInTask = task.scaleConfigs[0].tileBoundsWidth.doubleValue() / (tileSize);

			// 云端任务bounds需要进行切换
			double left = Mercator.getOrigin().x + matrix.startingIndex.columnIndex * (tileSize * tileWidthInTask);
			double top = Mercator.getOrigin().y - matrix.startingIndex.rowIndex * (tileSize * tileWidthInTask);
			double right = left + matrix.columnCount * (tileSize * tileWidthInTask);
			double bottom = top - matrix.rowCount * (tileSize * tileWidthInTask);
			Rectangle2D boundsInTask = new Rectangle2D(left, bottom, right, top);

			Point2D center = boundsInTask.center();

			Point2D origin = getOrigin();
			double cloudTileWidth = getCloudTileWidth(resultLevelInTask);

			// Index of the cloud tile that holds the centre; the cast truncates toward zero.
			// Example: at level 8 the width is 20037508.34, so a centre at x = 1000000 gives
			// (1000000 + 20037508.34) / 20037508.34 ≈ 1.05 and tileX = 1.
			int tileX = (int) ((center.x - origin.x) / cloudTileWidth);
			int tileY = (int) ((origin.y - center.y) / cloudTileWidth);

			CloudTileTask cloudTask = new CloudTileTask();
			cloudTask.x = tileX;
			cloudTask.y = tileY;
			cloudTask.bounds = new Rectangle2D();
			cloudTask.bounds.setLeft(origin.x + tileX * cloudTileWidth);
			cloudTask.bounds.setTop(origin.y - tileY * cloudTileWidth);
			cloudTask.bounds.setRight(cloudTask.bounds.getLeft() + cloudTileWidth);
			cloudTask.bounds.setBottom(cloudTask.bounds.getTop() - cloudTileWidth);

			cloudTask.level = resultLevelInTask;
			// Levels 7 and below, including -1, are raised to 7. This matches getCloudTileWidth,
			// which returns the full world width for 7 and below.
			if (resultLevelInTask <= 7) {
				cloudTask.level = 7;
			}
			return cloudTask;
		}

		/**
		 * Twice the origin extent for levels 7 and below, halved for each level above 7: level 8
		 * gives 20037508.34 and level 9 gives 10018754.17.
		 */
		public static double getCloudTileWidth(int level) {
			double length = 20037508.342789244d * 2;
			if (level <= 7) {
				return length;
			}
			return length / Math.pow(2, level - 7);
		}

	}

	/**
	 * 根据比例尺分母换算所在等级
	 */
	public static int getLevel(double scale) {
		// Starts from 591658710.9091312 and halves up to 20 times, returning the first step within
		// 1 of scale. Example: 147914677.73 matches at i = 2; a scale off this series, or beyond
		// step 19, gives -1.
		double tempScale = 591658710.909131200;
		for (int i = 0; i < 20; i++) {
			double tempX = tempScale - scale;
			if (Math.abs(tempX) < 1) { // 精度
				return i;
			}
			tempScale = tempScale / 2;
		}
		return -1;
	}
}
