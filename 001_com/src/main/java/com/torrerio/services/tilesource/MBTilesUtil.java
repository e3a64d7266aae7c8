/*
 * Stores and reads map tiles in a SQLite database, keyed by zoom level or by resolution plus
 * column and row. Each tile's position is kept in the map table and its bytes in the images table,
 * which are linked by a tile id and joined by the tiles view. Tiles of one flat colour get a short
 * colour id, so many positions can share one image row. Writers call createTables first, then pair
 * putImage with putTile for each tile. The read methods rebuild the same resolution text and tile
 * id rules, so both sides must agree on them. Level and resolution checks use a table of 23
 * values, built on first use and shared by all callers.
 */
package com.torrerio.services.tilesource;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PureColorInfo;
import com.torrerio.services.util.ImageUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.SQLiteUtil;
import com.torrerio.services.util.Tool;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public final class MBTilesUtil {

    /**
     * These are shared static instances: messages for failed metadata writes and reads are looked
     * up by key here, and all errors go to the one class logger.
     */
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.commons");
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
    private static LocLogger logger = loggerFactory.getLocLogger(MBTilesUtil.class);
    /**
     * This sets the size of the lazily built resolutions table: the table has levels 0 through 22,
     * and getResolution returns 0 for any level at or above this count.
     */
    private static final int MAX_LEVEL_COUNT = 23;
    /**
     * This starts out null and is filled by initResolutions on the first call to getLevel or
     * getResolution.
     */
    private static double[] resolutions;
    //SQL语句
    private static final String CREATE_METADATA_TABLE_SQL = "CREATE TABLE IF NOT EXISTS metadata (name text, value text);";
    /**
     * The create_time column holds text in the yyyy-MM-dd HH:mm:ss pattern, which putTile writes
     * and getTile parses back.
     */
    private static final String CREATE_MAP_TABLE_SQL = "CREATE TABLE IF NOT EXISTS map (zoom_level integer," +
            "resolution double, tile_column integer, tile_row integer, tile_id text, create_time text);";
    private static final String CREATE_IMAGES_TABLE_SQL = "CREATE TABLE IF NOT EXISTS images (tile_data blob, tile_id text);";
    /**
     * The view joins positions to image bytes on tile_id, so several map rows that point to one
     * pure-colour id all read the same blob.
     */
    private static final String CREATE_TILES_VIEW_SQL = "CREATE VIEW tiles AS " +
            "SELECT map.zoom_level AS zoom_level," +
            "map.resolution AS  resolution," +
            "map.tile_column AS tile_column," +
            "map.tile_row AS tile_row," +
            "images.tile_data AS tile_data," +
            "map.create_time AS create_time " +
            "FROM map JOIN images ON images.tile_id = map.tile_id;";
    private static final String CREATE_METADATA_INDEX_SQL = "CREATE UNIQUE INDEX IF NOT EXISTS metadata_idx  ON metadata (name);";
    private static final String SELECT_METADATA_VALUE_SQL = "SELECT value FROM metadata WHERE name = ?";
    private static final String SELECT_TILE_WITH_TIME_BY_RESOLUTION_SQL = "SELECT tile_data,create_time FROM tiles WHERE resolution=? AND tile_column=? AND tile_row=?;";
    private static final String SELECT_TILE_BY_RESOLUTION_SQL = "SELECT tile_data FROM tiles WHERE resolution=? AND tile_column=? AND tile_row=?;";

    private static final String SELECT_TILE_WITH_TIME_BY_LEVEL_SQL = "SELECT tile_data,create_time FROM tiles WHERE zoom_level=? AND tile_column=? AND tile_row=?;";
    private static final String SELECT_TILE_BY_LEVEL_SQL = "SELECT tile_data FROM tiles WHERE zoom_level=? AND tile_column=? AND tile_row=?;";
    private static final String SELECT_TILE_IDS_IN_RANGE_SQL = "SELECT tile_id FROM map where resolution=? and tile_column>= ? and tile_column<=? and tile_row>=? and tile_row<=?";
    /**
     * The parameters here come in the order column, row, resolution, unlike the other tile
     * queries, and tileExists binds them in that order.
     */
    private static final String COUNT_TILES_SQL = "SELECT count(*) FROM tiles WHERE tile_column=? AND tile_row=? AND resolution=?";
    /**
     * Both map indexes have the same name, so whichever one createTables makes first is the only
     * one the table gets.
     */
    private static final String CREATE_MAP_RESOLUTION_INDEX_SQL = "create UNIQUE INDEX IF NOT EXISTS map_index on map(resolution,tile_column,tile_row) ";
    private static final String CREATE_MAP_LEVEL_INDEX_SQL = "create UNIQUE INDEX IF NOT EXISTS map_index on map(zoom_level,tile_column,tile_row) ";
    private static final String CREATE_IMAGES_INDEX_SQL = "CREATE UNIQUE INDEX IF NOT EXISTS images_idx  ON images (tile_id);";
    /**
     * With the unique map_index, writing a tile at a position that already exists replaces that
     * row instead of adding a second one.
     */
    private static final String INSERT_MAP_SQL = "INSERT OR REPLACE INTO map (resolution,zoom_level,tile_column, tile_row, tile_id,create_time) VALUES (?,?,?,?,?,?);";
    /**
     * The ignore form keeps the first row written for an id; putImage uses it for the short colour
     * ids that many tiles share.
     */
    private static final String INSERT_IMAGE_IGNORE_SQL = "INSERT OR IGNORE INTO images (tile_data, tile_id) VALUES (?,?);";
    private static final String INSERT_IMAGE_REPLACE_SQL = "INSERT OR REPLACE INTO images (tile_data, tile_id) VALUES (?,?);";

    /**
     * Data longer than this many bytes is never read as pure-colour text, so
     * isDistributedPureImage can reject a real encoded image without turning it into a string.
     */
    private static final int MAX_PURE_IMAGE_BYTES = 500;
    //纯色图片数据信息的正则表达式
    private static final Pattern PURE_IMAGE_INFO_PATTERN = Pattern.compile("PUREIMAGEINFO:RGB,([-0-9]*);WIDTH,([0-9]*);HEIGHT,([0-9]*);FORMATNAME,(.*);");
    //纯色图片是否有Aplha的正则表达式
    private static final Pattern HAS_ALPHA_PATTERN = Pattern.compile("(.*);HASALPHA,(.*);");
    private static final String SMTILES_NAME_SUFFIX = "smtiles";
    private static final String MBTILES_NAME_SUFFIX = "mbtiles";
    private static final int TILE_SIZE = 256;
    public static final String FIELD_CREATE_TIME = "create_time";
    private static final String SELECT_DISTINCT_RESOLUTIONS_SQL = "SELECT DISTINCT(resolution) as resolution from tiles";
    private static final int RESOLUTION_SCALE_BASE = 11;
    /**
     * This feeds the per-level tolerance in getLevel and nothing else.
     */
    private static final double EARTH_CIRCUMFERENCE = 4.007501668557849E07;

    private MBTilesUtil() {

    }

    /**
     * For example, name china with a null server, dpi 96, tile size 256, version 1.0, transparent
     * and not MBTiles gives china__96X256_1.0_T.smtiles; a null server becomes empty text.
     */
    public static String getMbtilesNameFromMetadata(String name, String server, int dpi, int tileSize,
                                                    String version, boolean isTrasparent, boolean isMBTiles) {
        String suffix = SMTILES_NAME_SUFFIX;
        if (isMBTiles) {
            suffix = MBTILES_NAME_SUFFIX;
        }
        return String.format("%s_%s_%dX%d_%s%s.%s", name, server == null ? "" : server, dpi, tileSize, version, isTrasparent ? "_T" : "", suffix);
    }

    /**
     * A null tag becomes empty text, leaving two underscores side by side in the name.
     */
    public static String getUTFGridName(String name, String server, String tag, int dpi, int tileSize, int zoom) {
        return String.format("%s_%s_%s_%dX%d_%d.utfgrid", name, server, tag == null ? "" : tag, dpi, tileSize, zoom);
    }

    /**
     * Rounds a resolution to about eleven significant digits, so that writes and lookups of the
     * same level produce the same key text. For 156543.033928, log10 truncates to 5 and the scale
     * is 11-5-1=5, giving 156543.03393. For 0.5, log10 truncates to 0, the value is below 1 so it
     * drops to -1, and the scale is 11, giving 0.50000000000.
     */
    public static String getResolutionString(double resolution) {
        // The cast truncates toward zero, so any value between 0.1 and 1 would get the same 0 as
        // values from 1 to 10; the check below lowers it by one.
        int logRes = (int) Math.log10(resolution);
        if (resolution < 1) {
            logRes--;
        }


        BigDecimal resDecimal = new BigDecimal(resolution);
        return resDecimal.setScale(RESOLUTION_SCALE_BASE + (-logRes) - 1,
                BigDecimal.ROUND_HALF_UP).toString();
    }

    /**
     * Tables are created before the tiles view because the view reads from map and images. The
     * isZXYOnly flag picks the unique index for a new map table: level, column and row when true,
     * and resolution, column and row when false. An existing map table keeps its index and only
     * gets updateTable.
     */
    public static void createTables(Connection conn, boolean isZXYOnly) {
        if (!SQLiteUtil.isTableExisted(conn, "map")) {
            SQLiteUtil.executeUpdate(conn, CREATE_MAP_TABLE_SQL);
            if (isZXYOnly) {
                SQLiteUtil.executeUpdate(conn, CREATE_MAP_LEVEL_INDEX_SQL);
            } else {
                SQLiteUtil.executeUpdate(conn, CREATE_MAP_RESOLUTION_INDEX_SQL);
            }

        } else {
            updateTable(conn);
        }

        if (!SQLiteUtil.isTableExisted(conn, "images")) {
            SQLiteUtil.executeUpdate(conn, CREATE_IMAGES_TABLE_SQL);
            SQLiteUtil.executeUpdate(conn, CREATE_IMAGES_INDEX_SQL);
        }

        if (!SQLiteUtil.isTableExisted(conn, "metadata")) {
            SQLiteUtil.executeUpdate(conn, CREATE_METADATA_TABLE_SQL);
            SQLiteUtil.executeUpdate(conn, CREATE_METADATA_INDEX_SQL);
        }

        if (!SQLiteUtil.isTableExisted(conn, "tiles")) {
            SQLiteUtil.executeUpdate(conn, CREATE_TILES_VIEW_SQL);
        }
    }

    /**
     * Returns true only when the create_time column was missing and has just been added; the tiles
     * view is then dropped and made again, so its definition is refreshed against the altered map
     * table.
     */
    public static boolean updateTable(Connection conn) {
        boolean result = false;

        result = addField(conn, "map", FIELD_CREATE_TIME);
        if (result) {
            SQLiteUtil.executeUpdate(conn, "DROP VIEW IF EXISTS TILES;");
            SQLiteUtil.executeUpdate(conn, CREATE_TILES_VIEW_SQL);
        }
        return result;
    }

    public static void createTables(Connection conn) {
        createTables(conn, false);
    }

    /**
     * The caller owns pps and must have prepared it with two parameters, key first and value
     * second. A failure is logged and not thrown, so the caller cannot tell whether the row was
     * written.
     */
    public static void insertOrUpdateMetadataItem(PreparedStatement pps, String key, String value) {
        try {
            pps.setString(1, key);
            pps.setString(2, value);
            pps.execute();
        } catch (Exception e) {
            String errorMsg = resourceManager.getMessage("UPDATE_METADATA_FAILED");
            logger.error(Tool.getExceptionMsg(errorMsg, e));
        }

    }

    /**
     * Returns the empty string both when the key has no row and when the query fails; on duplicate
     * names, the unique metadata index leaves one row at most.
     */
    public static String getMetadata(Connection connection, String key) {
        PreparedStatement pps = null;
        ResultSet results = null;
        String value = "";

        try {
            pps = connection.prepareStatement(SELECT_METADATA_VALUE_SQL);
            pps.setString(1, key);
            results = pps.executeQuery();

            if (results.next()) {
                value = results.getString("value");
            }
        } catch (SQLException e) {
            logger.error(Tool.getExceptionMsg(resourceManager.getMessage("GET_METADATA_FAILED"), e));
        } finally {
            SQLiteUtil.close(results);
            SQLiteUtil.close(pps);
        }
        return value;
    }

    /**
     * Looks the tile up by resolution text from getResolutionString, so the resolution must round
     * to the same text that putTile stored. When no row matches or the query fails, it returns a
     * tile with an empty byte array instead of null.
     */
    public static ImageTileInfo getTile(Connection connection, double resolution, long tileX, long tileY, boolean isContainTime) {
        PreparedStatement pps = null;
        ResultSet results = null;

        try {
            if (isContainTime) {
                pps = connection.prepareStatement(SELECT_TILE_WITH_TIME_BY_RESOLUTION_SQL);
            } else {
                pps = connection.prepareStatement(SELECT_TILE_BY_RESOLUTION_SQL);
            }
            pps.setString(1, getResolutionString(resolution));
            pps.setLong(2, tileX);
            pps.setLong(3, tileY);
            results = pps.executeQuery();

            if (results.next()) {
                ImageTileInfo tileInfo = new ImageTileInfo(new Tile(tileX, tileY, resolution, null),
                        results.getBytes("tile_data"));


                if (isContainTime) {
                    try {
                        // A blank create_time, found in rows written before the column existed,
                        // leaves createTime at whatever ImageTileInfo starts with; text that
                        // cannot be parsed sets it to 0.
                        String datetime = results.getString("create_time");
                        if (StringUtils.isNotBlank(datetime)) {
                            Date creatimeDate =
                                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(datetime);
                            if (creatimeDate != null) {
                                tileInfo.createTime = creatimeDate.getTime();
                            }
                        }
                    } catch (ParseException e) {
                        tileInfo.createTime = 0;
                    }
                }
                return tileInfo;
            }
        } catch (SQLException e) {
            logger.error(e.getMessage());
        } finally {
            SQLiteUtil.close(results);
            SQLiteUtil.close(pps);
        }
        return new ImageTileInfo(new Tile(tileX, tileY, resolution, null), new byte[]{});
    }

    /**
     * The resolution must already be in the stored text form, for example getResolutionString
     * output, and both ranges include their ends. The query reads the map table only, so it
     * returns ids even for positions whose image row is missing. It returns an empty list on
     * error.
     */
    public static List<String> selectTileID(Connection connection, String resolution, long tileXMin, long tileXMax, long tileYMin, long tileYMax) {
        PreparedStatement pps = null;
        ResultSet results = null;
        List<String> list = new ArrayList<>();
        try {
            pps = connection.prepareStatement(SELECT_TILE_IDS_IN_RANGE_SQL);
            pps.setString(1, resolution);
            pps.setLong(2, tileXMin);
            pps.setLong(3, tileXMax);
            pps.setLong(4, tileYMin);
            pps.setLong(5, tileYMax);
            results = pps.executeQuery();
            while (results.next()) {
                list.add(results.getString("tile_id"));
            }
        } catch (SQLException e) {
            logger.error(e.getMessage());
        } finally {
            SQLiteUtil.close(results);
            SQLiteUtil.close(pps);
        }
        return list;
    }

    /**
     * Works like getTile but matches on zoom_level, and builds the result from the bytes alone,
     * with no Tile attached.
     */
    public static ImageTileInfo getTileByLevel(Connection connection, int level, long tileX, long tileY, boolean isContainTime) {
        PreparedStatement pps = null;
        ResultSet results = null;

        try {
            if (isContainTime) {
                pps = connection.prepareStatement(SELECT_TILE_WITH_TIME_BY_LEVEL_SQL);
            } else {
                pps = connection.prepareStatement(SELECT_TILE_BY_LEVEL_SQL);
            }

            pps.setInt(1, level);
            pps.setLong(2, tileX);
            pps.setLong(3, tileY);
            results = pps.executeQuery();

            if (results.next()) {
                ImageTileInfo tileInfo = new ImageTileInfo(results.getBytes("tile_data"));
                if (isContainTime) {
                    try {
                        String datetime = results.getString("create_time");
                        if (StringUtils.isNotBlank(datetime)) {
                            Date creatimeDate =
                                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(datetime);
                            if (creatimeDate != null) {
                                tileInfo.createTime = creatimeDate.getTime();
                            }
                        }
                    } catch (ParseException e) {
                        tileInfo.createTime = 0;
                    }
                }

                return tileInfo;
            }
        } catch (SQLException e) {
            logger.error(e.getMessage());
        } finally {
            SQLiteUtil.close(results);
            SQLiteUtil.close(pps);
        }
        return new ImageTileInfo(new byte[]{});
    }

    /**
     * Collects each distinct stored resolution once, as a double; if the query fails, it returns
     * whatever was read before the failure, which may be an empty list.
     */
    public static List<Double> getResolutions(Connection connection) {
        List<Double> resolutions = new ArrayList<>();
        PreparedStatement pps = null;
        ResultSet rs = null;
        try {
            pps = connection.prepareStatement(SELECT_DISTINCT_RESOLUTIONS_SQL);
            rs = pps.executeQuery();
            while (rs.next()) {
                resolutions.add(rs.getDouble("resolution"));
            }
        } catch (SQLException e) {
            String errMsg = "Query resolutions failed";
            logger.error(Tool.getExceptionMsg(errMsg, e));
        } finally {
            SQLiteUtil.close(rs);
            SQLiteUtil.close(pps);
        }
        return resolutions;
    }


    /**
     * The count runs over the tiles view, so a position counts only when its map row has a
     * matching images row; a query failure is reported as false.
     */
    public static boolean tileExists(Connection connection, double resolution, long tileX, long tileY) {
        PreparedStatement pps = null;
        ResultSet results = null;
        Boolean exists = false;

        try {
            pps = connection.prepareStatement(COUNT_TILES_SQL);
            pps.setLong(1, tileX);
            pps.setLong(2, tileY);
            pps.setString(3, getResolutionString(resolution));
            results = pps.executeQuery();

            if (results.next()) {
                exists = results.getInt("count(*)") >= 1;
            }
        } catch (SQLException e) {
            logger.error(Tool.getExceptionMsg("Failed to query tile!", e));
            return false;
        } finally {
            SQLiteUtil.close(results);
            SQLiteUtil.close(pps);
        }


        return exists;
    }

    /**
     * Returns null when preparation fails. The caller owns the statement and must close it; its
     * six parameters are the ones putTile binds.
     */
    public static PreparedStatement getPutMapPreparedStatement(Connection connection) {
        PreparedStatement pps = null;
        try {
            pps = connection.prepareStatement(INSERT_MAP_SQL);
        } catch (SQLException e) {
            logger.error(e.getMessage());
        }

        return pps;
    }

    /**
     * Returns null on failure; true chooses replace and false chooses ignore, as putImage decides
     * by id length.
     */
    public static PreparedStatement getPutImgesPreparedStatement(Connection conn, boolean isReplace) {
        PreparedStatement pps = null;
        try {
            if (isReplace) {
                pps = conn.prepareStatement(INSERT_IMAGE_REPLACE_SQL);
            } else {
                pps = conn.prepareStatement(INSERT_IMAGE_IGNORE_SQL);
            }
            return pps;
        } catch (SQLException e) {
            logger.error(e.getMessage());
        }
        return null;
    }

    /**
     * Binds the parameters in the order of INSERT_MAP_SQL: resolution text, zoom, column, row, id,
     * then the current local time. Errors are logged and swallowed, and the caller keeps ownership
     * of preStat.
     */
    public static void putTile(Connection conn, PreparedStatement preStat, double resolution, long zoom, long tileX, long tileY, String tileID) {
        try {
            preStat.setString(1, getResolutionString(resolution));
            preStat.setLong(2, zoom);
            preStat.setLong(3, tileX);
            preStat.setLong(4, tileY);
            preStat.setString(5, tileID);

            // A new SimpleDateFormat is made on each call rather than shared, because that class
            // keeps state while it formats.
            Date date = new Date();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            preStat.setString(6, simpleDateFormat.format(date));

            preStat.execute();
        } catch (SQLException e) {
            logger.error(e.getMessage());
        }
    }

    /**
     * Opens and closes its own statement for each image, unlike putTile, which reuses the
     * caller's.
     */
    public static void putImage(Connection connection, byte[] tileData, String tileID) {
        boolean isReplace = false;
        //如果tileID的长度大于8，说明不是纯色瓦片ID
        if (tileID.length() > 8) {
            isReplace = true;
        }

        PreparedStatement preStat = getPutImgesPreparedStatement(connection, isReplace);
        try {
            preStat.setBytes(1, tileData);
            preStat.setString(2, tileID);
            preStat.execute();
        } catch (SQLException e) {
            logger.error(e.getMessage());
        } finally {
            SQLiteUtil.close(preStat);
        }
    }

    /**
     * The origin must match getOrigin within 0.000001 on both axes. A null or empty resolution
     * array then passes, and otherwise every resolution must map to a level through getLevel,
     * which only accepts the code 3857.
     */
    public static boolean isMBTilesSpec(String epsgCode, Point2D ptOrigin, double[] resolutions) {
        Point2D ptExpectedOrigin = getOrigin();
        double epsinon = 0.000001; // 原点的确定本来就可能有误差

        if (!Tool.equal(ptOrigin.x, ptExpectedOrigin.x, epsinon)
                || !Tool.equal(ptOrigin.y, ptExpectedOrigin.y, epsinon)) {
            return false;
        }
        if (ArrayUtils.isEmpty(resolutions)) {
            return true;
        }

        for (double resolution : resolutions) {
            if (MBTilesUtil.getLevel(resolution, epsgCode) < 0) {
                return false;
            }
        }
        return true;
    }

    public static boolean isMBTilesSpec(String epsgCode, Point2D ptOrigin, int width, int height, double[] resolutions) {
        // Only 256 by 256 tiles pass this check, before the origin and resolution rules are
        // tested.
        if (width != TILE_SIZE || height != TILE_SIZE) {
            return false;
        }

        return isMBTilesSpec(epsgCode, ptOrigin, resolutions);
    }

    /**
     * Returns a new point at the upper-left corner each time, with x negative and y positive by
     * the same amount.
     */
    public static Point2D getOrigin() {
        double extent = 20037508.342789244;
        Point2D ptOrigin = new Point2D(-extent, extent);
        return ptOrigin;
    }

    public static boolean isMBTilesSpec(String epsgCode, Point2D ptOrigin, double resolution) {
        return isMBTilesSpec(epsgCode, ptOrigin, new double[]{resolution});
    }

    /**
     * Returns the first level whose table value lies within that level's tolerance, or -1. For
     * level 0 the tolerance is EARTH_CIRCUMFERENCE/256/257, about 609, and for level 1 it is
     * EARTH_CIRCUMFERENCE/512/513, about 153. It shrinks about four times per level, so values
     * that fall between levels give -1.
     */
    public static int getLevel(double resolution, String epsgCode) {
        if (!epsgCode.equals("3857")) {
            return -1;
        }

        if (ArrayUtils.isEmpty(resolutions)) {
            initResolutions();
        }
        // 与标准分辨率之差小于该级别容差即视为该级别
        for (int i = 0; i < MAX_LEVEL_COUNT; i++) {
            if (Math.abs(resolution - resolutions[i]) < EARTH_CIRCUMFERENCE / (Math.pow(2, i) * TILE_SIZE) / (Math.pow(2, i) * TILE_SIZE + 1)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Mirrors a row index within the 2^zoom rows of a level: zoom 3 and row 2 give 8-2-1=5, and
     * applying it twice gives back the starting row. A negative zoom returns the row unchanged.
     */
    public static long displaceY(long zoom, long y) {
        if (zoom < 0) {
            return y;
        } else {
            return (1 << (int) zoom) - y - 1;
        }
    }

    /**
     * Levels at or above 23 give 0 instead of an index error.
     */
    public static double getResolution(int level) {
        if (ArrayUtils.isEmpty(resolutions)) {
            initResolutions();
        }

        if (level >= MAX_LEVEL_COUNT) {
            return 0;
        }
        return resolutions[level];
    }

    /**
     * Starts from 156543.033928 and halves it at each level, so level i holds that value divided
     * by 2^i.
     */
    private static void initResolutions() {
        resolutions = new double[MAX_LEVEL_COUNT];
        double resolution = 156543.033928;
        for (int i = 0; i < MAX_LEVEL_COUNT; i++) {
            resolutions[i] = resolution;
            resolution = resolution / 2;
        }
    }

    /**
     * Produces one of three id forms. Pure-colour info text gives the colour id from its stored
     * RGB. Decoded images that ImageUtil.isPure accepts give the colour id of pixel 0,0.
     * Everything else, including bytes ImageIO cannot read, gives resolution_x_y, for example
     * 156543.03393_3_5.
     */
    public static String getTileID(byte[] tileData, Tile tile) {
        if (MBTilesUtil.isDistributedPureImage(tileData)) {
            PureColorInfo pureColorInfo = MBTilesUtil.getPureColorInfo(tileData);
            return MBTilesUtil.getTileIdByRGB(pureColorInfo.rgb, pureColorInfo.hasAlpha);
        } else {
            ByteArrayInputStream imgStream = new ByteArrayInputStream(tileData);
            BufferedImage bufImg = null;

            try {
                bufImg = ImageIO.read(imgStream);
            } catch (IOException e) {
                logger.error(e.getMessage());
            }

            if (bufImg != null) {
                int rgb = bufImg.getRGB(0, 0);
                if (ImageUtil.isPure(bufImg)) {
                    return getTileIdByRGB(rgb, bufImg.getColorModel().hasAlpha());
                }
            }
        }

        return String.format("%s_%d_%d", getResolutionString(tile.resolution), tile.x, tile.y);
    }

    /**
     * Splits the packed ARGB value with the default RGB colour model and writes each channel as
     * two lowercase hex digits. For 0xFF336699 this gives ff336699 with alpha and 336699 without.
     */
    public static String getTileIdByRGB(int rgb, boolean hasAlpha) {
        int r, g, b;
        DirectColorModel dcm = (DirectColorModel) ColorModel.getRGBdefault();
        r = dcm.getRed(rgb);
        g = dcm.getGreen(rgb);
        b = dcm.getBlue(rgb);
        if (hasAlpha) {
            int a = dcm.getAlpha(rgb);
            return toHexByte(a) + toHexByte(r) + toHexByte(g) + toHexByte(b);
        } else {
            return toHexByte(r) + toHexByte(g) + toHexByte(b);
        }
    }

    /**
     * 判断数据是否为纯色图片信息
     */
    public static boolean isDistributedPureImage(byte[] data) {
        if (data.length > MAX_PURE_IMAGE_BYTES) {
            return false;
        }
        // The bytes are decoded with the platform default charset, which is enough for this plain
        // ASCII pattern.
        String info = new String(data);
        Matcher matcher = PURE_IMAGE_INFO_PATTERN.matcher(info);
        if (matcher.matches()) {
            return true;
        }
        return false;
    }

    /**
     * Returns the packed RGB integer from the info text, or -1 when the text does not match the
     * pattern.
     */
    public static int getRGBFromDistributedPureImage(byte[] data) {
        String info = new String(data);
        Matcher matcher = PURE_IMAGE_INFO_PATTERN.matcher(info);
        if (matcher.matches()) {
            return Integer.parseInt(matcher.group(1));
        }
        return -1;
    }

    /**
     * Info text is rendered into real encoded image bytes. Any other data comes back as a copy, so
     * the caller may change the result without touching its input.
     */
    public static byte[] transformPureImageToCommonImageData(byte[] tileData) {
        PureColorInfo pureColorInfo = getPureColorInfo(tileData);
        if (pureColorInfo != null) {
            return getPureColorImageData(pureColorInfo);
        }
        return tileData.clone();
    }

    public static PureColorInfo getPureColorInfo(byte[] data) {

        String info = new String(data);
        Matcher colorMatcher = PURE_IMAGE_INFO_PATTERN.matcher(info);
        // The colour pattern's last group is greedy, so when a HASALPHA entry follows, it is part
        // of group 4; splitting on the first semicolon below leaves only the format name, and the
        // alpha flag comes from this second pattern.
        Matcher alphaMatcher = HAS_ALPHA_PATTERN.matcher(info);
        if (colorMatcher.matches()) {
            int rgb = Integer.parseInt(colorMatcher.group(1));
            int width = Integer.parseInt(colorMatcher.group(2));
            int height = Integer.parseInt(colorMatcher.group(3));
            String formatName = colorMatcher.group(4).split(";")[0];
            boolean hasAlpha = false;
            if (alphaMatcher.matches()) {
                // Boolean.valueOf gives true only for the text true in any case, so any other text
                // leaves alpha off.
                hasAlpha = Boolean.valueOf(alphaMatcher.group(2));
            }
            return new PureColorInfo(rgb, width, height, formatName, hasAlpha);
        }
        return null;
    }

    /**
     * Draws a single-colour image of the stored size and encodes it in the stored format. The
     * Color keeps the alpha bits of rgb only when hasAlpha is true. ImageIO.write produces no
     * bytes when no writer handles the format, and on an IOException the bytes written so far are
     * returned.
     */
    public static byte[] getPureColorImageData(PureColorInfo pureColorInfo) {
        BufferedImage bufImg = ImageUtil.getPureColorImage(pureColorInfo.width, pureColorInfo.height, new Color(pureColorInfo.rgb, pureColorInfo.hasAlpha), pureColorInfo.hasAlpha);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            ImageIO.write(bufImg, pureColorInfo.format, output);
            return output.toByteArray();
        } catch (IOException e) {
            logger.error(e.getMessage());
        } finally {
            IOUtils.closeQuietly(output);
        }
        return output.toByteArray();
    }

    /**
     * Pads single hex digits to two, so 5 becomes 05; channel values from 0 to 255 never need more
     * than two digits.
     */
    private static String toHexByte(int value) {
        String hexStr = Integer.toHexString(value);
        if (hexStr.length() < 2) {
            hexStr = "0" + hexStr;
        }
        return hexStr;
    }

    /**
     * 添加字段
     *
     * @param tableName  表名
     * @param fieldName  字段名
     */
    public static boolean addField(Connection conn, String tableName, String fieldName) {


        // The new column is always of type text. The method returns true only when it was missing
        // and the ALTER TABLE was issued, which is how updateTable knows to rebuild the view.
        if (!SQLiteUtil.isColumnExisted(conn, tableName, fieldName)) {
            String addSql = "ALTER TABLE " + tableName + " add " + fieldName + " text;";
            SQLiteUtil.executeUpdate(conn, addSql);
            return true;
        }
        return false;
    }

    /**
     * Uses only the tile's resolution: the tile passes when getLevel finds a standard level for it
     * under the given code.
     */
    public static boolean isSpecTile(String epsgCode, Tile tile) {
        if (MBTilesUtil.getLevel(tile.resolution, epsgCode) < 0) {
            return false;
        }

        return true;
    }
}
