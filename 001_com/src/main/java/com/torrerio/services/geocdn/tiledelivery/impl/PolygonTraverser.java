/*
 * Delivers every tile covering a polygon area, level by level, in batches of up to 400. build runs
 * PolygonTileCaculator for each resolution, stores each tile boundle it reports as a row of that
 * level's SQLite table, and saves a JSON summary of per-level tile and boundle counts; load reads
 * that summary and the saved cursor back instead. get walks levels in order and boundles by id,
 * cutting the next batch from the current boundle without moving the cursor, and updateSuccess
 * advances the cursor and persists it together with the overall completed count. The expected
 * order is setMetadata then build, or load, then repeated get and updateSuccess pairs, and dispose
 * last.
 */
package com.torrerio.services.geocdn.tiledelivery.impl;

import com.alibaba.fastjson.serializer.PropertyFilter;
import com.torrerio.services.components.commontypes.TileBoundle;
import com.torrerio.services.components.commontypes.TileIndex;
import com.torrerio.services.geocdn.tiledelivery.RunTimeDeliveryException;
import com.torrerio.services.geocdn.tiledelivery.TileTraverser;
import com.torrerio.services.geocdn.tiledelivery.TilesResult;
import com.torrerio.services.geocdn.tiledelivery.TraverseMetadata;
import com.torrerio.services.geocdn.tiledelivery.TraverseProgress;
import com.torrerio.services.geocdn.tiledelivery.TraverseScaleInfo;
import com.torrerio.services.geocdn.tiledelivery.TraversingScale;
import com.torrerio.services.geocdn.tiledelivery.resources.TileDeliveryResource;
import com.torrerio.services.rest.util.FastJsonUtils;
import com.torrerio.services.tilesource.Tile;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.PolygonTileCaculator;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.SQLiteUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.slf4j.cal10n.LocLogger;

public class PolygonTraverser implements TileTraverser<TilesResult> {
	private final ResourceManager resourceManager = new ResourceManager(TileDeliveryResource.class);
	private final LocLogger logger = LogUtil.getLocLogger(PolygonTileCaculator.class, resourceManager);
	private static final int TILE_BATCH_SIZE = 400;

	private TraverseMetadata metadata;
	private ScaleBoundleInfoSet scaleInfoSet;
	private BuildingScale buildingScale;
	private final DBOperation dbOperation;
	/**
	 * Tiles confirmed across all levels, saved under the "completed" key so load can restore it.
	 */
	private long completed = 0;

	public PolygonTraverser(final String dbFile) {
		this.dbOperation = new DBOperation(dbFile);
	}

	@Override
	public void setMetadata(TraverseMetadata metaData) {
		this.metadata = metaData;

	}

	@Override
	public void build() {
		// Tables are created for every resolution up front, one per zoom level, before any boundle
		// is written.
		dbOperation.createTables(); // 创建需要的表
		List<ScaltTileBoundleInfo> tmpScaleInfos = new ArrayList<>();
		long total = 0;
		//遍历每一个Resolution
		for (int i = 0; i < metadata.resolutions.length; i++) {
			//总瓦片数
			final AtomicLong tileCount = new AtomicLong();
			//TileBoundle数
			final AtomicLong count = new AtomicLong();
			final int zoomLevel = i;
			// 使用回调函数，处理生成的每一个TileBoundle，写入数据库
			PolygonTileCaculator calculator = new PolygonTileCaculator(createCalculatorParameter(metadata.resolutions[i],
					new PolygonTileCaculator.TileBoundHandler() {

						@Override
						public void handle(TileBoundle tileBoundle) {
							//记录总瓦片数
							tileCount.addAndGet(tileBoundle.tileCount());
							//写入tileBoundle
							dbOperation.writeTileBoundle(zoomLevel, count.get(), tileBoundle);
							count.incrementAndGet();
						}
					}));
			calculator.caculate();
			// Committing per level keeps each finished level's boundles stored even if a later
			// level fails.
			dbOperation.commit(); //commit 每个Resolution的Tile Boundle生成的数据
			total += tileCount.get();
			ScaltTileBoundleInfo tmp = new ScaltTileBoundleInfo();
			tmp.resolution = metadata.resolutions[i];
			// scaleDenominators must hold at least as many entries as resolutions.
			tmp.scaleDenominator = metadata.scaleDenominators[i];
			tmp.total = tileCount.get();
			tmp.boundleCount = count.get();
			tmp.zoomLevel = i;
			tmpScaleInfos.add(tmp);
		}
		scaleInfoSet = new ScaleBoundleInfoSet();
		scaleInfoSet.scaleInfos = tmpScaleInfos;
		scaleInfoSet.total = total;

		dbOperation.writeMetadata("summary", toJson(scaleInfoSet)); // 保存生成的最小粒度瓦片数据概述
		dbOperation.commit();

	}

