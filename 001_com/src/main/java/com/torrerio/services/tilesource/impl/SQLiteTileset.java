/*
 * Stores map tiles and their metadata in one SQLite database, reading through an optional
 * in-memory tile cache and writing through a single background thread. Reads check memCache first
 * and fall back to the subclass's getTile, caching any hit that carries data. Inserts, tile
 * deletes and bounds clears become tasks on a bounded queue that exists only after the first put
 * starts the writer; inserts gather into a batch that writeTilesToDB flushes. Resolutions, scales,
 * bounds and the coordinate system live as name/value rows in the metadata table, read back by
 * fillMetaDataValuesFromDB. close drains the queue, sends an end task, waits for the writer to
 * finish, then closes the connection.
 */
package com.torrerio.services.tilesource.impl;

import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.PrjCoordSysType;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.rest.util.FastJsonUtils;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.tilesource.DatabaseFile;
import com.torrerio.services.tilesource.ImageTileInfo;
import com.torrerio.services.tilesource.MBTilesUtil;
import com.torrerio.services.tilesource.MapMetaData;
import com.torrerio.services.tilesource.MetaData;
import com.torrerio.services.tilesource.RealspaceImageTileInfo;
import com.torrerio.services.tilesource.SqliteTilesetDesc;
import com.torrerio.services.tilesource.TerrainTileInfo;
import com.torrerio.services.tilesource.Tile;
import com.torrerio.services.tilesource.TileInfo;
import com.torrerio.services.tilesource.TileVersion;
import com.torrerio.services.tilesource.TilesetDesc;
import com.torrerio.services.tilesource.VectorTileInfo;
import com.torrerio.services.tilesource.VersionUpdate;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.PrjCoordSysConversionTool;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.SQLiteUtil;
import com.torrerio.services.util.TileTool;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONException;
import org.slf4j.cal10n.LocLogger;
import org.sqlite.SQLiteConfig;

/**
 * mbtiles 缓存实现
 * <p>
 * <ul>
 * 核心功能包括：
 * <li>{@link #get}从缓存中获取一个瓦片。
 * <li>{@link #put}插入或更新一个瓦片到缓存。
 * <li>{@link #clear(List)}清除一批瓦片。
 * </ul>
 */
public abstract class SQLiteTileset<T extends MapMetaData, V extends TileInfo<?>> implements DatabaseFile {
	/**
	 * Message keys looked up in the resource bundle below, used to build the logged error text for
	 * failed updates, reads, deletes and initialisation.
	 */
	protected static final String UPDATE_FAILED_EXCEPTION_INFO_NAME = "MBTilesCache.update.failed";
	protected static final String GET_FAILED_EXCEPTION_INFO_NAME = "MBTilesCache.getTile.failed";
	protected static final String DELETE_FAILED_EXCEPTION_INFO_NAME = "MBTilesCache.clear.failed";
	protected static final String INTITILIZED_FAILED_INFO_NAME = "MBTilesCache.initilize.failed";
	/**
	 * INSERT or REPLACE means that writing a name that already exists overwrites its value, so
	 * every metadata update in this class is an upsert.
	 */
	protected static final String INSERT_METADATA_SQL = "INSERT or REPLACE INTO metadata (name,value) VALUES (?,?);";
	protected static final FastJsonUtils FAST_JSON_UTILS = new FastJsonUtils();
	protected static final ResourceManager resource = new ResourceManager(
			"resource/MbtilesTileSource");// 消息国际化
	/**
	 * Doubles as the capacity of the write queue and as the tile count that forces a batch flush
	 * in InsertTask.
	 */
	protected static final int WRITE_QUEUE_SIZE = 1000;
	private static final LocLogger logger = LogUtil.getLocLogger(SQLiteTileset.class, resource);// 日志记录器
	protected static final int SQLITE_PAGE_SIXE = 32 * 1024;// 指定SQLite数据库页面大小为32KB
	// 创建时间格式化字符串
	protected static final String CREATE_TIME_FORMATTER = "yyyy-MM-dd HH:mm:ss";
	// 内存缓存大小的最大值为30M
	protected static final long MAX_TILEBYTESIZE_IN_MEMORY = 30 * 1024 * 1024;
	/**
	 * Running total of tile bytes in the current unflushed batch; InsertTask adds to it and resets
	 * it to zero after each flush.
	 */
	private AtomicLong tileByteSize = new AtomicLong(0);// 内存缓存瓦片的二进制数据总大小
	protected File databaseFile;// 数据库文件
	/**
	 * Normalised resolutions already present in the database, used to decide whether a newly seen
	 * resolution must be added to the metadata rows.
	 */
	protected final List<Double> resolutionsCache = new ArrayList<>();// 缓存分辨率
	protected T metaData;// 元数据

	public void setConn(Connection conn) {
		this.conn = conn;

	}

	protected Connection conn = null;// 指向瓦片数据库的连接

