/*
 * Stores map tiles in one SQLite MBTiles file per MetaData key, with a memory tile cache in front
 * and one background writer thread behind. getInstance hands out one cache per MetaData; the
 * constructor picks the directory, opens or initializes the database and starts the writer. get
 * and isExists check memory first and then the tiles table, on the caller's thread. put and
 * clear(List) each enqueue an UpdateTask and release one semaphore permit. The writer batches
 * inserts, writes them before any delete and widens the bounds metadata row; clear() stops the
 * writer, closes the connection, deletes the file and drops the instance.
 */
package com.torrerio.services.components.tilecache;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.Semaphore;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * Mbtiles缓存
 */
public final class MBTilesCache implements TileCache {

    /**
     * Holds one cache per MetaData, matched by its equals and hashCode. It is read and changed
     * only under the class lock, in the static synchronized methods and the synchronized
     * (MBTilesCache.class) blocks of clear().
     */
    private static Map<MetaData, TileCache> instances = new HashMap<>();

    /**
     * Schema for a new file: tiles holds one blob per zoom_level, tile_column and tile_row, and
     * metadata holds name/value text pairs. IF NOT EXISTS lets these statements run on a file that
     * already has them.
     */
    private static final String createTilesTableSql = "CREATE TABLE IF NOT EXISTS tiles (zoom_level integer, tile_column integer, tile_row integer, tile_data blob);"; //$NON-NLS-1$
    private static final String createTilesIndexSql = "CREATE INDEX IF NOT EXISTS tiles_idx on tiles (zoom_level, tile_column, tile_row)"; //$NON-NLS-1$
    private static final String createMetadataTableSql = "CREATE TABLE IF NOT EXISTS metadata (name text, value text);"; //$NON-NLS-1$
    /**
     * The unique index on name lets the INSERT or REPLACE below overwrite a metadata row such as
     * bounds instead of adding a second row with the same name.
     */
    private static final String createMetadataIndexSql = "CREATE UNIQUE INDEX IF NOT EXISTS metadata_idx  ON metadata (name);"; //$NON-NLS-1$
    private static final String insertMetadataSql = "INSERT or REPLACE INTO metadata (name,value) VALUES (?,?);"; //$NON-NLS-1$
    private static final String selectBoundsSql = "SELECT * FROM metadata WHERE name='bounds';"; //$NON-NLS-1$

    /**
     * Column order is column, row, zoom, so insertTiles binds x, y and z to parameters 1, 2 and 3
     * in that order.
     */
    private static final String insertTileSql = "INSERT or REPLACE INTO tiles (tile_column, tile_row, zoom_level, tile_data) VALUES (?,?,?,?);"; //$NON-NLS-1$
    private static final String selectTileDataSql = "SELECT tile_data FROM tiles WHERE tile_column=? AND tile_row=? AND zoom_level=?;"; //$NON-NLS-1$
    private static final String countTileSql = "SELECT count(*) FROM tiles WHERE tile_column=? AND tile_row=? AND zoom_level=?;"; //$NON-NLS-1$
    /**
     * Unlike the queries above, this statement takes zoom first, so deleteTiles binds z, x and y
     * in that order.
     */
    private static final String deleteTileSql = "DELETE FROM tiles where zoom_level=? and tile_column=? and tile_row=?"; //$NON-NLS-1$
    private static final String deleteAllTilesSql = "DELETE FROM tiles;"; //$NON-NLS-1$
    private static final String selectLevelsSql = "SELECT DISTINCT(zoom_level) FROM tiles;"; //$NON-NLS-1$

    private static final String getTileFailedMessage = "Failed to get tile from MBTiles: "; //$NON-NLS-1$
    private static final String updateFailedMessage = "Update MBTiles failed: "; //$NON-NLS-1$
    private static final String clearFailedMessage = "Clear MBTiles failed: "; //$NON-NLS-1$

    // static
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
    private static final LocLogger logger = loggerFactory.getLocLogger(MBTilesCache.class);

    // instance
    private MetaData metaData;
    private File cacheDirectory;
    private File databaseFile;
    /**
     * Opened with auto-commit off, so each write stays pending until an explicit commit. Reader
     * methods on caller threads and the writer thread share this one connection.
     */
    private Connection connection;
    /**
     * startWriter first sets this to a size-1 cache that is switched off; useMemCache replaces it.
     */
    private TileMemCache memCache;
    /**
     * Loop flag of the writer thread. It is volatile so the loop sees clear() setting it false
     * from another thread.
     */
    private volatile Boolean running = Boolean.valueOf(true);
    /**
     * FIFO of pending writes. Tasks are added and removed through the synchronized offerTask and
     * pollUpdateTask.
     */
    private Queue<UpdateTask> updateQueue;
    /**
     * Starts with no permits and gets one per enqueue, so the writer's acquire blocks while there
     * is nothing to do.
     */
    private Semaphore updateSignal = new Semaphore(0);
    /**
     * In-memory copy of the largest bounds written so far; it stays null until updateBounds first
     * computes one.
     */
    private Rectangle2D bounds;