	@Override
	public void load(TraverseProgress progress) {
		dbOperation.loadState();
	}

	@Override
	public TraverseProgress getProgress() {
		TraverseProgress progress = new TraverseProgress();
		progress.completed = this.completed;

		List<TraverseScaleInfo> unCompletedScales = new ArrayList<>();
		List<TraverseScaleInfo> completedScales = new ArrayList<>();
		TraversingScale traversingScale = null;
		// Long.MAX_VALUE makes every level count as completed when nothing is in progress but
		// tiles were delivered, i.e. traversal finished; with completed at 0 the level becomes 0
		// so all levels count as not yet done.
		long zoomLevel = Long.MAX_VALUE;
		if (this.completed == 0) {
			zoomLevel = 0;
		}
		if (buildingScale != null) {
			zoomLevel = buildingScale.zoomLevel;
		}
		// E.g. with the cursor on level 2, levels 0 and 1 are completed, level 2 is traversing
		// with its own completed count, and level 3 onward is uncompleted; scaleInfoSet must have
		// been set by build or load first.
		for (ScaltTileBoundleInfo info : scaleInfoSet.scaleInfos) {
			if (info.zoomLevel < zoomLevel) {
				completedScales.add(toScaleInfo(info));
			} else if (info.zoomLevel == zoomLevel && buildingScale != null) {
				traversingScale = new TraversingScale(toScaleInfo(info));
				traversingScale.completed = buildingScale.completed;
				zoomLevel = buildingScale.zoomLevel;
			} else {
				unCompletedScales.add(toScaleInfo(info));
			}
		}
		progress.unCompletedScales = unCompletedScales;
		progress.completedScales = completedScales;
		progress.traversingScale = traversingScale;
		progress.total = scaleInfoSet.total;
		progress.completed = completed;

		return progress;
	}

	@Override
	public TilesResult get() {
		// The first call picks the first level that has tiles.
		if (buildingScale == null) {
			selectScale();
		}
		TilesResult result = nextResult();
		// Null means the current level is exhausted, so one move to the next level with tiles is
		// tried; null again means every level is done.
		if (result == null) {
			selectScale();
			result = nextResult();
		}
		return result;
	}

	@Override
	public int updateSuccess(TilesResult tileResult) {
		// The overall count and the level cursor move together, and both are persisted at once so
		// a restart resumes after this batch.
		this.completed += tileResult.tiles.size();
		if (buildingScale != null) {
			buildingScale.currentTileIndex += tileResult.tiles.size();
			buildingScale.completed += tileResult.tiles.size();
		}
		dbOperation.updateProgress();
		return tileResult.tiles.size();
	}

	@Override
	public void dispose() {
		dbOperation.commit();
		SQLiteUtil.close(dbOperation.connection);
	}

	public void reset() {
		completed = 0;
		buildingScale = null;
		// Persisting here lets a reloaded traverser start over from the first level.
		dbOperation.updateProgress();
	}

	private TraverseScaleInfo toScaleInfo(ScaltTileBoundleInfo info) {
		TraverseScaleInfo tmp = new TraverseScaleInfo();
		tmp.resolution = info.resolution;
		tmp.total = info.total;
		tmp.scaleDenominator = info.scaleDenominator;
		return tmp;
	}