	/**
	 * Starts at 96 and is replaced by updateDpi when the metadata holds a matching scale and
	 * resolution pair.
	 */
	protected double dpi = 96;// resolution和scaleDenominator的转换关系，需要知道其值
	// 待更新的瓦片列表
	private List<V> memoryTileDatas = new ArrayList<>();
	// 写任务队列，不能是无界的
	private BlockingQueue<UpdateTask> updateQueue;
	// 瓦片的内存缓存
	protected TileMemCache<V> memCache;
	// 写线程是否继续运行
	private Boolean running = true;
	/**
	 * Set before the writer thread starts and cleared as its last step; close polls it to know
	 * when the final batch has been written.
	 */
	private boolean writerThreadRunning = false;
	// 写缓存的线程是否已经启动了
	private AtomicBoolean writerStarted = new AtomicBoolean(false);
	/**
	 * Guards init so that a second call to init or open does not reopen the connection.
	 */
	private AtomicBoolean initialized = new AtomicBoolean(false);// 是否已经初始化，只能初始化一次
	protected TileMemCache<V> getMemCache() {
		return memCache;
	}
	SQLiteTileset() {
	}
	/**
	 * Falls back to user.dir/output/sqlite when no directory is given and creates that directory;
	 * a failure to create it is only logged. The directory is not kept in a field here.
	 */
	SQLiteTileset(T metaData, File dir) {
		this.metaData = metaData;
		updateDpi(metaData);

		File file = dir;
		if (dir == null) {
			File file1 = new File(System.getProperty("user.dir"));
			file = new File(file1, "/output/sqlite");

		}
		if (!file.exists()) {
			try {
				FileUtils.forceMkdir(file);
			} catch (IOException e) {
				logger.error(e.getMessage(), e);
			}
		}

	}


	static {
		// Runs once at class load so the SQLite driver is ready before openDB asks for any
		// connection.
		SQLiteUtil.loadSQLite();
	}

	/**
	 * 关闭内存缓存
	 */
	public void closeMemCache() {
		if (null == memCache) {
			return;
		}
		// Only switches the cache off; entries already held are not cleared.
		memCache.onOff = false;
	}

	/**
	 * 启用内存缓存开关
	 *
	 * @param memCacheSize
	 *            内存缓存瓦片的最大个数
	 */
	public void useMemCache(int memCacheSize) {
		// An enabled cache is kept as is; otherwise, including the disabled one built by init, a
		// new cache replaces it.
		if (null != memCache && memCache.onOff) {
			return;
		}
		// Passes ten times the requested count to the cache, so useMemCache(100) builds
		// TileMemCache(1000).
		memCache = new TileMemCache<>(memCacheSize * 10);
	}


	/**
	 * Empties the whole memory cache, not just the listed tiles, so no stale entry survives the
	 * queued delete.
	 */
	public void clear(List<Tile> tiles) {
		try {
			if (null != memCache) {
				memCache.clear();
			}
			// enqueueTask returns false without queuing when no put has started the writer yet;
			// the returned flag is ignored here.
			enqueueTask(new DeleteTaskTask(tiles));
		} catch (Exception e) {
			logger.error(Tool.getExceptionMsg(resource.getMessage(DELETE_FAILED_EXCEPTION_INFO_NAME), e));
		}
	}


	public List<TileVersion> getVersions() {
		return null;
	}

	public TileVersion createTileVersion(String desc, String parent, VersionUpdate update) {
		return null;
	}


	/**
	 * The writer thread starts on the first call even when tileInfo is null; the synchronized
	 * block and compareAndSet together ensure it starts once.
	 */
	public void put(V tileInfo) {
		synchronized (writerStarted) {
			if (writerStarted.compareAndSet(false, true)) {
				initThread("TilesWriter");
			}
		}
		if (null == tileInfo || tileInfo.tileData == null) {
			return;
		}
		try {
			// The Tile built from tileInfo is the cache key that get and exists later look up.
			Tile tile = new Tile(tileInfo);
			if (null != memCache) {
				memCache.put(tile, tileInfo);
			}
			// Blocks while the queue already holds WRITE_QUEUE_SIZE tasks, which throttles callers
			// to the writer's pace.
			enqueueTask(new InsertTask(tileInfo));
		} catch (Exception e) {
			logger.error("Failed to push tile into queue", e);
		}
	}


	/**
	 * Reads go memory first, then database; only results with non-null tileData are cached, so
	 * misses are looked up again on the next call. Any exception is logged and null returned.
	 */
	public V get(Tile tile) {
		try {
			V tileInfo = memCache.get(tile);
			if (null != tileInfo) {
				return tileInfo;
			}
			tileInfo = getTile(tile);
			if (null != tileInfo && null != tileInfo.tileData) {
				memCache.put(tile, tileInfo);
			}
			return tileInfo;
		} catch (Exception e) {
			logger.error(Tool.getExceptionMsg(resource.getMessage(GET_FAILED_EXCEPTION_INFO_NAME), e));
		}
		return null;
	}