    private enum UpdateType {
        INSERT, UPDATE, DELETE, DELETE_ALL
    }

    /**
     * One queued write: a single tile with its bytes for INSERT, a tile list for DELETE, or only a
     * type.
     */
    private static class UpdateTask {
        protected Tile tile;
        protected byte[] data;
        protected UpdateType type;
        protected List<Tile> tiles;

        public UpdateTask(Tile tile, byte[] data, UpdateType type) {
            this.tile = tile;
            // Copies the bytes, so a caller that reuses its array after put cannot change what the
            // writer later stores. data must not be null here.
            this.data = data.clone();
            this.type = type;
        }

        public UpdateTask(List<Tile> tiles, UpdateType type) {
            this.tiles = tiles;
            this.type = type;
        }

        public UpdateTask(UpdateType type) {
            this.type = type;
        }
    }

    /**
     * Creating a new cache here opens its database and starts its writer thread. Each distinct
     * MetaData therefore holds one connection and one thread until clear() removes it.
     */
    public synchronized static TileCache getInstance(MetaData meta, File cacheDirectory) {
        TileCache cache = instances.get(meta);
        if (cache == null) {
            cache = new MBTilesCache(meta, cacheDirectory);
            instances.put(meta, cache);
        }
        return cache;
    }

    public synchronized static TileCache getInstanceByMetaData(MetaData meta) {
        return instances.get(meta);
    }

    /**
     * Returns null, not an empty list, when no cache has this map name. Several caches can share a
     * map name when their other MetaData fields differ.
     */
    public synchronized static List<TileCache> getInstancesByMapName(String mapName) {
        if (null == instances) {
            return null;
        }
        // 因为存储类型不止一种，所以需要每次都从instances中获取一次
        List<TileCache> list = null;
        for (Map.Entry<MetaData, TileCache> instance : instances.entrySet()) {
            MetaData metaData = instance.getKey();
            if (metaData.mapName.equals(mapName)) {
                TileCache cache = instances.get(metaData);
                if (null != cache) {
                    if (null == list) {
                        list = new ArrayList<TileCache>();
                    }
                    list.add(cache);
                }
            }
        }

        return list;
    }

    /**
     * With a null directory, files go under output/sqlite in the working directory. The directory
     * is created if missing before startWriter opens the database in it.
     */
    private MBTilesCache(MetaData meta, File cacheDirectory) {
        this.metaData = meta;
        this.cacheDirectory = cacheDirectory;
        if (cacheDirectory == null) {
            File tp = new File(System.getProperty("user.dir")); //$NON-NLS-1$
            this.cacheDirectory = new File(tp, "/output/sqlite"); //$NON-NLS-1$
        }
        if (!this.cacheDirectory.exists()) {
            createDirectory(this.cacheDirectory);
        }
        startWriter();
    }

    /**
     * 关闭内存缓存
     */
    @Override
    public void closeMemCache() {
        // Only switches the current memory cache off; its contents stay until it is replaced or
        // cleared.
        if (null == this.memCache) {
            return;
        }
        this.memCache.onOff = false;
    }

    /**
     * 使用内存缓存，采用LRU算法，size为瓦片数
     * 
     * @param size
     */
    @Override
    public void useMemCache(int size) {
        // A cache that is already switched on is kept as it is, so a second call with another size
        // has no effect until closeMemCache. Otherwise a new cache is built from 10 * size; for
        // example, size 50 passes 500.
        if (null != this.memCache && this.memCache.onOff) {
            return;
        }
        this.memCache = new TileMemCache(10 * size);
    }