	private String toJson(Object o) {
		if (o == null) {
			// An empty string for a null cursor is what loadState's blank check treats as no level
			// in progress.
			return "";
		}
		return new FastJsonUtils().toJson(o, new PropertyFilter[0]);
	}

	private TilesResult nextResult() {
		if (buildingScale == null) {
			return null;
		}
		TileBoundle bound = currentBoundle();
		// A missing row also ends the level: after the last boundle the index equals boundleCount,
		// and no row has that id.
		if (bound == null) { //历史数据不包含Boundle
			return null;
		}
		long startIndex = buildingScale.currentTileIndex;
		if (startIndex >= bound.tileCount()) {
			return null;
		}
		// The batch is inclusive and clipped to the boundle; e.g. 1000 tiles with the cursor at
		// 800 gives 800 to 999, 200 tiles instead of 400.
		long endIndex = buildingScale.currentTileIndex + TILE_BATCH_SIZE - 1;
		if (endIndex >= bound.tileCount()) {
			endIndex = bound.tileCount() - 1;
		}
		return buildResult(bound, buildingScale.resolution, startIndex, endIndex);
	}

	private TilesResult buildResult(TileBoundle bound, double resolution, long startIndex, long endIndex) {
		List<Tile> result = new ArrayList<>();
		// Both ends are included, so the batch holds endIndex - startIndex + 1 tiles, each built
		// from the column and row the boundle reports for that position.
		for (long i = startIndex; i <= endIndex; i++) {
			TileIndex tileIndex = bound.getTile(i);
			result.add(new Tile(tileIndex.columnIndex, tileIndex.rowIndex, resolution, null));
		}

		TilesResult resultPage = new TilesResult();
		resultPage.tiles = result;
		return resultPage;
	}

	private TileBoundle currentBoundle() {
		TileBoundle current = buildingScale.getCurrentTileBoundle(dbOperation);
		if (current == null) {
			return null;
		}
		// Moves to the next boundle only once the cursor has passed every tile of the current one,
		// resetting the position to 0.
		if (buildingScale.currentTileIndex >= current.tileCount()
				&& buildingScale.currentTileBoundleIndex < buildingScale.boundleCount) {
			buildingScale.nextBoundle();
			current = buildingScale.getCurrentTileBoundle(dbOperation);
		}
		return current;
	}

	private void selectScale() {
		int start = 0;
		if (buildingScale != null) {
			// Levels are looked up by list position, which matches zoomLevel because build appends
			// them in level order.
			start = buildingScale.zoomLevel + 1;
		}
		for (int i = start; i < scaleInfoSet.scaleInfos.size(); i++) {
			ScaltTileBoundleInfo info = scaleInfoSet.scaleInfos.get(i);
			// Levels with no tiles are skipped, so get never cuts a batch from an empty level.
			if (info.total > 0) {
				buildingScale = new BuildingScale(info);
				return;
			}
		}
		// A null cursor marks that no level is left.
		buildingScale = null;
	}

	private PolygonTileCaculator.Parameter createCalculatorParameter(double resolution, PolygonTileCaculator.TileBoundHandler matrixHanlder) {
		PolygonTileCaculator.Parameter param = new PolygonTileCaculator.Parameter();
		param.matrixHanlder = matrixHanlder;
		param.polygon = metadata.area;
		param.resolution = resolution;
		param.tileOrigin = metadata.tileOrigin;
		// Tile width and height are multiplied by the resolution before reaching the calculator,
		// e.g. 256 at resolution 0.5 becomes 128.
		param.tileWidth = metadata.tileWidth * resolution;
		param.tileHeight = metadata.tileHeight * resolution;
		return param;
	}

