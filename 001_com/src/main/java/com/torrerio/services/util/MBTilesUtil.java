/*
 * Reads and writes map tiles and metadata in an MBTiles SQLite database through JDBC. createTables
 * sets up the tiles and metadata tables, getPutTilePreparedStatement and putTile insert tiles, and
 * getTile, tileExists and getResolutions read them back. Tiles are looked up either by zoom level
 * or by a resolution that getResolutionString rounds to 11 significant digits, so writes and reads
 * agree on the stored value. A lazily filled static table maps Web Mercator levels 0 to 22 to
 * resolutions and backs getLevel, getResolution and isMBTilesSpec. SQL errors are logged rather
 * than thrown, and callers get empty, false, zero or null results instead.
 */
package com.torrerio.services.util;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public final class MBTilesUtil {

    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.commons");

    /**
     * Filled on first use by getLevel or getResolution; nothing in this class changes it
     * afterwards.
     */
    private static Map<Integer, Double> levelResolutions = new HashMap<Integer, Double>(); // 缓存一份瓦片分辨率
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
    private static final LocLogger logger = loggerFactory.getLocLogger(MBTilesUtil.class);

    private MBTilesUtil() {}

    /**
     * The resolution column receives the rounded text from getResolutionString, which putTile,
     * getTile and tileExists all bind the same way.
     */
    private static final String CREATE_TILES_TABLE = "CREATE TABLE IF NOT EXISTS tiles (zoom_level integer,resolution double, tile_column integer, tile_row integer, tile_data blob);";
    private static final String CREATE_METADATA_TABLE = "CREATE TABLE IF NOT EXISTS metadata (name text, value text);";
    private static final String CREATE_METADATA_INDEX = "CREATE UNIQUE INDEX IF NOT EXISTS metadata_idx  ON metadata (name);";
    private static final String SELECT_METADATA = "SELECT value FROM metadata WHERE name = ?";
    private static final String SELECT_TILE_BY_RESOLUTION = "SELECT tile_data FROM tiles WHERE resolution=? AND tile_column=? AND tile_row=?;";
    private static final String SELECT_TILE_BY_ZOOM = "SELECT tile_data FROM tiles WHERE zoom_level=? AND tile_column=? AND tile_row=?;";
    private static final String COUNT_TILE = "SELECT count(*) FROM tiles WHERE tile_column=? AND tile_row=? AND resolution=?";
    /**
     * This and the zoom-based index share the name tiles_index, so with IF NOT EXISTS only the
     * first one created on a database takes effect. INSERT OR REPLACE relies on that unique index
     * to overwrite a tile at the same key instead of adding a duplicate row.
     */
    private static final String CREATE_TILES_INDEX_BY_RESOLUTION = "create UNIQUE INDEX IF NOT EXISTS tiles_index on tiles(resolution,tile_column,tile_row) ";
    private static final String CREATE_TILES_INDEX_BY_ZOOM = "create UNIQUE INDEX IF NOT EXISTS tiles_index on tiles(zoom_level,tile_column,tile_row) ";
    private static final String INSERT_TILE = "INSERT OR REPLACE INTO tiles (resolution,zoom_level,tile_column, tile_row, tile_data) VALUES (?,?,?,?,?);";
    private static final String SELECT_RESOLUTIONS = "SELECT DISTINCT(resolution) as resolution from tiles";
    /**
     * Counts the significant digits kept by getResolutionString.
     */
    private static final int PRECISION = 11;  // 浮点数运算精度默认值为11


    /**
     * For 156543.033928, log10 is about 5.19, so e is 5 and the scale is 11-5-1=5, giving
     * "156543.03393". For 0.5, log10 of -0.30 truncates to 0, the branch for values below 1 lowers
     * e to -1, and the scale is 11, giving "0.50000000000". The BigDecimal starts from the exact
     * binary value of the double and is then rounded half up.
     */
    public static String getResolutionString(double resolution) {
        int e = (int) Math.log10(resolution);
        if (resolution < 1) {
            e = e - 1;
        }
        int scale = PRECISION - e - 1;
        BigDecimal bg = new BigDecimal(resolution);
        return bg.setScale(scale, BigDecimal.ROUND_HALF_UP).toString();
    }


    /**
     * 创建mbtiles 数据库表和索引
     *
     * @param connection 数据库连接
     */
    public static void createTables(Connection connection, boolean roundZoomScale) {
        // The tiles and metadata tables are each checked and created on their own.
        if (!SQLiteUtil.isTableExisted(connection, "tiles")) {
            SQLiteUtil.executeUpdate(connection, MBTilesUtil.CREATE_TILES_TABLE);
        }
        // Indexes are created only while the metadata table is new. A database that already has a
        // metadata table gets no tile index here, and roundZoomScale has no effect on it. When the
        // index is created, true keys tiles by zoom level and false keys them by resolution.
        if (!SQLiteUtil.isTableExisted(connection, "metadata")) {
            SQLiteUtil.executeUpdate(connection, MBTilesUtil.CREATE_METADATA_TABLE);
            SQLiteUtil.executeUpdate(connection, MBTilesUtil.CREATE_METADATA_INDEX);

            if(roundZoomScale){
                SQLiteUtil.executeUpdate(connection, MBTilesUtil.CREATE_TILES_INDEX_BY_ZOOM);
            }else {
                SQLiteUtil.executeUpdate(connection, MBTilesUtil.CREATE_TILES_INDEX_BY_RESOLUTION);
            }


        }
    }

    /**
     * Uses the resolution-keyed tile index.
     */
    public static void createTables(Connection connection) {
        createTables(connection, false);
    }


    /**
     * Insert or update an item in the metadata table in the mbtiles sqlite database.
     *
     * @param metadataStmt the prepared statement used to insert or update metadata items
     */

    public static void insertOrUpdateMetadataItem(PreparedStatement metadataStmt, String key, String value) {
        // The statement's first parameter must take the key and its second the value. A failure is
        // logged and swallowed, so the caller gets no sign that it happened.
        try {
            metadataStmt.setString(1, key);
            metadataStmt.setString(2, value);
            metadataStmt.execute();
        } catch (Exception e) {
            String msg = resourceManager.getMessage("UPDATE_METADATA_FAILED");
            logger.error(Tool.getExceptionMsg(msg, e));
        }
    }


    /**
     * 读取元数据
     *
     * @return 相应的值
     */
    public static String getMetadata(Connection connection, String metaName) {
        // Returns "" both when the name is absent and when the query fails.
        PreparedStatement selectMetadataStmt = null;
        ResultSet rs = null;
        String value = "";
        try {
            selectMetadataStmt = connection.prepareStatement(MBTilesUtil.SELECT_METADATA);
            selectMetadataStmt.setString(1, metaName);
            rs = selectMetadataStmt.executeQuery();

            if (rs.next()) // Rs must be moved to the first row before the data can be read.
            {
                value = rs.getString("value");
            }

        } catch (SQLException e) {
            String msg = resourceManager.getMessage("GET_METADATA_FAILED");
            logger.error(Tool.getExceptionMsg(msg, e));
        } finally {
            if (selectMetadataStmt != null) {
                SQLiteUtil.close(selectMetadataStmt);
            }
            if (rs != null) {
                SQLiteUtil.close(rs);
            }
        }
        return value;
    }


    /**
     * The resolution goes through getResolutionString, the same rounding putTile stores, so a
     * match needs equal rounded values. Returns an empty array when no row matches or the query
     * fails.
     */
    public static byte[] getTile(Connection connection, double resolution, long column, long row) {
        byte[] data = new byte[0];
        PreparedStatement tileStmt = null;
        ResultSet rs = null;
        try {
            tileStmt = connection.prepareStatement(SELECT_TILE_BY_RESOLUTION);
            tileStmt.setString(1, getResolutionString(resolution));
            tileStmt.setLong(2, column);
            tileStmt.setLong(3, row);

            rs = tileStmt.executeQuery();

            if (rs.next()) {

                data = rs.getBytes("tile_data");
                return data;
            }

        } catch (SQLException e) {
            logger.error(e.getMessage());
        } finally {
            if (tileStmt != null) { 
                SQLiteUtil.close(tileStmt);
            }
            if (rs != null) {
                SQLiteUtil.close(rs);
            }
        }

        return data;
    }

    /**
     * Matches on zoom_level instead of resolution, which pairs with the zoom-keyed index. The same
     * empty-array result applies when no row matches or the query fails.
     */
    public static byte[] getTile(Connection connection, int zoomLevel, long column, long row) {
        byte[] data = new byte[0];
        PreparedStatement tileStmt = null;
        ResultSet rs = null;
        try {
            tileStmt = connection.prepareStatement(SELECT_TILE_BY_ZOOM);
            tileStmt.setInt(1, zoomLevel);
            tileStmt.setLong(2, column);
            tileStmt.setLong(3, row);

            rs = tileStmt.executeQuery();

            if (rs.next()) {

                data = rs.getBytes("tile_data");
                return data;
            }

        } catch (SQLException e) {
            logger.error(e.getMessage());
        } finally {
            if (tileStmt != null) {
                SQLiteUtil.close(tileStmt);
            }
            if (rs != null) {
                SQLiteUtil.close(rs);
            }
        }

        return data;
    }

    /**
     * Yields the distinct resolutions as stored, which are the rounded values. On an error it logs
     * and returns whatever rows were read before the failure.
     */
    public static List<Double> getResolutions(Connection connection) {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<Double> result = new ArrayList<>();

        try {
            stmt = connection.prepareStatement(SELECT_RESOLUTIONS);
            rs = stmt.executeQuery();
            while (rs.next()) {
                result.add(rs.getDouble("resolution"));
            }
            return result;
        } catch (SQLException e) {
            logger.error(Tool.getExceptionMsg("Query resolutions failed", e));
        } finally {
            if (null != stmt) {
                SQLiteUtil.close(stmt);
            }
            if (null != rs) {
                SQLiteUtil.close(rs);
            }
        }

        return result;
    }

    /**
     * Counts the rows at this column, row and rounded resolution. It returns false on a zero count
     * and on any query error.
     */
    public static boolean tileExists(Connection connection, double resolution, long column, long row) {

        PreparedStatement stmt = null;
        ResultSet rs = null;
        Boolean result = false;

        try {
            stmt = connection.prepareStatement(COUNT_TILE);
            stmt.setLong(1, column);
            stmt.setLong(2, row);
            stmt.setString(3, getResolutionString(resolution));
            rs = stmt.executeQuery();
            if (rs.next()) {
                result = rs.getInt("count(*)") >= 1;
            }
        } catch (SQLException e) {
            logger.error(Tool.getExceptionMsg("Failed to query tile!", e));
            return false;
        } finally {
            if (null != stmt) {
                SQLiteUtil.close(stmt);
            }
            if (null != rs) {
                SQLiteUtil.close(rs);
            }
        }

        return result;
    }

    /**
     * Flips row numbering between top and bottom origin at a zoom level. At zoom 2 there are 4
     * rows, so row 0 becomes 3 and row 3 becomes 0. A negative zoom level returns the row
     * unchanged.
     */
    public static long displaceY(long zoomLevel, long originY) {
        return zoomLevel < 0 ? originY : (1 << (int) zoomLevel) - originY - 1;
    }

    /**
     * Returns null when preparing fails. The caller keeps and closes the statement, whose
     * parameter order matches what putTile binds.
     */
    public static PreparedStatement getPutTilePreparedStatement(Connection connection) {
        try {
            return connection.prepareStatement(MBTilesUtil.INSERT_TILE);
        } catch (SQLException e) {
            logger.error(e.getMessage());
        }
        return null;
    }

    /**
     * Binds in INSERT_TILE column order: rounded resolution, zoom level, column, row, tile bytes.
     * Errors are logged and not thrown.
     */
    public static void putTile(Connection connection, PreparedStatement putTileStmt, double resolution, long zoomLevel, long x, long y, byte[] data) {
        try {
            putTileStmt.setString(1, getResolutionString(resolution));
            putTileStmt.setLong(2, zoomLevel);
            putTileStmt.setLong(3, x);
            putTileStmt.setLong(4, y);
            putTileStmt.setBytes(5, data);
            putTileStmt.execute();

        } catch (SQLException e) {
            logger.error(e.getMessage());
        }
    }

    /**
     * Returns true as soon as any resolution maps to a level; an empty array gives false.
     */
    public static boolean isMBTilesSpec(double[] res, String unitCode) {
        for (double r : res) {
            if (getLevel(r, unitCode) != -1) {
                return true;
            }
        }
        return false;
    }

    public static boolean isMBTilesSpec(double res, String unitCode) {
        return isMBTilesSpec(new double[]{res}, unitCode);
    }

    /**
     * Only the unit code string "3857" can yield a level; any other code returns -1. A resolution
     * matches a level when it lies within 11.0 of that level's value: 9783.9 gives level 4, since
     * 156543.033928 / 16 = 9783.93962.
     */
    public static int getLevel(double resolution, String unitCode) {

        if (!unitCode.equals("3857")) {
            return -1;
        }
        if (levelResolutions.isEmpty()) {
            initLevelResolutions();
        }
        for (Map.Entry<Integer, Double> entry : levelResolutions.entrySet()) {
            if (Math.abs(resolution - entry.getValue()) < 11.0) {
                return entry.getKey();
            }
        }
        return -1;
    }

    /**
     * Any level outside 0 to 22 has no entry and returns 0.0.
     */
    public static double getResolution(int level) {
        if (levelResolutions.isEmpty()) {
            initLevelResolutions();
        }

        for (Map.Entry<Integer, Double> entry : levelResolutions.entrySet()) {
            if(level == entry.getKey()){
                return entry.getValue();
            }
        }

        return 0.0;


    }


    // Web Mercator resolutions for levels 0 to 22, halving at each level
    private static void initLevelResolutions() {
        // Halving 22 times leaves level 22 at 156543.033928 / 4194304, about 0.03732.
        double r = 156543.033928D;
        for (int i = 0; i < 23; i++) {
            levelResolutions.put(i, r);
            r = r / 2.0D;
        }
    }
}