	/**
	 * Sequence: empty the cache, wait in one-second steps until the writer has taken every task,
	 * stop the loop, send an EndTask to wake a writer blocked in take, wait for it to exit, then
	 * close the connection.
	 */
	public void close() {
		if (null != memCache) {
			memCache.clear();
		}
		// 写线程已启动时，先等待队列处理完，再结束写线程
		if (updateQueue != null) {
			while (!updateQueue.isEmpty() && running) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					logger.warn(e.getMessage());
				}
			}
			// Set before the end task is offered so that, once the writer wakes, its loop test
			// fails and it leaves.
			running = false;
			updateQueue.clear();
			// If the end task cannot be queued, the method returns here and the connection is left
			// open.
			if (!updateQueue.offer(new EndTask())) {
				return;
			}
			while (writerThreadRunning) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					logger.warn(e.getMessage());
				}
			}

		}
		SQLiteUtil.close(conn);
	}


	public boolean append(double[] toAppendScales, double[] toAppendResolutions, Rectangle2D toAppendBounds,
			String tileVersion) {
		// sqlite增量缓存还不支持。
		return true;
	}

	/**
	 * 清除给定范围内的瓦片
	 *
	 * @param bounds
	 *            指定地理范围
	 */
	public void clear(Rectangle2D bounds) {
		// An interrupt while waiting for queue space is not swallowed: the thread's interrupt flag
		// is restored.
		try {
			enqueueTask(new ClearByBoundsTask(bounds));
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public String getDatabaseFilePath() {
		return null == databaseFile ? null : databaseFile.getAbsolutePath();
	}

	/**
	 * Normalises each resolution through MBTilesUtil.getResolutionString, records it in
	 * resolutionsCache as a side effect and joins the values with commas, e.g. two levels give
	 * "a,b"; an empty or null array gives "".
	 */
	protected String getResolutions(MetaData metaData, List<Double> resolutionsCache) {
		StringBuilder resolutionBuider = new StringBuilder();
		if (ArrayUtils.isNotEmpty(metaData.resolutions)) {
			for (int i = 0; i < metaData.resolutions.length; i++) {
				double resolution = Double.valueOf(MBTilesUtil.getResolutionString(metaData.resolutions[i]));
				resolutionsCache.add(resolution);
				resolutionBuider.append(resolution);
				if (i < metaData.resolutions.length - 1) {
					resolutionBuider.append(",");
				}
			}
		}
		return resolutionBuider.toString();
	}

	/**
	 * 根据比例尺分母查找其对应的分辨率
	 *
	 * @param scaleDenominator
	 *            比例尺分母
	 * @return 对应的分辨率，查找失败返回小于等于0的值
	 */
	public double findResolutionByScaleDenominator(double scaleDenominator) {
		double resolution = metaData.findResolutionByScaleDenominator(scaleDenominator);
		if (resolution > 0) {
			return resolution;
		}
		if (null != metaData.prjCoordSys) {
			return TileTool.scaleToResolution(1 / scaleDenominator, dpi, metaData.prjCoordSys.coordUnit);
		} else if (ArrayUtils.isNotEmpty(metaData.resolutions)) {
			return metaData.resolutions[0] * scaleDenominator / metaData.scaleDenominators[0];
		}
		return -1;
	}

	/**
	 * Writes reciprocals, i.e. scales rather than denominators: denominator 50000 is stored as
	 * 2.0E-5. fillMetaDataValuesFromDB relies on values between 0 and 1 to recognise this format.
	 */
	private String scaleDenominatorsToString(MetaData metaData) {
		StringBuilder scaleDenominatorsBuilder = new StringBuilder();
		if (null != metaData.scaleDenominators && metaData.scaleDenominators.length > 0) {
			for (int i = 0; i < metaData.scaleDenominators.length; i++) {
				scaleDenominatorsBuilder.append(1 / metaData.scaleDenominators[i]);
				if (i < metaData.scaleDenominators.length - 1) {
					scaleDenominatorsBuilder.append(',');
				}
			}
		}
		return scaleDenominatorsBuilder.toString();
	}

	/**
	 * The single consumer of updateQueue; every database write made through put or clear runs on
	 * this thread, in queue order.
	 */
	protected void initThread(final String threadName) {
		updateQueue = new LinkedBlockingDeque<UpdateTask>(WRITE_QUEUE_SIZE);// 限制大小，避免执行速度太慢，保存任务过多，导致内存用尽
		Runnable r = new Runnable() {
			@Override
			public void run() {
				UpdateTask task;
				// Every exception from a task is caught and logged so that one failing task does
				// not end the writer loop.
				while (running) {
					try {
						task = takeTask();
						if (null == task) {
							continue;
						}
						task.execute();
					} catch (SQLException e) {
						logger.error(
								Tool.getExceptionMsg(resource.getMessage(UPDATE_FAILED_EXCEPTION_INFO_NAME), e));
					} catch (InterruptedException e) {
						logger.error(
								Tool.getExceptionMsg(resource.getMessage(UPDATE_FAILED_EXCEPTION_INFO_NAME), e));
					} catch (Exception e) {
						logger.error(
								Tool.getExceptionMsg(resource.getMessage(UPDATE_FAILED_EXCEPTION_INFO_NAME), e));
					}
				}
				// A batch still held when the writer stops (close offered its end task while an
				// insert was deciding whether to flush) is written before close closes the connection.
				if (!memoryTileDatas.isEmpty()) {
					try {
						writeTilesToDB(memoryTileDatas);
					} catch (SQLException e) {
						logger.error(
								Tool.getExceptionMsg(resource.getMessage(UPDATE_FAILED_EXCEPTION_INFO_NAME), e));
					}
				}
				// Cleared only after the final batch write, so close does not close the connection
				// under it.
				writerThreadRunning = false;
			}
		};
		// Set before start so that a close arriving right after this call already sees a running
		// writer and waits.
		writerThreadRunning = true;
		new Thread(r, threadName).start();
	}

	/**
	 * Returns the positive EPSG code when set, 3857 when the projection name contains MERCATOR,
	 * and -1000 otherwise; fillMetaDataValuesFromDB treats any value that is not positive as
	 * absent and falls back to the WKT row.
	 */
	protected int getWkid(MetaData metaData) {
		int wkid = -1000;
		if (null != metaData.prjCoordSys) {
			if (metaData.prjCoordSys.epsgCode > 0) {
				wkid = metaData.prjCoordSys.epsgCode;
			} else if (null != metaData.prjCoordSys.projection && null != metaData.prjCoordSys.projection.name) {
				String prjName = metaData.prjCoordSys.projection.name;
				if (prjName.contains("MERCATOR")) {
					wkid = 3857;
				}
			}
		}
		return wkid;
	}

	/**
	 * SQLite refuses VACUUM inside an open transaction, so autocommit is turned on for the
	 * statement and switched back off afterwards for the batched writes.
	 */
	protected void vacuum() throws SQLException {
		PreparedStatement pst = null;
		try {
			conn.setAutoCommit(true);
			pst = conn.prepareStatement("VACUUM");
			pst.execute();
			// 恢复为手动提交
			conn.setAutoCommit(false);
		} catch (SQLException e) {
			logger.error(Tool.getExceptionMsg(resource.getMessage(UPDATE_FAILED_EXCEPTION_INFO_NAME), e));
		} finally {
			SQLiteUtil.closeQuietly(pst);
		}
	}

	protected abstract void writeTilesToDB(List<V> tiles) throws SQLException;


	protected boolean containResoution(List<Double> resoutions, double resoution) {
		for (Double value : resoutions) {
			if (MBTilesUtil.isResolutionEqualsOrNot(value, resoution)) {
				return true;
			}
		}
		return false;
	}


	/**
	 * 更新分辨率并在元数据中缓存下来
	 * 
	 * @param resolutions
	 *            分辨率列表
	 */
	protected void updateScalesResolutions(List<Double> resolutions) throws SQLException {
		metaData.resolutions = ArrayUtils.toPrimitive(resolutions.toArray(new Double[resolutions.size()]));
		TileTool.lower(metaData.resolutions);
		metaData.scaleDenominators = resolutionsToScaleDenominators(metaData.resolutions);
		PreparedStatement pst = null;

		try {
			pst = conn.prepareStatement(INSERT_METADATA_SQL);

			MBTilesUtil.insertOrUpdateMetadataItem(pst, "scales", scaleDenominatorsToString(metaData));
			MBTilesUtil.insertOrUpdateMetadataItem(pst, "resolutions", doubleArrayToString(metaData.resolutions));
		} catch (SQLException e) {
			logger.error(Tool.getExceptionMsg(resource.getMessage(UPDATE_FAILED_EXCEPTION_INFO_NAME), e));
		} finally {
			SQLiteUtil.closeQuietly(pst);
		}
	}



	/**
	 * A null bounds is stored as an empty string, which formatedStrToRectangle2D reads back as
	 * null.
	 */
	protected void updateBounds(Rectangle2D bounds) throws SQLException {
		metaData.bounds = bounds;
		String boundsString = (bounds == null) ? "" : formatBounds(bounds);
		PreparedStatement pst = null;
		try {
			pst = conn.prepareStatement(INSERT_METADATA_SQL);

			MBTilesUtil.insertOrUpdateMetadataItem(pst, "bounds", boundsString);
		} catch (SQLException e) {
			logger.error(Tool.getExceptionMsg(resource.getMessage(UPDATE_FAILED_EXCEPTION_INFO_NAME), e));
		} finally {
			SQLiteUtil.closeQuietly(pst);
		}
	}

	/**
	 * The value is normalised the same way as getResolutions, so resolutions that print alike are
	 * matched. The unlocked check skips the lock in the common case; the locked recheck stops two
	 * threads adding the same value.
	 */
	protected void updateScaleAndResolution(double resolution) throws SQLException {
		double newResolution = Double.valueOf(MBTilesUtil.getResolutionString(resolution));
		if (!containResoution(resolutionsCache, newResolution)) {
			synchronized (resolutionsCache) {
				if (!containResoution(resolutionsCache, newResolution)) {// 双重判断，避免重复更新
					resolutionsCache.add(newResolution);
					updateScalesResolutions(resolutionsCache);
				}
			}
		}
	}

	/**
	 * Order is left,bottom,right,top, the same order formatedStrToRectangle2D parses, e.g.
	 * "0.0,-50.0,100.0,50.0".
	 */
	protected String formatBounds(Rectangle2D rectangle2d) {
		return String.format("%s,%s,%s,%s", Double.toString(rectangle2d.getLeft()),
				Double.toString(rectangle2d.getBottom()), Double.toString(rectangle2d.getRight()),
				Double.toString(rectangle2d.getTop()));
	}



	/**
	 * Returns null for blank input or anything but exactly four comma-separated parts; a part that
	 * is not a number makes parseDouble throw.
	 */
	protected Rectangle2D formatedStrToRectangle2D(String boundsString) {
		if (StringUtils.isBlank(boundsString)) {
			return null;
		}
		String[] boundsArray = boundsString.split(",");
		if (boundsArray.length != 4) {
			return null;
		}
		double left = Double.parseDouble(boundsArray[0]);
		double bottom = Double.parseDouble(boundsArray[1]);
		double right = Double.parseDouble(boundsArray[2]);
		double top = Double.parseDouble(boundsArray[3]);
		return new Rectangle2D(left, bottom, right, top);
	}

	protected double[] stringArrayToDoubleArray(String[] strings) {
		double[] result = new double[strings.length];
		for (int i = 0; i < strings.length; i++) {
			result[i] = NumberUtils.toDouble(strings[i]);
		}
		return result;
	}


	File getDatabaseFile() {
		return this.databaseFile;
	}

	/**
	 * Runs on the writer thread. The whole memory cache is emptied, then each known resolution
	 * level is cleared over the bounds and the file compacted; nothing happens when the connection
	 * is closed or no resolutions are known.
	 */
	private void clearByBounds(Rectangle2D bounds) {
		try {
			if (null != memCache) {
				memCache.clear();
			}
			if (null == conn || conn.isClosed()) {
				return;
			}
			if (null == metaData.resolutions) {
				return;
			}
			double[] resolutions = metaData.resolutions;

			for (double resolution : resolutions) {
				clear(resolution, bounds);
			}

			vacuum();
		} catch (Exception e) {
			logger.error(Tool.getExceptionMsg(resource.getMessage(DELETE_FAILED_EXCEPTION_INFO_NAME), e));
		}
	}

	/**
	 * 将任务入队
	 */
	private boolean enqueueTask(UpdateTask task) throws InterruptedException {
		if (null == updateQueue) {
			return false;
		}
		// put blocks when the queue is full instead of rejecting the task.
		updateQueue.put(task);
		return true;
	}

	/**
	 * Binds normalised resolution, x and y for the subclass's delete statement; null entries are
	 * skipped, all deletes are committed together, then the file is compacted.
	 */
	public void delete(List<Tile> tiles) {
		PreparedStatement pst = null;
		try {
			pst = conn.prepareStatement(getDeleteTileSQL());

			for (Tile tile : tiles) {
				if (null == tile) {
					continue;
				}
				pst.setString(1, MBTilesUtil.getResolutionString(tile.resolution));
				pst.setLong(2, tile.x);
				pst.setLong(3, tile.y);
				pst.execute();
			}
			conn.commit();

			vacuum();
		} catch (SQLException e) {
			logger.error(Tool.getExceptionMsg(resource.getMessage(UPDATE_FAILED_EXCEPTION_INFO_NAME), e));
		} finally {
			SQLiteUtil.closeQuietly(pst);
		}

	}

	/**
	 * 从队列获取任务
	 */
	private UpdateTask takeTask() throws InterruptedException {
		if (null == updateQueue) {
			return null;
		}
		// Blocks the writer until a task arrives; the EndTask sent by close is what releases it at
		// shutdown.
		return updateQueue.take();
	}

	/**
	 * Leaves a zero entry for any level when there is no coordinate system or the computed scale
	 * is zero, avoiding a division by zero.
	 */
	private double[] resolutionsToScaleDenominators(double[] resolutions) {
		double[] scaleDenominators = new double[resolutions.length];
		for (int i = 0; i < resolutions.length; i++) {
			if (null != metaData.prjCoordSys) {
				double scale = TileTool.resolutionToScale(resolutions[i], dpi, metaData.prjCoordSys.coordUnit);
				if (scale != 0) {
					scaleDenominators[i] = (1.0 / scale);
				}
			}
		}
		return scaleDenominators;
	}

	/**
	 * A null metaData fails the instanceof test and leaves dpi at its default; otherwise dpi comes
	 * from the first scale and resolution pair.
	 */
	private void updateDpi(T metaData) {
		if (metaData instanceof MapMetaData) {
			if (ArrayUtils.isNotEmpty(metaData.scaleDenominators) && ArrayUtils.isNotEmpty(metaData.resolutions)
					&& null != metaData.prjCoordSys) {
				dpi = TileTool.getDpi(1 / metaData.scaleDenominators[0], metaData.resolutions[0],
						metaData.prjCoordSys.coordUnit);
			}
		}
	}

	/**
	 * Uses Double.toString, so whole values keep a trailing .0, e.g. {1, 2.5} gives "1.0,2.5".
	 */
	private static String doubleArrayToString(double[] values) {
		StringBuilder valueBuilder = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			valueBuilder.append(Double.toString(values[i]));
			if (i != values.length - 1) {
				valueBuilder.append(",");
			}
		}
		return valueBuilder.toString();
	}

	public T getMetaData() {
		return metaData;
	}


	/**
	 * A copy of the tile is the cache key; without a cache hit the subclass's tileExists asks the
	 * database. Errors are logged and reported as false.
	 */
	public boolean exists(Tile tile) {
		try {
			// 使用瓦片副本查询内存缓存
			Tile temp = new Tile(tile);
			TileInfo<?> tileInfo = null;
			if (null != memCache) {
				tileInfo = memCache.get(temp);
			}
			if (null != tileInfo) {
				return true;
			}
			return tileExists(tile.resolution, tile.x, tile.y);

		} catch (Exception e) {
			logger.error(Tool.getExceptionMsg(resource.getMessage(DELETE_FAILED_EXCEPTION_INFO_NAME), e));
		}
		return false;
	}




	/**
	 * Rebuilds metaData from the metadata rows and reloads resolutionsCache to match the stored
	 * resolutions. Missing tile_width or tile_height rows make parseInt throw.
	 */
	protected void fillMetaDataValuesFromDB(T metadata) {
		metadata.mapName = getMetadataItem("name");
		metadata.tileRuleVersion = getMetadataItem("version");
		String scaleStr = getMetadataItem("scales");
		String[] scaleValues = scaleStr.split(",");
		boolean scaleDenomitorNeedToConvert = true;
		double[] scales = stringArrayToDoubleArray(scaleValues);
		// 旧版本的mbtiles元信息中保存的是分母。
		for (double scale : scales) {
			// A single value strictly between 0 and 1 marks the row as scales, so all values are
			// inverted: "2.0E-5,1.0E-5" becomes 50000 and 100000, while "50000,100000" is kept as
			// denominators.
			if (scale < 1 && scale > 0) {
				scaleDenomitorNeedToConvert = false;
				break;
			}
		}
		if (scaleDenomitorNeedToConvert) {
			metadata.scaleDenominators = scales;
		} else {
			metadata.scaleDenominators = new double[scales.length];
			for (int i = 0; i < scales.length; i++) {
				metadata.scaleDenominators[i] = 1 / scales[i];
			}
		}
		String resolutionStr = getMetadataItem("resolutions");
		String[] resolutionValues = resolutionStr.split(",");
		metadata.resolutions = stringArrayToDoubleArray(resolutionValues);
		resolutionsCache.clear();
		if (null != metadata.resolutions) {
			for (double value : metadata.resolutions) {
				resolutionsCache.add(value);
			}
		}

		String axisOrigin = getMetadataItem("axis_origin");
		String[] pointArray = axisOrigin.split(",");
		if (pointArray.length > 1) {
			metadata.originalPoint = new Point2D(NumberUtils.toDouble(pointArray[0]),
					NumberUtils.toDouble(pointArray[1]));
		}

		String bounds = getMetadataItem("bounds");
		metadata.bounds = formatedStrToRectangle2D(bounds);

		PrjCoordSys prjCoordSys = null;
		String strWKID = getMetadataItem("crs_wkid");
		int wkid = -1000;
		if (!strWKID.isEmpty()) {
			wkid = Integer.parseInt(strWKID);
		}
		// Lookup order: EPSG code, then WKT, then a plain metre-based non-earth system when
		// neither yields one.
		if (wkid > 0) {
			prjCoordSys = PrjCoordSysConversionTool.getPrjCoordSys(wkid);
		}
		if (null == prjCoordSys) {
			String wkt = getMetadataItem("crs_wkt");
			prjCoordSys = PrjCoordSysConversionTool.parseWKT(wkt);
		}
		if (null == prjCoordSys) {
			prjCoordSys = new PrjCoordSys();
			prjCoordSys.name = "Plane coordinate system---m";
			prjCoordSys.coordUnit = Unit.METER;
			prjCoordSys.type = PrjCoordSysType.PCS_NON_EARTH;
		}
		metadata.prjCoordSys = prjCoordSys;

		String strTileWidth = getMetadataItem("tile_width");
		metadata.tileWidth = Integer.parseInt(strTileWidth);

		String strTileHeight = getMetadataItem("tile_height");
		metadata.tileHeight = Integer.parseInt(strTileHeight);

		String mapParameterString = getMetadataItem("map_parameter");
		MapParameter mapParameter = null;
		// Invalid JSON is only warned about and leaves mapParameter null rather than failing the
		// load.
		if (StringUtils.isNotBlank(mapParameterString)) {
			try {
				mapParameter = FAST_JSON_UTILS.fromJson(mapParameterString, MapParameter.class);
			} catch (JSONException e) {
				logger.warn(resource.getMessage("MbtilesTileset.json.exception"), e);
			}
		}
		metadata.mapParameter = mapParameter;
		metadata.mapStatusHashCode = getMetadataItem("mapStatusHashCode");
	}

	protected String getMetadataItem(String itemName) {
		return MBTilesUtil.getMetadata(conn, itemName);
	}


	protected void insertOrUpdateMetadataItem(PreparedStatement pst, String name, String value) {
		MBTilesUtil.insertOrUpdateMetadataItem(pst, name, value);
	}

	/**
	 * Converts the bounds to tile indices at one level: columns count right from the origin, rows
	 * count down. With origin (0,100), resolution 1 and 256-pixel tiles, bounds left 300, top 50,
	 * right 600, bottom -500 give x 1..2 and y 0..2.
	 */
	protected void clear(double resolution, Rectangle2D bounds) throws SQLException {
		double metaResolutionWidthInMapUnit = resolution * this.metaData.tileWidth;
		double metaResolutionHeightInMapUnit = resolution * this.metaData.tileHeight;

		double left = bounds.getLeft();
		long minX = (long) Math.floor((left - this.metaData.originalPoint.x) / metaResolutionWidthInMapUnit);
		double top = bounds.getTop();
		long minY = (long) Math.floor((this.metaData.originalPoint.y - top) / metaResolutionHeightInMapUnit);
		double right = bounds.getRight();
		long maxX = (long) Math.floor((right - this.metaData.originalPoint.x) / metaResolutionWidthInMapUnit);
		double bottom = bounds.getBottom();
		long maxY = (long) Math.floor((this.metaData.originalPoint.y - bottom) / metaResolutionHeightInMapUnit);
		clearByTileRange(resolution, minX, minY, maxX, maxY);

	}




	/**
	 * Order matters: the connection must be open before metadata can be read, and updateTables
	 * runs after metaData is loaded.
	 */
	public void open(String cacheFilePath) {
		this.databaseFile = new File(cacheFilePath);
		init(this.databaseFile, false, null);
		this.metaData = getMetaDataFormDB();
		this.updateTables();
	}

	/**
	 * No tables are created when createNessaryTables is false, as in open. The memory cache starts
	 * disabled but non-null, so get can use it before useMemCache is called. Failures are logged,
	 * not thrown.
	 */
	protected void init(File dbFile, boolean createNessaryTables, T metaData) {
		if (!initialized.compareAndSet(false, true)) {
			return;
		}
		try {
			openDB(dbFile);
			if (createNessaryTables) {
				createTables();
				updateMedataDataToDB(metaData);
			}
			memCache = new TileMemCache<>(1);
			memCache.onOff = false;
		} catch (Exception e) {
			logger.error(
					Tool.getExceptionMsg(resource.getMessage(INTITILIZED_FAILED_INFO_NAME, "MBTiles"), e));
		}

	}

	/**
	 * 打开并连接数据库
	 * 
	 */
	protected void openDB(File dbFile) {
		SQLiteConfig config = new SQLiteConfig();
		// Page size only takes effect when SQLite creates the database file; existing files keep
		// theirs.
		config.setPageSize(SQLITE_PAGE_SIXE);
		conn = SQLiteUtil.getConnection(dbFile.getAbsolutePath(), false, config);
	}

	/**
	 * 更新mbtiles文件的原数据表
	 * 
	 * @param metaData
	 *            元数据
	 */
	protected void updateMedataDataToDB(T metaData) {
		PreparedStatement pst = null;
		try {
			pst = conn.prepareStatement(INSERT_METADATA_SQL);
			String boundsString = (metaData.bounds == null) ? "" : formatBounds(metaData.bounds);

			MBTilesUtil.insertOrUpdateMetadataItem(pst, "name", metaData.mapName);

			MBTilesUtil.insertOrUpdateMetadataItem(pst, "bounds", boundsString);

			MBTilesUtil.insertOrUpdateMetadataItem(pst, "crs_wkid", String.valueOf(getWkid(metaData)));

			MBTilesUtil.insertOrUpdateMetadataItem(pst, "crs_wkt",
					metaData.prjCoordSys == null ? "" : PrjCoordSysConversionTool.toWKT(metaData.prjCoordSys));

			MBTilesUtil.insertOrUpdateMetadataItem(pst, "tile_height",
					Integer.toString(metaData.tileHeight));
			MBTilesUtil.insertOrUpdateMetadataItem(pst, "tile_width",
					Integer.toString(metaData.tileWidth));

			MBTilesUtil.insertOrUpdateMetadataItem(pst, "resolutions",
					getResolutions(metaData, resolutionsCache));
			MBTilesUtil.insertOrUpdateMetadataItem(pst, "scales",
					scaleDenominatorsToString(metaData));
			// 地图参数可能为空，不能存入null
			if (null != metaData.mapParameter) {
				MBTilesUtil.insertOrUpdateMetadataItem(pst, "map_parameter",
						JsonConverter.toJson(metaData.mapParameter));
			}
		} catch (SQLException e) {
			logger.error(
					Tool.getExceptionMsg(resource.getMessage(INTITILIZED_FAILED_INFO_NAME, getName()), e));
		} finally {
			try {
				conn.commit();
			} catch (SQLException e) {
				logger.error(e.getMessage(), e);
			} finally {
				SQLiteUtil.closeQuietly(pst);
			}

		}
	}

	/**
	 * Text that does not match yyyy-MM-dd HH:mm:ss yields 0 rather than an error.
	 */
	protected long getCreateTime(String timeStr) {
		long result = 0;
		try {
			result = new SimpleDateFormat(CREATE_TIME_FORMATTER).parse(timeStr).getTime();
		} catch (ParseException e) {
		}
		return result;
	}
	
	private void addTileByteSize(TileInfo<?> tileInfo) {
		tileByteSize.addAndGet(getTileByteSize(tileInfo));
	}

	@SuppressWarnings("rawtypes")
	private long getTileByteSize(TileInfo<?> tileInfo) {
		byte[] tileData = null;
		if (tileInfo instanceof ImageTileInfo) {
			tileData = ((ImageTileInfo) tileInfo).tileData;
		} else if (tileInfo instanceof RealspaceImageTileInfo) {
			tileData = ((RealspaceImageTileInfo) tileInfo).tileData;
		} else if (tileInfo instanceof TerrainTileInfo) {
			tileData = ((TerrainTileInfo) tileInfo).tileData;
		} else if (tileInfo instanceof VectorTileInfo) {
			tileData = ((VectorTileInfo) tileInfo).tileData.tileData;
		}
		return null == tileData ? 0 : tileData.length;
	}

	/**
	 * 获取内存缓存的总大小
	 */
	protected long getTileByteSizeInMemory() {
		return tileByteSize.get();
	}
	
	/**
	 * Returns the live batch list owned by the writer thread; it is replaced by a new list after
	 * each flush.
	 */
	public List<V> getMemoryTileDatas() {
		return memoryTileDatas;
	}

	protected abstract void updateTables();

	protected abstract T getMetaDataFormDB();

	protected abstract void createTables() throws SQLException;


	protected abstract void clearByTileRange(double resolution, long minX, long minY, long maxX, long maxY)
			throws SQLException;



	protected abstract boolean tileExists(double resolution, long x, long y);


	protected abstract V getTile(Tile tile) throws SQLException;

	protected abstract String getDeleteTileSQL();

	public TilesetDesc getTilesetDesc() {
		SqliteTilesetDesc tilesetDesc = new SqliteTilesetDesc();
		tilesetDesc.filePath = this.getDatabaseFilePath();
		tilesetDesc.name = this.getName();
		return tilesetDesc;
	}

	public abstract String getName();

	/**
	 * Each constructor fills one of the three fields, so a task carries either a tile, a list of
	 * tiles or a bounds.
	 */
	protected abstract class UpdateTask {
		protected V tileData;// 当前插入/更新的瓦片
		protected List<Tile> tiles;// 当前删除的瓦片列表
		protected Rectangle2D bounds;// 清空的地理范围

		public UpdateTask() {
		}

		/**
		 * 创建一个瓦片插入任务
		 * 
		 * @param tile
		 *            即将插入或更新的瓦片
		 */
		public UpdateTask(V tile) {
			this.tileData = tile;// 保存瓦片对象
		}

		/**
		 * 创建一个删除瓦片的任务
		 * 
		 * @param tiles
		 *            即将删除的瓦片列表
		 */
		public UpdateTask(List<Tile> tiles) {
			this.tiles = tiles;
		}

		/**
		 * 创建清除指定地理范围瓦片的任务
		 * 
		 * @param bounds
		 *            即将删除瓦片的地理范围
		 */
		public UpdateTask(Rectangle2D bounds) {
			this.bounds = bounds;
		}

		/**
		 * 执行任务
		 */
		abstract void execute() throws SQLException;
	}

	/**
	 * 清除指定范围内瓦片的任务
	 *
	 */
	protected class ClearByBoundsTask extends UpdateTask {
		public ClearByBoundsTask(Rectangle2D bounds) {
			super(bounds);
		}

		@Override
		void execute() {
			clearByBounds(bounds);
		}

	}

	/**
	 * 删除指定瓦片的任务
	 *
	 */
	protected class DeleteTaskTask extends UpdateTask {
		public DeleteTaskTask(List<Tile> tiles) {
			super(tiles);
		}

		@Override
		void execute() throws SQLException {
			delete(tiles);
		}

	}

	/**
	 * 插入瓦片任务
	 *
	 */
	protected class InsertTask extends UpdateTask {
		public InsertTask(V tileInfo) {
			super(tileInfo);
		}

		@Override
		void execute() throws SQLException {
			// Runs only on the writer thread, so the batch list and its byte count are touched by
			// one thread during writes.
			memoryTileDatas.add(tileData);// 添加到待插入列表末尾
			addTileByteSize(tileData);
			// A batch is written when it reaches WRITE_QUEUE_SIZE tiles, when buffered bytes reach
			// MAX_TILEBYTESIZE_IN_MEMORY, or when the next waiting task is not an insert, so a lone
			// tile is written at once instead of lingering in memory.
			if (shouldFlush()) {
				writeTilesToDB(memoryTileDatas);
				tileByteSize.set(0);
				memoryTileDatas = new ArrayList<V>(WRITE_QUEUE_SIZE);
			}

		}

		/**
		 * Ten small inserts queued back to back stay in memory until the last one, whose peek
		 * finds no further insert and triggers a single write of all ten.
		 */
		boolean shouldFlush() {
			if (memoryTileDatas.size() >= WRITE_QUEUE_SIZE) {
				return true;
			}
			if (getTileByteSizeInMemory() >= MAX_TILEBYTESIZE_IN_MEMORY) {
				return true;
			}
			// When the next waiting task is not an insert (or none waits), nothing else is about
			// to join this batch, and it must be written before a queued delete or clear runs.
			if (!(updateQueue.peek() instanceof SQLiteTileset.InsertTask)) {
				return true;
			}
			return false;
		}

	}

	/**
	 * 停止任务，该任务保证瓦片数据库正常关闭
	 *
	 */
	protected class EndTask extends UpdateTask {
		/**
		 * Carries no data; its only job is to wake a writer blocked in take so that it sees
		 * running is false and exits.
		 */
		protected EndTask() {
			super();
		}

		@Override
		void execute() {

		}
	}

}