	private class DBOperation {
		private static final String CREATE_METADATA_TABLE = "CREATE TABLE IF NOT EXISTS metadata(key text primary key,value text)";
		private static final String CREATE_BOUNDLE_TABLE = "CREATE TABLE IF NOT EXISTS %s (id long primary key,"
				+ "startX long,startY long,endX long,endY long,rectLeft long,width long) ";
		/**
		 * Insert or replace makes each metadata key hold only its latest value.
		 */
		private static final String INSERT_METADATA = "insert or replace into metadata values(?,?)";
		private static final String INSERT_BOUNDLE = "insert into %s values(?,?,?,?,?,?,?)";
		private static final String SELECT_BOUNDLE = "select startX,startY,"
				+ "endX,endY,rectLeft,width from %s where id=?";
		private static final String SELECT_METADATA = "select value from metadata where key=?";

		/**
		 * One connection serves the traverser's whole life; dispose commits and closes it.
		 */
		private Connection connection;

		public DBOperation(String dbFile) {

			// 创建底层操作对象
			this.connection = SQLiteUtil.getConnection(dbFile);

		}

		public void writeTileBoundle(int zoomLevel, long matrixId, TileBoundle tileBoundle) {
			String sql = String.format(INSERT_BOUNDLE, boundleTableName(zoomLevel));
			PreparedStatement stmt = null;
			try {
				stmt = connection.prepareStatement(sql);
				int i = 1;
				stmt.setLong(i++, matrixId);
				stmt.setLong(i++, tileBoundle.start.columnIndex);
				stmt.setLong(i++, tileBoundle.start.rowIndex);
				stmt.setLong(i++, tileBoundle.end.columnIndex);
				stmt.setLong(i++, tileBoundle.end.rowIndex);
				stmt.setLong(i++, tileBoundle.rectLeft);
				stmt.setLong(i++, tileBoundle.rectWidth);
				stmt.execute();
			} catch (SQLException e) {
				// A failed boundle write aborts build, while metadata read and write failures are
				// only logged.
				throw new RunTimeDeliveryException(
						resourceManager.getMessage(
								TileDeliveryResource.POLYGONTRAVERSER_WRITE_TILEBOUNDLE_FAILED,
								e.getMessage()), e);
			} finally {
				SQLiteUtil.closeQuietly(stmt);
			}
		}

		public String getMetadata(String key) {
			PreparedStatement stmt = null;
			ResultSet rs = null;
			try {
				stmt = connection.prepareStatement(SELECT_METADATA);
				stmt.setString(1, key);
				rs = stmt.executeQuery();
				if (rs.next()) {
					return rs.getString(1);
				} else {
					// An absent key and a failed query both give an empty string, which callers
					// treat as no saved value.
					return "";
				}
			} catch (SQLException e) {
				logger.error(e.getMessage());
				return "";
			} finally {
				SQLiteUtil.closeQuietly(rs);
				SQLiteUtil.closeQuietly(stmt);
			}
		}

		public void writeMetadata(String key, String value) {
			PreparedStatement stmt = null;
			try {
				stmt = connection.prepareStatement(INSERT_METADATA);
				stmt.setString(1, key);
				stmt.setString(2, value);
				stmt.execute();
			} catch (SQLException e) {
				logger.error(e.getMessage());
			} finally {
				SQLiteUtil.closeQuietly(stmt);
			}

		}

		public TileBoundle getTileBoundle(int zoomLevel, long martixIndex) {
			String sql = String.format(SELECT_BOUNDLE, boundleTableName(zoomLevel));
			PreparedStatement stmt = null;
			ResultSet rs = null;
			try {
				stmt = connection.prepareStatement(sql);
				stmt.setLong(1, martixIndex);
				rs = stmt.executeQuery();
				if (rs.next()) {
					return new TileBoundle(rs.getInt(1), rs.getInt(2), rs.getInt(3), rs.getInt(4), rs.getInt(5),
							rs.getInt(6));
				} else {
					// No row for this id is how the end of a level's boundles is detected.
					return null;
				}
			} catch (SQLException e) {
				logger.error(e.getMessage());
				return null;
			} finally {
				SQLiteUtil.closeQuietly(rs);
				SQLiteUtil.closeQuietly(stmt);
			}
		}

