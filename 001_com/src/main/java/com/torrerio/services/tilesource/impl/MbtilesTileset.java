/*
 * Stores map tiles in a SQLite MBTiles-style file and serves them back, with a switchable
 * in-memory tile cache in front of the database. Reads check the memory cache first and then query
 * the connection directly. Inserts, tile deletes, bounds clears and full deletes are wrapped as
 * UpdateTask objects and put on a bounded blocking queue, which a single writer thread drains in
 * order. Inserted tiles gather in pendingTiles and are flushed in batches, and a flush can add new
 * resolutions and scales to the metadata table. An instance is made usable either by the MetaData
 * constructor, which creates tables and metadata, or by open, which reads metadata from an
 * existing file. close drains the queue, stops the writer and flushes leftovers before closing the
 * connection.
 */
package com.torrerio.services.tilesource.impl;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.PrjCoordSysType;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.tilesource.DatabaseFile;
import com.torrerio.services.tilesource.MetaData;
import com.torrerio.services.tilesource.Tile;
import com.torrerio.services.tilesource.TileVersion;
import com.torrerio.services.tilesource.Tileset;
import com.torrerio.services.tilesource.VersionUpdate;
import com.torrerio.services.util.MBTilesUtil;
import com.torrerio.services.util.PrjCoordSysConversionTool;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.SQLiteUtil;
import com.torrerio.services.util.TileTool;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class MbtilesTileset implements DatabaseFile, Tileset {

    /**
     * INSERT OR REPLACE means writing a metadata name again overwrites its row, which lets
     * updateResolutions rewrite the scales and resolutions entries in place.
     */
    private static final String INSERT_METADATA_SQL = "INSERT or REPLACE INTO metadata (name,value) VALUES (?,?);";
    private static final String DELETE_TILE_SQL = "DELETE FROM tiles where resolution=? and tile_column=? and tile_row=?";
    private static final String DELETE_ALL_TILES_SQL = "DELETE FROM tiles;";
    /**
     * The resolution text and the inclusive column and row limits are formatted straight into the
     * SQL text by String.format rather than bound as parameters.
     */
    private static final String DELETE_RANGE_SQL_FORMAT = "DELETE FROM tiles where resolution=%s and tile_column>= %d and tile_column<=%d and tile_row>=%d and tile_row<=%d";

    private static final String GET_TILE_FAILED_KEY = "MBTilesCache.getTile.failed";
    private static final String UPDATE_FAILED_KEY = "MBTilesCache.update.failed";

    private static final String CLEAR_FAILED_KEY = "MBTilesCache.clear.failed";
    private static final String INIT_FAILED_KEY = "MBTilesCache.mbtiles.initilize.failed";

    private static final JsonConverter JSON_CONVERTER = new JsonConverter();

    private File databaseFile;

    private Connection connection;
    /**
     * Guards initialize so the first call on an instance opens the connection and starts a writer
     * thread; any later call returns at once, because nothing shown resets the flag.
     */
    private AtomicBoolean initializing = new AtomicBoolean(false);

    static {
        // Runs once when the class loads, before any instance opens a connection.
        SQLiteLoader.loadSQLite();
    }

    /**
     * Capacity of the task queue; once 10000 tasks are waiting, enqueue blocks the calling thread
     * until the writer takes one.
     */
    private static final int MAX_QUEUE_SIZE = 10000;

    private BlockingQueue<UpdateTask> taskQueue;
    private MetaData metaData;

    private static ResourceManager resourceManager = new ResourceManager("resource/MbtilesTileSource");
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);

    private static final LocLogger logger = loggerFactory.getLocLogger(MbtilesTileset.class);

    /**
     * Created by initialize with its switch off; get and put call it without a null check, so they
     * depend on initialize having reached that step.
     */
    private TileMemCache memCache;

    /**
     * Determines if one writer thread is totally stopped.
     */
    private Boolean writing = true;

    /**
     * Kept so close can join the writer before closing the connection.
     */
    private Thread writerThread;

    /**
     * Default of 96 is used by toScales unless the constructor can derive a value from the first
     * scale and resolution.
     */
    private double dpi = 96.0;
    /**
     * Resolutions already recorded in the metadata, each normalized through
     * MBTilesUtil.getResolutionString; writeMetadata or readMetaData fills it, and
     * writePendingTiles grows it when a tile brings a new resolution.
     */
    private List<Double> resolutionList = new ArrayList<Double>();


    /**
     * Leaves every field at its default; open must be called before the instance is used.
     */
    MbtilesTileset() {
    }

    MbtilesTileset(MetaData metaData, File outputDirectory) {
        this.metaData = metaData;
        // dpi is derived only when both arrays have at least one entry and a coordinate system is
        // present; otherwise it stays 96.
        if (null != metaData.scaleDenominators && null != metaData.resolutions
                && metaData.scaleDenominators.length > 0 && metaData.resolutions.length > 0
                && null != metaData.prjCoordSys) {
            // Passes the reciprocal of the first denominator as the scale, so a denominator of
            // 1000 becomes 0.001.
            this.dpi = TileTool.getDpiByScaleAndResolution(1 / metaData.scaleDenominators[0],
                    metaData.resolutions[0], metaData.prjCoordSys.coordUnit);
        }

        // 当要存储的地址为空的时候，默认是user.dir/output/sqlite
        File dir = outputDirectory;
        // With no directory given, tiles go under output/sqlite beneath the working directory.
        if (outputDirectory == null) {
            File curDir = new File(System.getProperty("user.dir"));
            dir = new File(curDir, "/output/sqlite");
        }

        if (!dir.exists()) {
            ensureDirectory(dir);
        }
        // The file name is built from map name, status hash code, tile size, format and
        // transparency, so each combination of these settings gets its own file.
        String name = Tool.getMbtilesNameFromMetadata(metaData.mapName,
                metaData.mapStatusHashCode, metaData.tileWidth, metaData.tileHeight, metaData.tileFormat.name(),
                metaData.transparent);
        this.databaseFile = new File(dir, name);

        // createNew is true here, so the tables and metadata rows are written on open.
        initialize(this.databaseFile, true, metaData);
    }

    /**
     * initialize must run before readMetaData, because reading metadata needs the connection that
     * initialize opens.
     */
    void open(String fileName) {
        this.databaseFile = new File(fileName);
        initialize(this.databaseFile, false, null);
        this.metaData = readMetaData();
    }

    /**
     * 关闭内存缓存
     */
    public void closeMemCache() {
        // Only flips the switch; entries already held are kept until the cache is cleared or
        // replaced.
        if (null == memCache) {
            return;
        }
        memCache.onOff = false;
    }

    /**
     * 使用内存缓存，capacity指定缓存区块的数量
     *
     * @param capacity
     */
    public void useMemCache(int capacity) {
        // 没开关时候，才需要使用
        if (null == memCache || !memCache.onOff) {
            //放大10倍
            memCache = new TileMemCache(capacity * 10);
        }
    }

    /**
     * 打开数据库连接，并启动单线程写入队列
     *
     * @param mbtilesFile
     * @param createNew 是否新建表并写入元数据
     */
    private void initialize(File mbtilesFile, boolean createNew, MetaData metaData) {
        // compareAndSet lets exactly one caller pass even if two threads race here.
        if (!initializing.compareAndSet(false, true)) {
            return;
        }
        try {
            // openConnection logs SQL failures itself instead of throwing, so the queue and writer
            // thread are still set up after a failed connection.
            openConnection(mbtilesFile, createNew, metaData);

            // 关闭内存缓存
            memCache = new TileMemCache(1);
            // A one-entry cache that is switched off keeps memCache non-null for get and put while
            // caching is disabled; useMemCache later replaces it.
            memCache.onOff = false;

            // Used first-in first-out, so tasks run in the order they were enqueued, and a bounded
            // capacity makes producers wait.
            taskQueue = new LinkedBlockingDeque<UpdateTask>(MAX_QUEUE_SIZE);

            Runnable task = new Runnable() {
                @Override
                public void run() {
                    // writing is re-read before each take; after close sets it false, the EndTask
                    // it offers wakes a blocked take so the loop can see the flag and end.
                    while (writing) {
                        try {
                            // Blocks until a task is available.
                            UpdateTask updateTask = takeTask();
                            if (null != updateTask) {
                                // A null task only occurs when the queue was never created, in
                                // which case the loop keeps calling takeTask, which returns null
                                // each time.
                                updateTask.execute();
                            }
                        } catch (SQLException e) {
                            // Every failure is logged and the loop continues, so one failing task
                            // does not stop later tasks from running.
                            logger.error(Tool.getExceptionMsg(resourceManager.getMessage(UPDATE_FAILED_KEY), e));
                        } catch (InterruptedException e) {
                            logger.error(Tool.getExceptionMsg(resourceManager.getMessage(UPDATE_FAILED_KEY), e));
                        } catch (Exception e) {
                            logger.error(Tool.getExceptionMsg(resourceManager.getMessage(UPDATE_FAILED_KEY), e));
                        }
                    }
                }

            };

            // The named thread is started once per instance, guarded by the initializing flag.
            Thread thread = new Thread(task, "MBTilesWriter");
            writerThread = thread;
            thread.start();

        } catch (Exception e) {
            logger.error(Tool.getExceptionMsg(resourceManager.getMessage(INIT_FAILED_KEY), e));
        }
    }


    private void openConnection(File mbtilesFile, boolean createNew, MetaData metaData) {
        try {
            File file = mbtilesFile;
            this.connection = SQLiteUtil.getConnection(file.getAbsolutePath(), false, false);

            // Tables and metadata are written only for a new file; an existing file keeps its own.
            if (createNew) {
                createSchema(this.connection, metaData);
            }
        } catch (SQLException e) {
            logger.error(Tool.getExceptionMsg(resourceManager.getMessage(INIT_FAILED_KEY), e));
        }
    }

    /**
     * 创建SQLITE文件相关信息
     * @param conn
     * @param metaData
     * @throws SQLException
     */
    private void createSchema(Connection conn, MetaData metaData) throws SQLException {
        PreparedStatement stat = null;

        try {

            // Tables must exist before writeMetadata inserts into the metadata table.
            MBTilesUtil.createTables(conn);

            writeMetadata(metaData);

            conn.commit();
        } catch (SQLException e) {
            logger.error(Tool.getExceptionMsg(resourceManager.getMessage(INIT_FAILED_KEY), e));
        } finally {
            if (null != stat) {
                stat.close();
            }
        }
    }

    /**
     * Writes every metadata row through one reused INSERT OR REPLACE statement and commits once at
     * the end. It also fills resolutionList from the given resolutions, so it must run before any
     * tile flush compares resolutions against that list.
     */
    private void writeMetadata(MetaData metaData) {
        PreparedStatement preparedStatement = null;

        try {
            preparedStatement = connection.prepareStatement(INSERT_METADATA_SQL);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            String boundsStr = "";
            // A null extent is stored as an empty string, which parseBounds turns back into null.
            if (metaData.bounds == null) {
                boundsStr = "";
            } else {
                // Stored in left,bottom,right,top order, each with three decimals; a left of
                // 12.34567 is written as 12.346.
                boundsStr = formatBounds(metaData.bounds.getLeft(), metaData.bounds.getBottom(), metaData.bounds.getRight(), metaData.bounds.getTop());
            }
            MBTilesUtil.insertOrUpdateMetadataItem(preparedStatement, "name",
                    metaData.mapName);
            MBTilesUtil.insertOrUpdateMetadataItem(preparedStatement, "type",
                    "baselayer");
            MBTilesUtil.insertOrUpdateMetadataItem(preparedStatement, "version",
                    metaData.tileRuleVersion == null ? "1.1" : metaData.tileRuleVersion);
            MBTilesUtil.insertOrUpdateMetadataItem(preparedStatement, "description",
                    metaData.mapName + " created on "
                            + sdf.format(new Date())
                            + " by SuperMap iServer");

            MBTilesUtil.insertOrUpdateMetadataItem(preparedStatement, "format",
                    metaData.tileFormat.name().toLowerCase());
            MBTilesUtil.insertOrUpdateMetadataItem(preparedStatement, "bounds",
                    boundsStr);
            // Stored as x,y; readMetaData splits on the comma to rebuild the origin point.
            MBTilesUtil.insertOrUpdateMetadataItem(preparedStatement, "axis_origin",
                    Double.toString(metaData.originalPoint.x) + "," + Double.toString(metaData.originalPoint.y));
            MBTilesUtil.insertOrUpdateMetadataItem(preparedStatement, "axis_positive_direction",
                    "RightDown");

            // Stores -1000 when no code can be found, which readMetaData treats as no code and
            // then falls back to the WKT row.
            MBTilesUtil.insertOrUpdateMetadataItem(preparedStatement, "crs_wkid", String.valueOf(getCrsWkid(metaData)));
            MBTilesUtil.insertOrUpdateMetadataItem(preparedStatement, "crs_wkt", metaData.prjCoordSys == null ? "" : PrjCoordSysConversionTool.toWKT(metaData.prjCoordSys));

            MBTilesUtil.insertOrUpdateMetadataItem(preparedStatement, "tile_height",
                    Integer.toString(metaData.tileHeight));
            MBTilesUtil.insertOrUpdateMetadataItem(preparedStatement, "tile_width",
                    Integer.toString(metaData.tileWidth));
            String resolutionStr = "";
            StringBuffer resolutionBuffer = new StringBuffer();
            if (null != metaData.resolutions && metaData.resolutions.length > 0) {
                for (int i = 0; i < metaData.resolutions.length; i++) {
                    // Each resolution is normalized to the text form used for tile rows and parsed
                    // back, so later containsResolution checks compare like with like.
                    double tmpResolution = Double.valueOf(MBTilesUtil.getResolutionString(metaData.resolutions[i]));
                    resolutionList.add(tmpResolution);
                    resolutionBuffer.append(tmpResolution).append(",");
                }
                resolutionStr = resolutionBuffer.toString();
                // Drops the trailing comma, so 0.5, then 0.25, gives 0.5,0.25; this runs only
                // inside the non-empty check, so the string is never empty here.
                resolutionStr = resolutionStr.substring(0, resolutionStr.length() - 1);
            }
            MBTilesUtil.insertOrUpdateMetadataItem(preparedStatement,
                    "resolutions", resolutionStr);
            String scalesStr = "";
            StringBuffer scalesBuffer = new StringBuffer();
            if (null != metaData.scaleDenominators
                    && metaData.scaleDenominators.length > 0) {
                for (int i = 0; i < metaData.scaleDenominators.length; i++) {
                    // Scale denominators are written exactly as given, without the normalization
                    // applied to resolutions.
                    scalesBuffer.append(metaData.scaleDenominators[i])
                            .append(",");
                }
                scalesStr = scalesBuffer.toString();
                scalesStr = scalesStr.substring(0, scalesStr.length() - 1);
            }
            MBTilesUtil.insertOrUpdateMetadataItem(preparedStatement, "scales",
                    scalesStr);
            MBTilesUtil.insertOrUpdateMetadataItem(preparedStatement, "mapStatusHashCode",
                    metaData.mapStatusHashCode);
            MBTilesUtil.insertOrUpdateMetadataItem(preparedStatement, "map_parameter",
                    metaData.mapParameter == null ? "" : JSON_CONVERTER.toFormatedObject(metaData.mapParameter).toString());

            MBTilesUtil.insertOrUpdateMetadataItem(preparedStatement, "compatible",
                    Boolean.toString(false));

            MBTilesUtil.insertOrUpdateMetadataItem(preparedStatement,
                    "transparent", String.valueOf(metaData.transparent));
            connection.commit();

        } catch (SQLException e) {
            logger.error(Tool.getExceptionMsg(resourceManager.getMessage(INIT_FAILED_KEY), e));
        } finally {
            if (null != preparedStatement) {
                try {
                    preparedStatement.close();
                } catch (SQLException e) {
                    // A failure to close the statement is only logged at debug level and does not
                    // affect the committed rows.
                    logger.debug(resourceManager.getMessage("MbtilesTileset.closePreparedStatement.SQLException", e.getMessage()));
                }
            }
        }
    }

    /**
     * 删除该mbtiles文件
     */
    public synchronized void delete() {
        // Closing first stops the writer and releases the connection before the file is removed.
        close();

        boolean isDeleted = databaseFile.delete();

        if (!isDeleted) {
            // One retry; if it also fails, the file is left in place and only a warning is logged.
            isDeleted = databaseFile.delete();
            if (!isDeleted) { //再删除一次还是不行，就不管了
                logger.warn(resourceManager.getMessage("MBTilesCache.deleteDatabaseFile.failed"));
            }
        }
    }

    @Override
    public void delete(List<Tile> tiles) {

    }

    @Override
    public void clear(Rectangle2D bounds) {
        try {
            // The clear runs later on the writer thread; if the enqueue is interrupted, the
            // request is dropped without a log entry.
            this.enqueue(new ClearByBoundsTask(bounds));
        } catch (InterruptedException e) {
            //do nothing
        }
    }

    /**
     * Runs on the writer thread through ClearByBoundsTask, after any tasks queued before it.
     */
    private void clearBounds(Rectangle2D bounds) {
        try {
            if(null!=memCache){
                // The whole memory cache is emptied, not only the tiles inside the bounds.
                memCache.clear();
            }

            // A missing or closed connection ends the clear after the memory cache is emptied,
            // with no SQL run.
            if (null == connection || connection.isClosed()) {
                return;
            }
            if (null == metaData.resolutions) {
                return;
            }

            // Each listed resolution gets its own range delete and commit.
            for (double resolution : metaData.resolutions) {
                deleteResolutionRange(connection, resolution, bounds);
            }
            // Vacuums once after all levels, to reclaim file space freed by the deletes.
            vacuum();
        } catch (Exception e) {
            logger.error(Tool.getExceptionMsg(resourceManager.getMessage(CLEAR_FAILED_KEY), e));
        }
    }


    /**
     * Returns the EPSG code when it is positive; otherwise returns 3857 when the projection name
     * contains MERCATOR; in all other cases returns -1000. For example, EPSG 4326 gives 4326, and
     * code 0 with a name containing MERCATOR gives 3857.
     */
    private int getCrsWkid(MetaData metaData) {
        int wkId = -1000;
        if (metaData.prjCoordSys != null) {
            if (metaData.prjCoordSys.epsgCode > 0) {
                wkId = metaData.prjCoordSys.epsgCode;
            } else if (metaData.prjCoordSys.projection != null && metaData.prjCoordSys.projection.name != null) {
                if (metaData.prjCoordSys.projection.name.contains("MERCATOR"))
                    wkId = 3857;
            }
        }
        return wkId;
    }

    /**
     * 删除指定范围内的所有tiles
     *
     * @param conn
     * @param resolution
     * @param bounds
     * @throws SQLException
     */
    private void deleteResolutionRange(Connection conn, double resolution,
                                       Rectangle2D bounds) throws SQLException {
        // Both values are map units covered by one tile, not one pixel; resolution 2 with
        // 256-pixel tiles gives 512 units per tile.
        double lonSpanPerPixel = resolution * metaData.tileWidth;
        double latSpanPerPixel = resolution * metaData.tileHeight;
        // Columns count rightward from the origin: with origin x 0 and 512 units per tile, left
        // 1000 gives floor(1.95) = column 1 and right 2000 gives floor(3.9) = column 3.
        long startColumn = (long) (Math.floor((bounds.getLeft() - metaData.originalPoint.x)
                / lonSpanPerPixel));
        // Rows count downward from origin y, so the top edge gives the first row: origin y 10000
        // and top 5000 give floor(9.77) = row 9, and bottom 4000 gives floor(11.7) = row 11.
        long startRow = (long) (Math.floor((metaData.originalPoint.y - bounds.getTop()) / latSpanPerPixel));
        long endColumn = (long) (Math.floor((bounds.getRight() - metaData.originalPoint.x) / lonSpanPerPixel));
        long endRow = (long) (Math.floor((metaData.originalPoint.y - bounds.getBottom())
                / latSpanPerPixel));

        PreparedStatement sm = null;
        // 根据分辨率获取级别，级别无效时直接按行列号删除
        int level = MBTilesUtil.getLevel(resolution, String.valueOf(getCrsWkid(metaData)));
        try {
            if (level >= 0) {
                // reverse y coordinate because top = 0 in MBTiles
                sm = conn.prepareStatement(String.format(DELETE_RANGE_SQL_FORMAT, MBTilesUtil.getResolutionString(resolution), startColumn, endColumn, MBTilesUtil.displaceY(level, endRow), MBTilesUtil.displaceY(level, startRow)));
            } else {
                sm = conn.prepareStatement(String.format(DELETE_RANGE_SQL_FORMAT, MBTilesUtil.getResolutionString(resolution), startColumn, endColumn, startRow, endRow));
            }
            // Each resolution's delete is committed on its own, so a later failure leaves earlier
            // levels already deleted.
            sm.execute();
            conn.commit();
        } finally {
            if (null != sm) {
                SQLiteUtil.close(sm);
            }
        }
    }

    public void clear(List<Tile> tiles) {
        try {

            // The memory cache is emptied right away on the caller thread, while the database rows
            // are removed later by the writer.
            if(null!=memCache){
                // 清除内存缓存
                memCache.clear();
            }

            enqueue(new DeleteTaskTask(tiles));
        } catch (Exception e) {
            logger.error(Tool.getExceptionMsg(resourceManager.getMessage(CLEAR_FAILED_KEY), e));
        }
    }

    @Override
    public void close() {

        // Emptying the memory cache first means get falls through to the database while shutdown
        // proceeds.
        if (null != memCache) {
            memCache.clear();
        }

        //线程中任务未完成时，等待1秒
        while (!taskQueue.isEmpty()) {
            // When writing is already false, as on a second close, waiting stops at once.
            if (!writing) {
                break;
            }
            try {
                // Polls once a second until the writer has taken every queued task.
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                logger.warn(e.getMessage());
            }
        }
        writing = false;

        // Drops tasks enqueued during the wait, then offers EndTask so a writer blocked in take
        // wakes and sees writing is false.
        taskQueue.clear();
        taskQueue.offer(new EndTask());

        // The connection is closed only after the writer thread has finished the task it is
        // running and any tiles still buffered are written.
        if (null != writerThread) {
            try {
                // Waits for the writer to finish its current task, so the connection is not closed
                // while the writer is using it.
                writerThread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller can still see the interruption.
                Thread.currentThread().interrupt();
                logger.warn(e.getMessage());
            }
        }
        // Tiles still held from an unfinished batch are written on the caller thread, but only
        // once the writer has stopped.
        if ((null == writerThread || !writerThread.isAlive()) && !pendingTiles.isEmpty()) {
            try {
                writePendingTiles(pendingTiles);
            } catch (SQLException e) {
                logger.error(Tool.getExceptionMsg(resourceManager.getMessage(UPDATE_FAILED_KEY), e));
            }
            pendingTiles = new HashMap<Tile, byte[]>();
        }
        // Closed last, after every path that might still write to it.
        SQLiteLoader.closeConnection(connection);
    }

    /**
     * 获取缓存文件的元数据。
     */
    @Override
    public MetaData getMetaData() {
        return metaData;
    }

    /**
     * 获取数据库文件。
     */
    File getFile() {
        return this.databaseFile;
    }

    @Override
    public byte[] get(Tile tile) {
        // Returned when a lookup fails, so callers get an empty array rather than an exception.
        byte[] bytes = new byte[0];

        try {
            // A null or empty cached value counts as a miss and falls through to the database.
            bytes = memCache.get(tile);
            if (null != bytes && bytes.length > 0) {
                return bytes;
            }

            // Reads the committed row on the caller thread and stores it in the memory cache for
            // later calls.
            bytes = loadTile(tile);
            memCache.put(tile, bytes);
        } catch (Exception e) {
            logger.error(Tool.getExceptionMsg(resourceManager.getMessage(GET_TILE_FAILED_KEY), e));
            bytes = new byte[0];
        }

        return bytes;
    }

    @Override
    public void put(Tile tile, byte[] bytes) {

        // Null tiles and null or empty data are ignored without any log entry.
        if (null == tile || null == bytes || bytes.length <= 0) {
            return;
        }
        try {
            // 复制对象，避免外部对象改变，对memCache和taskQueue中的tile值产生影响
            Tile copyTile = new Tile(tile);
            // Cached before queuing, so get returns the tile even before the writer has stored it.
            memCache.put(copyTile, bytes);
            // Blocks when the queue is full; the UpdateTask constructor clones the bytes, so later
            // changes to the caller's array do not reach the database.
            enqueue(new InsertTask(copyTile, bytes));
        } catch (Exception e) {
            logger.error("Failed to push tile into queue", e);
        }
    }

    @Override
    public boolean exists(Tile tile) {
        return false;
    }

    /**
     * Looks at the memory cache and then at committed rows on the caller thread; a tile that is
     * queued or still in pendingTiles but not cached is reported as absent.
     */
    public boolean isExists(Tile tile) {
        byte[] bytes = null;
        try {
            Tile copyTile = new Tile(tile);
            if (null != memCache) {
                bytes = memCache.get(copyTile);
            }
            if (null != bytes && bytes.length > 0) {
                return true;
            } else {
                return MBTilesUtil.tileExists(connection, tile.resolution,
                        tile.x, tile.y);
            }
        } catch (Exception e) {
            logger.error(Tool.getExceptionMsg(resourceManager.getMessage(CLEAR_FAILED_KEY), e));
            return false;
        }
    }

    @Override
    public List<TileVersion> getVersions() {
        return null;
    }

    @Override
    public TileVersion createTileVersion(String s, String s1, VersionUpdate versionUpdate) {
        return null;
    }

    @Override
    public String getName() {
        if (null != metaData) {
            // The name depends on the tile id from the metadata; an instance without metadata has
            // no name.
            return "mbtiles_tileset_" + metaData.getTileId();
        }
        return null;
    }

    /**
     * 获取数据库地址
     *
     * @return
     */
    @Override
    public String getDatabaseFilePath() {
        // Returns null before a file has been assigned by a constructor or open.
        return databaseFile == null ? null : databaseFile.getAbsolutePath();
    }

    @Override
    public boolean append(double[] resolutions, double[] scales, Rectangle2D bounds, String tileCacheRelPath) {
        return false;
    }

    private byte[] loadTile(Tile tile) throws SQLException {
        // Reads straight from the connection, bypassing the memory cache and any tiles not yet
        // flushed.
        return MBTilesUtil.getTile(connection, tile.resolution, tile.x, tile.y);
    }

    /**
     * Returns false without queuing when initialize never created the queue.
     */
    private boolean enqueue(UpdateTask task) throws InterruptedException {
        if (null == taskQueue) {
            return false;
        }
        // put blocks while the queue holds MAX_QUEUE_SIZE tasks.
        taskQueue.put(task);
        return true;
    }

    private UpdateTask takeTask() throws InterruptedException {
        if (null == taskQueue) {
            return null;
        }
        // Blocks until a task arrives; EndTask is what wakes it during close.
        return taskQueue.take();
    }

    /**
     * Each subclass fills only the field set by its constructor and leaves the rest null; execute
     * always runs on the writer thread.
     */
    private abstract static class UpdateTask {
        protected Tile tile;
        protected byte[] data;
        protected List<Tile> tiles;
        protected Rectangle2D bounds;

        public UpdateTask() {
        }

        public UpdateTask(Tile tile, byte[] data) {
            this.tile = tile;
            // Copies the data so changes the caller makes to its array do not alter the bytes
            // waiting in the queue.
            this.data = data.clone();
        }

        public UpdateTask(List<Tile> tiles) {
            this.tiles = tiles;
        }

        public UpdateTask(Rectangle2D bounds) {
            this.bounds = bounds;
        }

        abstract void execute() throws SQLException;
    }

    private class ClearByBoundsTask extends UpdateTask {
        public ClearByBoundsTask(Rectangle2D bounds) {
            super(bounds);
        }

        @Override
        void execute() {
            // Delegates to clearBounds, which catches its own exceptions, so this task never
            // throws.
            clearBounds(bounds);
        }
    }

    private class DeleteTaskTask extends UpdateTask {
        public DeleteTaskTask(List<Tile> tiles) {
            super(tiles);
        }

        @Override
        void execute() throws SQLException {
            // Runs the tile deletes with the bounds and tile fields unused.
            deleteTiles(tiles);
        }
    }

    private class InsertTask extends UpdateTask {
        public InsertTask(Tile tile, byte[] data) {
            super(tile, data);
        }

        @Override
        void execute() throws SQLException {
            // Adds to the batch owned by the writer thread; close reads it only after joining that
            // thread.
            pendingTiles.put(tile, this.data);
            // Tiles are written in batches of 100, or sooner when the next waiting task is not a
            // put, so a lone put is still written on the next pass and not held back.
            if (pendingTiles.size() >= 100 || !(taskQueue.peek() instanceof InsertTask)) {
                // 每100个图片存储一次或者当下一个等待任务不是写入任务时存储

                writePendingTiles(pendingTiles);
                // A fresh map is created for each batch rather than clearing the one just written.
                pendingTiles = new HashMap<Tile, byte[]>();
            }
        }
    }

    /**
     * Has no work of its own; close offers it only to wake a writer blocked in take.
     */
    private class EndTask extends UpdateTask {
        @Override
        void execute() {
        }
    }

    /**
     * Written by InsertTask on the writer thread and by close after the writer has ended.
     */
    Map<Tile, byte[]> pendingTiles = new HashMap<Tile, byte[]>();


    /**
     * Reuses one statement for every tile, binding resolution in the same text form used when
     * tiles are written; null entries are skipped. A single commit follows, then a vacuum.
     */
    private void deleteTiles(List<Tile> tiles) throws SQLException {
        PreparedStatement sm = null;
        try {
            sm = connection.prepareStatement(DELETE_TILE_SQL);
            for (Tile tile : tiles) {
                if (null != tile) {
                    sm.setString(1,
                            MBTilesUtil.getResolutionString(tile.resolution));
                    sm.setLong(2, tile.x);
                    sm.setLong(3, tile.y);
                    sm.execute();
                }
            }
            connection.commit();
            vacuum();
        } catch (SQLException e) {
            logger.error(Tool.getExceptionMsg(resourceManager.getMessage(UPDATE_FAILED_KEY), e));
        } finally {
            if (null != sm) {
                sm.close();
            }
        }

    }

    @Override
    public void deleteAll() {
        // The memory cache is emptied at once; the rows are removed when the anonymous task
        // reaches the writer thread.
        if (null != memCache) {
            memCache.clear();
        }
        try {
            enqueue(new UpdateTask() {
                @Override
                void execute() {
                    deleteAllTiles();
                }
            });
        } catch (InterruptedException e) {
            //do nothing
        }
    }

    private void deleteAllTiles() {
        PreparedStatement sm = null;
        try {
            // Removes every tile row but keeps the metadata table.
            sm = connection.prepareStatement(DELETE_ALL_TILES_SQL);
            sm.execute();
            connection.commit();
            vacuum();
        } catch (SQLException e) {
            logger.error(Tool.getExceptionMsg(resourceManager.getMessage(UPDATE_FAILED_KEY), e));
        } finally {
            if (null != sm) {
                try {
                    sm.close();
                } catch (SQLException e) {
                    logger.error(resourceManager.getMessage("MbtilesTileset.closePreparedStatement.SQLException", e.getMessage()));
                }
            }
        }
    }

    private void vacuum() throws SQLException {
        PreparedStatement ps = null;
        try {
            // SQLite cannot VACUUM inside a transaction, so auto-commit is turned on for the
            // statement and off again afterwards, where the other methods' explicit commits expect
            // it.
            connection.setAutoCommit(true);
            ps = connection.prepareStatement("VACUUM");
            ps.execute();
            connection.setAutoCommit(false);
        } catch (SQLException e) {
            logger.error(Tool.getExceptionMsg(resourceManager.getMessage(UPDATE_FAILED_KEY), e));
        } finally {
            if (null != ps) {
                ps.close();
            }
        }
    }

    /**
     * One prepared statement is reused for the whole batch. A tile whose resolution is not yet
     * listed adds it to resolutionList and rewrites the metadata. For example, with 0.5 and 0.25
     * listed, a tile at 0.125 appends 0.125 and rewrites scales and resolutions. A single commit
     * then covers both tiles and metadata.
     */
    private void writePendingTiles(Map<Tile, byte[]> pendingTiles) throws SQLException {
        PreparedStatement insertTileStatement = null;
        try {
            insertTileStatement = MBTilesUtil
                    .getPutTilePreparedStatement(connection);
            Iterator<Tile> pendingTileIdIterator = pendingTiles.keySet()
                    .iterator();
            while (pendingTileIdIterator.hasNext()) {
                Tile pendingTile = pendingTileIdIterator.next();
                byte[] pendingTileData = pendingTiles.get(pendingTile);

                MBTilesUtil.putTile(connection, insertTileStatement,
                        pendingTile.resolution, -1L, pendingTile.x, pendingTile.y,
                        pendingTileData);

                // Normalized the same way as the entries in resolutionList so the exact comparison
                // in containsResolution can match.
                double resolutionTemp = Double.valueOf(MBTilesUtil.getResolutionString(pendingTile.resolution));
                if (!containsResolution(resolutionList, resolutionTemp)) {
                    resolutionList.add(resolutionTemp);
                    updateResolutions(resolutionList);
                }
            }
            connection.commit();
        } catch (SQLException e) {
            logger.error(Tool.getExceptionMsg(resourceManager.getMessage(UPDATE_FAILED_KEY), e));
        } finally {
            if (null != insertTileStatement) {
                insertTileStatement.close();
            }
        }
    }

    /**
     * BigDecimal built from a double keeps its exact binary value, so this is an exact equality
     * test; it relies on both sides having been normalized first.
     */
    private boolean containsResolution(List<Double> resolutionList, double resolution) {
        boolean isContains = false;
        BigDecimal bigDecimal = new BigDecimal(resolution);
        for (double currResolution : resolutionList) {
            BigDecimal tmpDecimal = new BigDecimal(currResolution);
            if (tmpDecimal.compareTo(bigDecimal) == 0) {
                isContains = true;
                break;
            }
        }
        return isContains;
    }

    private void updateResolutions(List<Double> resolutionList) throws SQLException {
        // 更新resolutions
        metaData.resolutions = toArray(resolutionList);
        TileTool.lower(metaData.resolutions);

        // 更新scaleDenominators
        metaData.scaleDenominators = toScales(metaData.resolutions);

        PreparedStatement preparedStatement = null;
        try {
            // These rows are not committed here; the commit in writePendingTiles that follows
            // covers them.
            preparedStatement = connection.prepareStatement(INSERT_METADATA_SQL);
            MBTilesUtil.insertOrUpdateMetadataItem(preparedStatement, "scales",
                    joinArray(metaData.scaleDenominators));
            MBTilesUtil.insertOrUpdateMetadataItem(preparedStatement, "resolutions",
                    joinArray(metaData.resolutions));
        } catch (SQLException e) {
            logger.error(Tool.getExceptionMsg(resourceManager.getMessage(UPDATE_FAILED_KEY), e));
        } finally {
            if (null != preparedStatement) {
                preparedStatement.close();
            }
        }
    }

    /**
     * Stores the reciprocal of each scale; a scale of 0.0005 gives a denominator of 2000. Without
     * a coordinate system the scale stays 0, and 1/0 in double arithmetic gives positive infinity.
     */
    private double[] toScales(double[] resolutions) {
        double[] scales = new double[resolutions.length];
        for (int i = 0; i < resolutions.length; i++) {
            double scale = 0.0;
            if (null != metaData.prjCoordSys) {
                scale = TileTool.resolutionToScale(resolutions[i], dpi, metaData.prjCoordSys.coordUnit);
            }
            scales[i] = 1 / scale;
        }
        return scales;
    }

    private String joinList(List<Double> resolutionList) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < resolutionList.size(); i++) {
            stringBuilder.append(Double.toString(resolutionList.get(i)));
            if (i != resolutionList.size() - 1) {
                stringBuilder.append(",");
            }
        }
        return stringBuilder.toString();
    }


    private double[] toArray(List<Double> resolutionList) {
        double[] resolutions = new double[resolutionList.size()];
        for (int i = 0; i < resolutionList.size(); i++) {
            resolutions[i] = resolutionList.get(i);
        }
        return resolutions;
    }

    /**
     * Joins with commas and no trailing comma; an empty array gives an empty string.
     */
    private String joinArray(double[] resolutions) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < resolutions.length; i++) {
            buffer.append(Double.toString(resolutions[i]));
            if (i != resolutions.length - 1) {
                buffer.append(",");
            }
        }
        return buffer.toString();
    }

    private String formatBounds(double left, double bottom, double right, double top) {
        return String.format("%.3f,%.3f,%.3f,%.3f", left, bottom, right, top);
    }

    /**
     * Reads values in the left,bottom,right,top order written by formatBounds; null, empty text,
     * or any count of parts other than four gives null.
     */
    private Rectangle2D parseBounds(String boundsText) {
        Rectangle2D bounds = null;
        if (boundsText == null || "".equals(boundsText)) {
            return bounds;
        } else {
            String[] boundsArray = boundsText.split(",");
            if (boundsArray.length == 4) {
                double left = Double.parseDouble(boundsArray[0]);
                double bottom = Double.parseDouble(boundsArray[1]);
                double right = Double.parseDouble(boundsArray[2]);
                double top = Double.parseDouble(boundsArray[3]);
                bounds = new Rectangle2D(left, bottom, right, top);
            }
            return bounds;
        }
    }

    private MetaData readMetaData() {
        String mapName = getMetadata("name");
        String tileVersion = getMetadata("version");
        String scalesStr = getMetadata("scales");
        // An empty scales or resolutions row yields a null array rather than an empty one.
        double[] scales = ("").equals(scalesStr) ? null : parseDoubles(scalesStr.split(","));
        String resolutionsStr = getMetadata("resolutions");
        double[] resolutions = ("").equals(resolutionsStr) ? null : parseDoubles(resolutionsStr.split(","));
        String[] axisOriginArray = getMetadata("axis_origin").split(",");
        // Reads x and y from the first two parts; parts that fail to parse become
        // Double.MIN_NORMAL.
        double[] axisOrigin = new double[]{parseDoubleOrDefault(axisOriginArray[0]), parseDoubleOrDefault(axisOriginArray[1])};
        Point2D originPoint = new Point2D(axisOrigin[0], axisOrigin[1]);

        Rectangle2D bounds = parseBounds(getMetadata("bounds"));

        PrjCoordSys prjCoordSys = null;
        // 优先用wkid
        String wkidStr = getMetadata("crs_wkid");
        int wkid = -1000;
        // An empty row keeps -1000, which skips the code lookup.
        if (!wkidStr.isEmpty()) {
            wkid = Integer.parseInt(wkidStr);
        }
        if (wkid > 0) {
            prjCoordSys = PrjCoordSysConversionTool.getPrjCoordSys(wkid);
        }
        if (null == prjCoordSys) {
            prjCoordSys = PrjCoordSysConversionTool.parseWKT(getMetadata("crs_wkt"));
        }
        if (null == prjCoordSys) {
            // 默认设置一个平面坐标系
            prjCoordSys = new PrjCoordSys();
            prjCoordSys.name = "Plane coordinate system---m";
            prjCoordSys.coordUnit = Unit.METER;
            prjCoordSys.type = PrjCoordSysType.PCS_NON_EARTH;
        }
        // Both sizes must parse as integers, or parseInt throws and metadata reading stops.
        int tileWidth = Integer.parseInt(getMetadata("tile_width"));
        int tileHeight = Integer.parseInt(getMetadata("tile_height"));

        OutputFormat tileFormat = null;
        String tileFormatName = getMetadata("format");
        if (tileFormatName != null && !"".equalsIgnoreCase(tileFormatName)) {
            // Uppercased to match the enum constant, undoing the lowercase form writeMetadata
            // stores.
            tileFormat = OutputFormat.valueOf(tileFormatName.toUpperCase());
        }
        boolean transparent = false;
        String transparentStr = getMetadata("transparent");
        if (transparentStr != null && !"".equals(transparentStr)) {
            transparent = Boolean.parseBoolean(transparentStr);
        }

        String mapStatusHashCode = getMetadata("mapStatusHashCode");

        // Resets the list to the stored resolutions so later flushes compare against this file's
        // levels.
        resolutionList.clear();
        if (null != resolutions) {
            for (double res : resolutions) {
                resolutionList.add(res);
            }
        }

        String mapParameterJson = getMetadata("map_parameter");
        MapParameter mapParameter = null;
        try {
            // A JSON parse failure is printed and leaves mapParameter null.
            mapParameter = (MapParameter) JSON_CONVERTER.toObject(mapParameterJson, MapParameter.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MetaData metaData = new MetaData(mapName, tileWidth, tileHeight,
                tileFormat, transparent, resolutions, scales, originPoint,
                prjCoordSys, mapStatusHashCode, bounds, mapParameter);
        // The version is set after construction because the constructor call here does not pass
        // it.
        metaData.tileRuleVersion = tileVersion;
        return metaData;
    }

    private double[] parseDoubles(String[] pixelExactBoundsStr) {
        double[] pixelExactBounds = new double[pixelExactBoundsStr.length];
        for (int i = 0; i < pixelExactBoundsStr.length; i++) {
            pixelExactBounds[i] = parseDoubleOrDefault(pixelExactBoundsStr[i]);
        }
        return pixelExactBounds;
    }

    /**
     * Unparsable text returns Double.MIN_NORMAL, the smallest positive normal double; the initial
     * -1 is overwritten on both paths.
     */
    private double parseDoubleOrDefault(String str) {
        double value = -1;
        try {
            value = Double.parseDouble(str);
        } catch (NumberFormatException e) {
            value = Double.MIN_NORMAL;
        }
        return value;
    }

    private String getMetadata(String key) {
        // Every metadata read goes directly through the connection opened in initialize.
        return MBTilesUtil.getMetadata(connection, key);
    }

    private static void ensureDirectory(File dir) {
        try {
            // An existing directory needs no work.
            if (dir.isDirectory()) {
                return;
            }
            if (dir.mkdirs()) {
                return;
            }

            try {
                // After a failed first attempt, waits 100 ms and tries once more; the outcome of
                // the retry is not reported.
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
            if (!dir.mkdirs()) {
                return;
            }
        } catch (Exception e) {
            // Only exceptions thrown along the way are logged; a mkdirs call that simply returns
            // false is not.
            logger.error(resourceManager.getMessage("MBTilesCache.mkDirs.failed", dir.getAbsolutePath()));
        }
    }

}