    /**
     * Opens the database, installs the switched-off memory cache and the queue, then starts one
     * thread named MBTilesWriter that performs every queued write. An exception before
     * thread.start is only logged, and then no writer runs.
     */
    private void startWriter() {
        try {
            openDatabase();
            this.memCache = new TileMemCache(1);
            this.memCache.onOff = false;
            this.updateQueue = new LinkedList<>();
            Runnable worker = new Runnable() {
                @Override
                public void run() {
                    // 待进数据库的瓦片
                    Map<Tile, byte[]> tiles = new HashMap<>();
                    // Each pass consumes one permit and handles at most one task. Any exception is
                    // logged, and the loop goes on until running turns false.
                    while (running) {
                        try {
                            // Blocks until put, clear(List) or clear() releases a permit.
                            updateSignal.acquire();
                            // 当消息队列无数据时会阻塞
                            if (updateQueue.isEmpty()) {
                                // An empty queue here means the task was already drained, for
                                // example after clear() empties the queue and releases its wake-up
                                // permit.
                                continue;
                            }
                            UpdateTask task = pollUpdateTask();
                            if (task == null) {
                                continue;
                            }
                            switch (task.type) {
                                case INSERT: {
                                    // Example: three puts arrive together. The first two tasks
                                    // find the queue non-empty and wait in the map. The third
                                    // finds it empty, and all three are written in one insertTiles
                                    // call with one commit.
                                    tiles.put(task.tile, task.data);
                                    // Inserts are batched: the write is held until 100 tiles
                                    // gather, the queue runs dry or a delete arrives, and a later
                                    // INSERT of the same tile replaces the earlier bytes.
                                    if (tiles.size() < 100 && !updateQueue.isEmpty()) {
                                        continue;
                                    }
                                    // 批量插入瓦片
                                    insertTiles(tiles);
                                    // Starts a new batch. The written map is dropped even if
                                    // insertTiles hit an error, which insertTiles logs itself.
                                    tiles = new HashMap<>();
                                    break;
                                }
                                case DELETE: {
                                    // Pending inserts are written first, so a delete queued after
                                    // a put is not later undone by that put's bytes.
                                    if (!tiles.isEmpty()) {
                                        insertTiles(tiles);
                                        tiles = new HashMap<>();
                                    }
                                    deleteTiles(task.tiles);
                                    break;
                                }
                                case DELETE_ALL: {
                                    // After every tile is removed, every task still in the queue
                                    // is discarded; all of them were offered after this task.
                                    executeDeleteAll();
                                    updateQueue.clear();
                                    break;
                                }
                                default:
                                    break;
                            }

                        } catch (SQLException e) {
                            // SQL errors, interruptions and any other exception are only logged,
                            // and the loop continues with the next permit.
                            logger.error(Tool.getExceptionMsg(updateFailedMessage, e));
                        } catch (InterruptedException e) {
                            logger.error(Tool.getExceptionMsg(updateFailedMessage, e));
                        } catch (Exception e) {
                            logger.error(Tool.getExceptionMsg(updateFailedMessage, e));
                        }
                    }
                }
            };
            Thread thread = new Thread(worker, "MBTilesWriter"); //$NON-NLS-1$
            thread.start();
        } catch (Exception e) {
            logger.error(Tool.getExceptionMsg("Failed to initialize MBTiles: ", e)); //$NON-NLS-1$
        }
    }

    /**
     * 打开连接，并判断表是否存在，若不存在，则进行初始化。
     */
    private void openDatabase() {
        try {
            SQLiteLoader.loadSQLite();
            // 初始化数据库名称和文件路径
            String wh = "_" + this.metaData.tileWidth + "X" + this.metaData.tileHeight; //$NON-NLS-1$ //$NON-NLS-2$
            String format = "_" + this.metaData.tileFormat.name(); //$NON-NLS-1$
            String border = this.metaData.isTransparent ? "_T" : ""; //$NON-NLS-1$ //$NON-NLS-2$
            // Example: map world, 256 by 256 tiles, format PNG and transparent gives
            // world_256X256_PNG_T.mbtiles. A non-transparent cache drops the _T, so the two use
            // separate files.
            String fileName = this.metaData.mapName + wh + format + border + ".mbtiles"; //$NON-NLS-1$
            this.databaseFile = new File(this.cacheDirectory, fileName);

            this.connection = DriverManager.getConnection("jdbc:sqlite:/" + this.databaseFile.getAbsolutePath()); //$NON-NLS-1$
            // Writes stay uncommitted until initDatabase, insertTiles, deleteTiles or
            // executeDeleteAll calls commit.
            this.connection.setAutoCommit(false);
            DatabaseMetaData dbm = this.connection.getMetaData();
            // 检查mbtiles中是否存在tiles表，不存在就创建表、索引、插入数据
            ResultSet tables = dbm.getTables(null, null, "tiles", null); //$NON-NLS-1$
            // Only a file without a tiles table is initialized, so an existing file keeps its
            // tiles and metadata when it is reopened.
            if (!tables.next()) {
                initDatabase(this.connection);
            }
        } catch (SQLException e) {
            logger.error(Tool.getExceptionMsg("initialize MBTiles failed: ", e)); //$NON-NLS-1$
        }
    }