		public void updateProgress() {
			PolygonTraverser traverser = PolygonTraverser.this;
			// Called after every successful batch, so the cursor and count are committed as soon
			// as they change.
			writeMetadata("currentScale", toJson(traverser.buildingScale));
			writeMetadata("completed", String.valueOf(traverser.completed));
			this.commit();
		}

		public void commit() {
			SQLiteUtil.commitQuietly(connection);
		}

		private void createTables() {
			try {
				executeSql(CREATE_METADATA_TABLE);
				for (int i = 0; i < metadata.resolutions.length; i++) {
					executeSql(String.format(CREATE_BOUNDLE_TABLE, boundleTableName(i)));
				}
			} catch (SQLException e) {
				throw new RunTimeDeliveryException(
						resourceManager.getMessage(
								TileDeliveryResource.POLYGONTRAVERSER_CREATE_TABLE_FAILED,
								e.getMessage()), e);
			} finally {
				// The commit runs in finally, so it happens whether or not table creation
				// succeeded.
				SQLiteUtil.commitQuietly(connection);
			}
		}

		private void executeSql(String sql) throws SQLException {
			PreparedStatement stmt = null;
			try {
				stmt = connection.prepareStatement(sql);
				stmt.executeUpdate();
			} finally {
				SQLiteUtil.closeQuietly(stmt);
			}
		}

		private void loadState() {
			try {
				scaleInfoSet = new FastJsonUtils().fromJson(getMetadata("summary"), ScaleBoundleInfoSet.class);
				String completedCount = getMetadata("completed");
				if (StringUtils.isNotBlank(completedCount)) {
					// The completed count is restored only when a value was saved; otherwise it
					// stays at 0.
					completed = Long.parseLong(completedCount);
				}
				String buildingScaleInfo = getMetadata("currentScale");
				if (StringUtils.isNotBlank(buildingScaleInfo)) {
					// The restored cursor carries its level and indexes; the boundle itself is
					// read again from the database on first use.
					buildingScale = new FastJsonUtils().fromJson(buildingScaleInfo,
							BuildingScale.class);
				}
			} catch (JSONException e) {
				throw new RunTimeDeliveryException(e);
			}
		}

		private String boundleTableName(int zoomLevel) {
			// E.g. zoom level 2 maps to table boundles_2.
			return String.format("boundles_%d", zoomLevel);
		}

	}

	public static class ScaltTileBoundleInfo extends TraverseScaleInfo {
		/**
		 * Number of boundle rows stored for this level; ids run from 0 to boundleCount - 1.
		 */
		public long boundleCount;
		public int zoomLevel;

		public ScaltTileBoundleInfo() {
		}

		public ScaltTileBoundleInfo(ScaltTileBoundleInfo other) {
			super(other);
			this.boundleCount = other.boundleCount;
			this.zoomLevel = other.zoomLevel;
		}
	}

	public static class ScaleBoundleInfoSet {
		public List<ScaltTileBoundleInfo> scaleInfos;
		/**
		 * Sum of tile counts over all levels, reported as the progress total.
		 */
		public long total;

	}

	public static class BuildingScale extends ScaltTileBoundleInfo {
		public long currentTileBoundleIndex;// 瓦片Boundle索引
		public long currentTileIndex; // 当前瓦片矩阵正在生成的索引
		/**
		 * Unlike currentTileIndex, this is not reset when moving to the next boundle.
		 */
		public long completed; // 当前正在生成的比例的完成Tile的总数
		private TileBoundle tileBoundle;

		public BuildingScale(ScaltTileBoundleInfo other) {
			super(other);
		}

		public BuildingScale() {
		}

		public TileBoundle getCurrentTileBoundle(DBOperation operation) {
			// The boundle is read once and cached until nextBoundle clears it.
			if (tileBoundle == null) {
				tileBoundle = operation.getTileBoundle(this.zoomLevel, this.currentTileBoundleIndex);
			}
			return tileBoundle;
		}

		public void nextBoundle() {
			// The position restarts at 0 and the cache is dropped so the next read fetches the new
			// id.
			this.currentTileIndex = 0;
			this.currentTileBoundleIndex++;
			this.tileBoundle = null;
		}
	}

}