    /**
     * Creates the schema and commits it, then writes the metadata rows through one reused prepared
     * statement and commits them together. Both parameters are rebound before each execute.
     */
    private void initDatabase(Connection conn) throws SQLException {
        Statement stmt = null;
        PreparedStatement prep = null;
        try {
            // 创建表tiles
            stmt = conn.createStatement();
            stmt.executeUpdate(createTilesTableSql);

            // 创建索引
            stmt.executeUpdate(createTilesIndexSql);

            // 创建表metadata
            stmt.executeUpdate(createMetadataTableSql);
            stmt.executeUpdate(createMetadataIndexSql);
            conn.commit();

            // 初始化表
            prep = conn.prepareStatement(insertMetadataSql);
            // 初始化文档录入
            prep.setString(1, "bounds"); //$NON-NLS-1$
            // Bounds start as an empty value. loadBounds reads that as no bounds, so the first
            // inserted tile sets them.
            prep.setString(2, ""); //$NON-NLS-1$
            prep.execute();
            prep.setString(1, "name"); //$NON-NLS-1$
            prep.setString(2, this.metaData.mapName);
            prep.execute();
            prep.setString(1, "type"); //$NON-NLS-1$
            prep.setString(2, "baselayer"); //$NON-NLS-1$
            prep.execute();
            prep.setString(1, "version"); //$NON-NLS-1$
            prep.setString(2, "1.1"); //$NON-NLS-1$
            prep.execute();
            //描述
            SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); //$NON-NLS-1$
            prep.setString(1, "description"); //$NON-NLS-1$
            // The description is the map name plus the creation time in yyyy-MM-dd HH:mm:ss form.
            StringBuilder des = new StringBuilder(this.metaData.mapName);
            des.append(" created on "); //$NON-NLS-1$
            des.append(df2.format(new Date()));
            des.append(" by SuperMap iServer"); //$NON-NLS-1$
            prep.setString(2, des.toString());
            prep.execute();

            //瓦片格式
            prep.setString(1, "format"); //$NON-NLS-1$
            // The format row stores the lower-cased format name, e.g. PNG becomes png.
            prep.setString(2, this.metaData.tileFormat.name().toLowerCase());
            prep.execute();
            //添加标记为iserver生成缓存
            prep.setString(1, "tag"); //$NON-NLS-1$
            prep.setString(2, "supermap"); //$NON-NLS-1$
            prep.execute();
            //sm扩充字段，预留字段“resolutions”，⽤⽤逗号分隔，如
            //“1234.123,1234.43,5678.6543,2344.55”
            prep.setString(1, "resolutions"); //$NON-NLS-1$
            String strResolutions = ""; //$NON-NLS-1$
            StringBuffer sbResolutions = new StringBuffer();
            // Joins the resolutions by appending a comma after each value and cutting the last
            // character, so two values a and b give a,b. A null or empty array stores an empty
            // string.
            if (null != this.metaData.resolutions && this.metaData.resolutions.length > 0) {
                for (int i = 0; i < this.metaData.resolutions.length; i++) {
                    sbResolutions.append(this.metaData.resolutions[i]);
                    sbResolutions.append(","); //$NON-NLS-1$
                }
                String temp = sbResolutions.toString();
                strResolutions = temp.substring(0, temp.length() - 1);

            } else {
                strResolutions = ""; //$NON-NLS-1$

            }
            prep.setString(2, strResolutions);
            prep.execute();

            //sm扩充字段，预留字段“scales”，⽤用逗号分隔
            //“1234.123,1234.43,5678.6543,2344.55”
            prep.setString(1, "scales"); //$NON-NLS-1$
            String strScale = ""; //$NON-NLS-1$
            StringBuffer sbScales = new StringBuffer();
            // Scales are joined from visibleScales in the same way as the resolutions above.
            if (null != this.metaData.visibleScales && this.metaData.visibleScales.length > 0) {
                for (int i = 0; i < this.metaData.visibleScales.length; i++) {
                    sbScales.append(this.metaData.visibleScales[i]);
                    sbScales.append(","); //$NON-NLS-1$
                }
                String temp = sbScales.toString();
                strScale = temp.substring(0, temp.length() - 1);

            } else {
                strScale = ""; //$NON-NLS-1$
            }
            prep.setString(2, strScale);
            prep.execute();
            //sm扩充字段，预留字段“wkid”，如“3857”
            prep.setString(1, "wkid"); //$NON-NLS-1$
            // wkid is stored in its string form.
            prep.setString(2, this.metaData.wkid + ""); //$NON-NLS-1$
            prep.execute();
            //sm扩充字段，预留字段“unit”，如“m”
            prep.setString(1, "unit"); //$NON-NLS-1$
            prep.setString(2, this.metaData.unit);
            prep.execute();
            conn.commit();
        } catch (SQLException e) {
            logger.error(Tool.getExceptionMsg("initialize MBTiles failed: ", e)); //$NON-NLS-1$
        } finally {
            if (null != stmt) {
                stmt.close();
            }
            if (null != prep) {
                prep.close();
            }
        }
    }

    /**
     * 清空当前缓存的所有瓦片并删除缓存文件，并将此瓦片集从静态集合instances中移除。
     */
    @Override
    public synchronized void clear() {
        try {

            // Returns at once if this cache was already removed, so a second call does nothing.
            synchronized (MBTilesCache.class) {
                if (!instances.containsKey(this.metaData)) {
                    return;
                }
            }
            if (null != this.memCache) {
                memCache.clear();
            }
            if (null != this.updateQueue) {
                this.updateQueue.clear();
            }
            // Ends the writer loop; the extra permit wakes a writer blocked in acquire.
            running = false;
            // clear() holds this object's lock, the same lock offerTask and pollUpdateTask use, so
            // the writer cannot poll while the queue is being emptied.
            this.updateSignal.release(1);

            // The connection is closed before the file delete, which is tried twice. A failed
            // delete is only logged, and the instance is still removed below.
            SQLiteLoader.closeConnection(this.connection);
            if (!this.databaseFile.delete()) {
                if (!this.databaseFile.delete()) {
                    logger.warn("Failed to delete MBTiles, please check it up whether be opened by other programs!"); //$NON-NLS-1$
                }
            }
            synchronized (MBTilesCache.class) {
                // Once removed, a later getInstance for the same MetaData builds a new cache, file
                // and writer.
                instances.remove(this.metaData);
            }
        } catch (Exception e) {
            logger.error(Tool.getExceptionMsg(clearFailedMessage, e));
        }
    }

    /**
     * 清空内存缓存，并从数据库中删除指定的瓦片
     */
    @Override
    public void clear(List<Tile> tiles) {
        // Empties the whole memory cache, not only the listed tiles. Reads then go to the database
        // until the writer runs the DELETE.
        try {
            if (null != this.memCache) {
                this.memCache.clear();
            }
            // 是否需要调用队列的长度函数进行判断
            offerTask(new UpdateTask(tiles, UpdateType.DELETE));
            // Releases one permit per task, matching the writer's one poll per acquire.
            this.updateSignal.release(1);
        } catch (Exception e) {
            logger.error(Tool.getExceptionMsg(clearFailedMessage, e));
        }

    }

    /**
     * 取到指定地点的瓦片
     * 
     * @param tile
     *            瓦片
     * @return res 取回来的瓦片字节数组
     */
    @Override
    public byte[] get(Tile tile) {
        try {
            // The lookup key is the storage tile, whose row is flipped when visibleScalesEnabled
            // is set, matching the key put stored.
            Tile tempTile = toStorageTile(tile);
            byte[] res = memCache.get(tempTile);
            // A null or empty memory entry counts as a miss. On a database miss, null is passed to
            // memCache.put and returned. Any exception returns an empty array.
            if (null != res && res.length > 0) {
                return res;
            }
            res = queryTileData(tempTile);
            memCache.put(tempTile, res);
            return res;
        } catch (Exception e) {
            logger.error(Tool.getExceptionMsg(getTileFailedMessage, e));
            return new byte[0];
        }
    }

    /**
     * 存储指定地点的数据
     */
    @Override
    public void put(Tile tile, byte[] data) {
        // A null tile, null data or zero-length data is ignored.
        if (null == tile || null == data || data.length <= 0) {
            return;
        }
        try {
            Tile tempTile = toStorageTile(tile);
            // 存入内存，供其他线程使用
            memCache.put(tempTile, data);
            // 加入消息队列
            UpdateTask task = new UpdateTask(tempTile, data, UpdateType.INSERT);
            // The memory copy is already made. If more than 10000 tasks are waiting, this tile is
            // not queued for the database, and only memory holds it.
            if (null == this.updateQueue || this.updateQueue.size() > 10000) {
                return;
            }
            offerTask(task);
            this.updateSignal.release(1);
        } catch (Exception e) {
            logger.error(Tool.getExceptionMsg("Failed to push tile into queue: ", e)); //$NON-NLS-1$
        }

    }

    /**
     * 判断是否存在某个Tile
     * 
     * @param tile
     *            存入的某个瓦片
     * @return isExist 若在缓存中存在则返回true。否则返回false
     */
    @Override
    public boolean isExists(Tile tile) {
        // Checks memory first; a database count of at least one row also means the tile is
        // present. Errors give false.
        boolean isExists = false;
        try {
            tile = toStorageTile(tile);
            byte[] data = memCache.get(tile);
            if (null != data && data.length > 0) {
                isExists = true;
                return isExists;
            }
            isExists = tileExists(tile);
        } catch (Exception e) {
            logger.error(Tool.getExceptionMsg(getTileFailedMessage, e));
        }
        return isExists;
    }

    @Override
    public List<Integer> getLevels() {
        // Returns null both when the tiles table is empty and when the query fails; otherwise the
        // list has one entry per distinct zoom level.
        List<Integer> levels = null;
        try {
            levels = queryLevels();
        } catch (Exception e) {
            logger.error(Tool.getExceptionMsg("Failed to query levels from MBTiles", e)); //$NON-NLS-1$
        }
        return levels;
    }

    private List<Integer> queryLevels() throws SQLException {
        PreparedStatement prep = null;
        ResultSet rs = null;
        List<Integer> zoomLevels = null;
        try {
            prep = this.connection.prepareStatement(selectLevelsSql);
            rs = prep.executeQuery();
            while (rs.next()) {
                if (null == zoomLevels) {
                    zoomLevels = new ArrayList<Integer>();
                }
                zoomLevels.add(rs.getInt("zoom_level")); //$NON-NLS-1$
            }
        } catch (SQLException e) {
            logger.error(Tool.getExceptionMsg("Failed to query levels from MBTiles", e)); //$NON-NLS-1$
            return null;
        } finally {
            if (null != prep) {
                prep.close();
            }
            if (null != rs) {
                rs.close();
            }
        }
        return zoomLevels;
    }

    /**
     * 查询数据库中的tile_data字段
     * 
     * @param tile
     *            存入的某个瓦片
     * @return data 若在缓存中有则返回TileData字段，否则返回null
     */
    private byte[] queryTileData(Tile tile) throws SQLException {
        // Returns the blob of the first matching row. It returns null when no row matches and an
        // empty array on an SQL error.
        PreparedStatement prep = null;
        ResultSet rs = null;
        byte[] data = null;
        try {
            prep = this.connection.prepareStatement(selectTileDataSql);

            prep.setInt(1, tile.x);
            prep.setInt(2, tile.y);
            prep.setInt(3, tile.z);
            rs = prep.executeQuery();
            if (rs.next()) {
                data = rs.getBytes("tile_data"); //$NON-NLS-1$
            }
        } catch (SQLException e) {
            logger.error(Tool.getExceptionMsg(getTileFailedMessage, e));
            return new byte[0];
        } finally {
            if (null != prep) {
                prep.close();
            }
            if (null != rs) {
                rs.close();
            }
        }
        return data;
    }

    /**
     * Synchronized on this, the same lock as pollUpdateTask and clear(), so queue changes made
     * through these methods do not interleave.
     */
    private synchronized boolean offerTask(UpdateTask task) throws InterruptedException {
        if (null == this.updateQueue) {
            return false;
        }
        return this.updateQueue.offer(task);
    }

    private synchronized UpdateTask pollUpdateTask() {
        if (null == this.updateQueue) {
            return null;
        }
        return this.updateQueue.poll();
    }

    /**
     * 查询数据库中是否存在此条瓦片
     * 
     * @param tile
     *            瓦片
     * @return isExist 存在为true；false不存在
     * @throws SQLException
     */
    private boolean tileExists(Tile tile) throws SQLException {
        PreparedStatement prep = null;
        ResultSet rs = null;
        Boolean isExist = false;
        try {
            prep = this.connection.prepareStatement(countTileSql);
            prep.setInt(1, tile.x);
            prep.setInt(2, tile.y);
            prep.setInt(3, tile.z);
            rs = prep.executeQuery();
            if (rs.next()) {
                // The count is read by its column label count(*), so a result of at least one row
                // means the tile exists.
                isExist = (rs.getInt("count(*)") >= 1); //$NON-NLS-1$
            }
        } catch (SQLException e) {
            logger.error(Tool.getExceptionMsg(getTileFailedMessage, e));
            return false;
        } finally {
            if (null != prep) {
                prep.close();
            }
            if (null != rs) {
                rs.close();
            }
        }
        return isExist;
    }

    private void deleteTiles(List<Tile> tiles) throws SQLException {
        PreparedStatement prep = null;
        try {
            // Null entries are skipped. All deletes are committed together, and then VACUUM runs.
            prep = this.connection.prepareStatement(deleteTileSql);
            for (Tile t : tiles) {
                if (null != t) {
                    prep.setInt(1, t.z);
                    prep.setInt(2, t.x);
                    prep.setInt(3, t.y);
                    prep.execute();
                }
            }
            this.connection.commit();
            vacuum();
        } catch (SQLException e) {
            logger.error(Tool.getExceptionMsg(updateFailedMessage, e));
        } finally {
            if (null != prep) {
                prep.close();
            }
        }
    }

    private void executeDeleteAll() throws SQLException {
        PreparedStatement prep = null;
        try {
            prep = this.connection.prepareStatement(deleteAllTilesSql);
            prep.execute();
            this.connection.commit();
            vacuum();
        } catch (SQLException e) {
            logger.error(Tool.getExceptionMsg(updateFailedMessage, e));
        } finally {
            if (null != prep) {
                prep.close();
            }
        }
    }

    private void vacuum() throws SQLException {
        PreparedStatement prep = null;
        try {
            // SQLite does not run VACUUM inside a transaction, so auto-commit is turned on around
            // it and switched off again afterwards.
            this.connection.setAutoCommit(true);
            prep = this.connection.prepareStatement("VACUUM"); //$NON-NLS-1$
            prep.execute();
            this.connection.setAutoCommit(false);
        } catch (SQLException e) {
            logger.error(Tool.getExceptionMsg(updateFailedMessage, e));
        } finally {
            if (null != prep) {
                prep.close();
            }
        }
    }

    /**
     * 添加瓦片入库
     * 
     * @param tiles
     *            瓦片及其数据
     * @throws SQLException
     */
    private void insertTiles(Map<Tile, byte[]> tiles) throws SQLException {
        PreparedStatement prep = null;
        try {
            prep = this.connection.prepareStatement(insertTileSql);
            // Each tile is inserted and then widens the bounds row on the same connection. Tiles
            // and bounds are therefore committed together by the single commit after the loop.
            for (Map.Entry<Tile, byte[]> tileDatas : tiles.entrySet()) {
                Tile tile = tileDatas.getKey();
                byte[] data = tiles.get(tile);
                prep.setInt(1, tile.x);
                prep.setInt(2, tile.y);
                prep.setInt(3, tile.z);
                prep.setBytes(4, data);
                prep.execute();

                updateBounds(tile.bbox);
            }
            this.connection.commit();
        } catch (SQLException e) {
            logger.error(Tool.getExceptionMsg(updateFailedMessage, e));
        } finally {
            if (null != prep) {
                prep.close();
            }
        }
    }

    private Tile toStorageTile(Tile tile) {
        Tile tempTile;
        if (this.metaData.visibleScalesEnabled) {
            // The row index is mirrored within the 2^z rows of level z. For example, z = 3 and y =
            // 2 give jx = 8 - 2 - 1 = 5, and applying the formula again gives back 2.
            int jx = (1 << tile.z) - tile.y - 1;
            tempTile = new Tile(tile.x, jx, tile.z, tile.s, tile.bbox);
        } else {
            // Otherwise a new Tile with the same fields is used.
            tempTile = new Tile(tile.x, tile.y, tile.z, tile.s, tile.bbox);
        }
        return tempTile;
    }

    private void updateBounds(Rectangle2D bounds) throws SQLException {
        if (bounds == null) {
            return;
        }
        double left = bounds.leftBottom.x;
        double bottom = bounds.leftBottom.y;
        double right = bounds.rightTop.x;
        double top = bounds.rightTop.y;
        // With no bounds known, the first box is the tile box merged with -180,-85,180,85, so it
        // always covers at least that range.
        double v1 = -180;
        double v2 = -85;
        double v3 = 180;
        double v4 = 85;
        double mbLeft;
        double mbBottom;
        double mbRight;
        double mbTop;
        // Uses the cached bounds and falls back to the stored row while nothing is cached.
        Rectangle2D oldBBox = this.bounds;
        if (this.bounds == null) {
            oldBBox = loadBounds();
        }
        if (oldBBox == null) {
            // Taking the min and max of each coordinate pair lets a box with swapped corners still
            // count. Example: a first tile at 10,20,30,40 gives -180,-85,180,85.
            mbLeft = Math.min(v1, Math.min(left, right));
            mbBottom = Math.min(v2, Math.min(bottom, top));
            mbRight = Math.max(v3, Math.max(left, right));
            mbTop = Math.max(v4, Math.max(bottom, top));
        } else {
            // Grows the old box to include the tile. Example: old -180,-85,180,85 and a tile
            // reaching x = 200 give -180,-85,200,85.
            mbLeft = Math.min(oldBBox.leftBottom.x, Math.min(left, right));
            mbBottom = Math.min(oldBBox.leftBottom.y, Math.min(bottom, top));
            mbRight = Math.max(oldBBox.rightTop.x, Math.max(left, right));
            mbTop = Math.max(oldBBox.rightTop.y, Math.max(bottom, top));

        }
        // The row is rewritten only when the box grew, or when nothing was cached yet; that is
        // always the case on the first call.
        if (needsBoundsUpdate(mbLeft, mbBottom, mbRight, mbTop)) {
            this.bounds = new Rectangle2D(new Point2D(mbLeft, mbBottom), new Point2D(mbRight, mbTop));
            PreparedStatement prep = null;
            try {
                prep = this.connection.prepareStatement(insertMetadataSql);
                prep.setString(1, "bounds"); //$NON-NLS-1$
                // Stored with three decimals, e.g. -180.000,-85.000,200.000,85.000, while the
                // in-memory copy keeps full precision.
                String bound = String.format("%.3f,%.3f,%.3f,%.3f", Double.valueOf(mbLeft), //$NON-NLS-1$
                        Double.valueOf(mbBottom), Double.valueOf(mbRight), Double.valueOf(mbTop));
                prep.setString(2, bound);
                prep.execute();
            } catch (SQLException e) {
                logger.error(Tool.getExceptionMsg(updateFailedMessage, e));
            } finally {
                if (null != prep) {
                    prep.close();
                }
            }
        }
    }

    /**
     * True when nothing is cached or when any edge lies outside the cached box. An equal or
     * smaller box needs no write.
     */
    private boolean needsBoundsUpdate(double mbLeft, double mbBottom, double mbRight, double mbTop) {
        boolean needsUpdate = false;
        if (null == this.bounds) {
            return true;
        }
        if (mbLeft < this.bounds.leftBottom.x || mbBottom < this.bounds.leftBottom.y) {
            needsUpdate = true;
        } else if (mbRight > this.bounds.rightTop.x || mbTop > this.bounds.rightTop.y) {
            needsUpdate = true;
        }
        return needsUpdate;
    }

    /**
     * Parses the bounds value as four comma-separated floats. A missing row, an empty value such
     * as the one initDatabase writes, or any other count of parts gives null.
     */
    private Rectangle2D loadBounds() throws SQLException {
        Statement stmt = null;
        ResultSet rs = null;
        String boundsStr = null;
        try {
            stmt = this.connection.createStatement();
            rs = stmt.executeQuery(selectBoundsSql);
            if (rs.next()) {
                boundsStr = rs.getString("value"); //$NON-NLS-1$
            }
            if (null == boundsStr) {
                return null;
            }
        } catch (SQLException e) {
            logger.error(Tool.getExceptionMsg(updateFailedMessage, e));
        } finally {
            if (null != stmt) {
                stmt.close();
            }
            if (null != rs) {
                rs.close();
            }
        }

        Point2D leftBottom = null;
        Point2D rightTop = null;
        String[] bndArray = boundsStr.split(","); //$NON-NLS-1$
        if (bndArray.length == 4) {
            float min_x = Float.parseFloat(bndArray[0]);
            float min_y = Float.parseFloat(bndArray[1]);
            float max_x = Float.parseFloat(bndArray[2]);
            float max_y = Float.parseFloat(bndArray[3]);
            leftBottom = new Point2D(min_x, min_y);
            rightTop = new Point2D(max_x, max_y);
            return new Rectangle2D(leftBottom, rightTop);
        }
        return null;

    }

    /**
     * Returns if the path is already a directory. Otherwise it tries mkdirs and, after a failure,
     * waits 100 ms and tries once more. A second failure returns without a log entry; only an
     * exception is logged.
     */
    private static void createDirectory(File directory) {

        try {
            if (directory.isDirectory()) {
                return;
            }
            if (directory.mkdirs()) {
                return;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // just do nothing, just try again after 100ms.
            }
            if (!directory.mkdirs()) {
                return;
            }
        } catch (Exception e) {
            logger.error("Failed to create directory \"" + directory.getAbsolutePath() + "\""); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }
}
