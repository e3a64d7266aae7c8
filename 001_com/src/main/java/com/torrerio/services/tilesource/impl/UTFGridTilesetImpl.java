/*
 * Stores UTFGrid tiles in a SQLite file and reads them back as UTFGridResult objects. Each tile is
 * spread over four tables. map ties a resolution, column and row to a grid_id. grid_utfgrid holds
 * the grid JSON as a UTF-8 blob. grid_key lists the integer keys each grid uses, and keymap holds
 * each key's JSON once for the whole file. The grids and grid_data views join these tables back
 * together, and every tile read goes through them. saveTile fills the tables in a fixed order, and
 * getTile rebuilds the {grid, keys, data} JSON that UTFGridTool turns into a result. Methods share
 * the lazily opened connection held in the inherited conn field.
 */
package com.torrerio.services.tilesource.impl;

import com.alibaba.fastjson.serializer.PropertyFilter;
import com.torrerio.services.components.commontypes.UTFGridResult;
import com.torrerio.services.tilesource.MBTilesUtil;
import com.torrerio.services.tilesource.Tile;
import com.torrerio.services.tilesource.UTFGridMetaData;
import com.torrerio.services.tilesource.UTFGridTileInfo;
import com.torrerio.services.tilesource.UTFGridTileset;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.SQLiteUtil;
import com.torrerio.services.util.TileTool;
import com.torrerio.services.util.UTFGridTool;

import java.io.File;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.cal10n.LocLogger;

/**
 * 缓存实现类 根据MetaData获取MBTiles文件存放位置
 *
 */
public class UTFGridTilesetImpl extends SQLiteTileset<UTFGridMetaData, UTFGridTileInfo> implements UTFGridTileset {
    private static final LocLogger logger = LogUtil.getLocLogger(UTFGridTilesetImpl.class, UTFGridTilesetImpl
            .resource);
    /**
     * Reads through the grids view, so a tile is found only when its map row has a grid_utfgrid
     * row with the same grid_id.
     */
    private static final String gridSelectSql = "SELECT grid,create_time FROM grids WHERE resolution=? AND " +
            "tile_column=? AND tile_row=?;";
    /**
     * key_name is an integer column in keymap, so ORDER BY sorts keys numerically; readKeyMap
     * keeps this order.
     */
    private static final String gridDataSelectSql = "SELECT key_name,key_json FROM grid_data WHERE resolution=? AND " +
            "tile_column=? AND tile_row=? order by key_name;";
    /**
     * Removes only the map row. The views start from map, so the tile disappears from reads while
     * its grid_utfgrid, grid_key and keymap rows stay.
     */
    private static final String deleteTileSql = "DELETE FROM map where resolution=? and tile_column=? and tile_row=?";
    private static final String deleteAllMapSql = "DELETE FROM map;";
    private static final String deleteGridUtfgridSql = "DELETE FROM grid_utfgrid;";
    private static final String deleteGridKeySql = "DELETE FROM grid_key;";
    private static final String deleteKeymapSql = "DELETE FROM keymap;";
    /**
     * The view column grid is the grid_utfgrid blob; the inner join leaves out map rows whose
     * grid_id has no grid_utfgrid row.
     */
    private static final String gridsViewSql = "CREATE VIEW grids AS SELECT map.zoom_level AS zoom_level," +
            "map.resolution AS resolution," +
            "map.tile_column AS tile_column," +
            "map.tile_row AS tile_row," +
            "map.create_time AS create_time," +
            "grid_utfgrid.grid_utfgrid AS grid FROM map " +
            "JOIN grid_utfgrid " +
            "ON grid_utfgrid.grid_id = map.grid_id;";
    /**
     * Gives one row per key of a tile, so a tile with three keys yields three rows; a tile with no
     * grid_key rows does not appear.
     */
    private static final String gridDataViewSql = "CREATE VIEW grid_data AS SELECT map.zoom_level AS zoom_level," +
            "map.resolution AS resolution," +
            "map.tile_column AS tile_column," +
            "map.tile_row AS tile_row," +
            "map.create_time AS create_time," +
            "keymap.key_name AS key_name," +
            "keymap.key_json AS key_json " +
            "FROM map JOIN grid_key " +
            "ON map.grid_id = grid_key.grid_id " +
            "JOIN keymap " +
            "ON grid_key.key_name = keymap.key_name;";
    /**
     * Filled with String.format, not bound parameters. The resolution goes in as quoted text to
     * match how saveMapRecord stores it, and the four numbers are inclusive column and row bounds.
     */
    private static final String clearRangeSql = "DELETE FROM map where resolution='%s' and tile_column>= %d and " +
            "tile_column<=%d and tile_row>=%d and tile_row<=%d ";

    /**
     * Per-instance flag that guards the one-time init call in the constructor.
     */
    private final AtomicBoolean initialized2 = new AtomicBoolean(false);
    /**
     * Folder where getConnection places the database file when databaseFile has not been set.
     */
    private File cacheDir = null;
    /**
     * Blank grids built by getSpaceGrid, cached under "tileWidth/pixCell" and returned again on
     * later calls.
     */
    private Map<String, JSONArray> spaceGridCache = new HashMap<>();

    UTFGridTilesetImpl() {
        // 空实现
    }

    /**
     * 构造方法
     *
     * @param metaData 元信息
     * @param cacheDir 缓存路径
     */
    UTFGridTilesetImpl(UTFGridMetaData metaData, File cacheDir) {
        super(metaData, cacheDir);
        // getConnection reads this field to build the file path, so it must be set before the call
        // below.
        this.cacheDir = cacheDir;
        //noinspection ResultOfMethodCallIgnored
        getConnection();
        if (!initialized2.compareAndSet(false, true)) {
            return;
        }
        init(this.databaseFile, true, metaData);
        if (metaData.scaleDenominators != null && metaData.resolutions != null &&
                metaData.scaleDenominators.length > 0 && metaData.resolutions.length > 0 && metaData.prjCoordSys != null) {
            // The dpi is derived from the first scale denominator and the first resolution. It is
            // computed only when both arrays are non-empty and a coordinate system is present;
            // otherwise the inherited value stays.
            this.dpi = TileTool.getDpiByScaleAndResolution
                    (1.0 / metaData.scaleDenominators[0], metaData.resolutions[0], metaData.prjCoordSys.coordUnit);
        }
    }

    /**
     * delete cache
     * 删除缓存
     */
    public void deleteAll() {
        // Empties the four tables. The views hold no rows of their own, so they are left as they
        // are.
        SQLiteUtil.executeUpdate(getConnection(), deleteGridKeySql);
        SQLiteUtil.executeUpdate(getConnection(), deleteKeymapSql);
        SQLiteUtil.executeUpdate(getConnection(), deleteAllMapSql);
        SQLiteUtil.executeUpdate(getConnection(), deleteGridUtfgridSql);
        try {
            // VACUUM shrinks the file after the deletes. If it fails, the failure is only logged,
            // and the deletes above have already run.
            vacuum();
        } catch (SQLException e) {
            logError(e);
        }
    }

    /**
     * Logs the message at warn level, and the full stack trace only at debug level.
     */
    private static void logError(Exception e) {
        logger.warn(e.getMessage());
        logger.debug("Exception", e);
    }

    @Override
    public String getName() {
        // For example, tileset id "abc" gives "utfgrid_tileset_abc".
        return "utfgrid_tileset_" + metaData.getTilesetId();
    }

    @Override
    protected void clearByTileRange(double resolution, long left, long top, long right, long bottom) throws SQLException {
        PreparedStatement ps = null;
        // A negative level takes the else branch, where top and bottom are used as given.
        int level = MBTilesUtil.getLevel(resolution, String.valueOf(getWkid(metaData)));
        try {
            if (level >= 0) {
                // With a known level, both rows go through displaceY; the displaced bottom is the
                // lower row bound and the displaced top is the upper bound.
                ps = conn.prepareStatement(String.format(clearRangeSql,
                        MBTilesUtil.getResolutionString(resolution),
                        left,
                        right,
                        MBTilesUtil.displaceY(level, bottom),
                        MBTilesUtil.displaceY(level, top)));
            } else {
                // Without a level, top is the lower row bound and bottom the upper. For example,
                // top 2 and bottom 5 clear rows 2 through 5.
                ps = conn.prepareStatement(String.format(clearRangeSql,
                        MBTilesUtil.getResolutionString(resolution),
                        left,
                        right,
                        top,
                        bottom));
            }
            ps.execute();
            conn.commit();
        } finally {
            SQLiteUtil.close(ps);
        }
    }

    @Override
    protected boolean tileExists(double resolution, long x, long y) {
        String resolutionText = MBTilesUtil.getResolutionString(resolution);
        // Counts grid_data rows, so a tile counts only if it has at least one key row. An empty
        // tile saved with key -99 has such a row. An SQL error leaves the count at 0 and gives
        // false.
        String countSql = "SELECT COUNT(*) FROM grid_data WHERE resolution='" + resolutionText + "' and " +
                "tile_column=" + x + " and tile_row=" + y + ";";
        ResultSet rs = null;
        int count = 0;
        try {
            rs = SQLiteUtil.executeQuery(conn, countSql);
            if (rs != null && rs.next()) {
                count = rs.getInt(1);
            }
        } catch (SQLException e) {
            logError(e);
        } finally {
            SQLiteUtil.close(rs);
        }
        return count > 0;
    }

    /**
     * Builds the tile from two queries: grids gives the grid blob and create time, and grid_data
     * gives the keys with their JSON. keys always starts with "" at index 0, which stands for the
     * blank key that saveTile does not store. The stored keys follow in numeric order, so keys 3
     * and 7 give ["", "3", "7"]. A tile with no key rows returns an empty UTFGridTileInfo with no
     * tile and no create time.
     */
    @Override
    protected UTFGridTileInfo getTile(Tile tile) {
        JSONObject jsonObject = new JSONObject();
        String resolution = MBTilesUtil.getResolutionString(tile.resolution);
        PreparedStatement ps = null;
        ResultSet rs = null;
        byte[] grid = null;
        long createTime = 0;
        try {
            ps = getConnection().prepareStatement(gridSelectSql);
            ps.setString(1, resolution);
            ps.setLong(2, tile.x);
            ps.setLong(3, tile.y);
            rs = ps.executeQuery();
            if (rs != null && rs.next()) {
                grid = rs.getBytes("grid");
                // create_time is the text written by saveMapRecord.
                createTime = getCreateTime(rs.getString("create_time"));
            }
        } catch (SQLException e) {
            logError(e);
        } finally {
            SQLiteUtil.close(rs);
            SQLiteUtil.close(ps);
        }

        // Cleared so the finally block below never closes the first query's objects again if
        // preparing the second statement throws.
        ps = null;
        rs = null;

        try {
            ps = getConnection().prepareStatement(gridDataSelectSql);
            ps.setString(1, resolution);
            ps.setLong(2, tile.x);
            ps.setLong(3, tile.y);

            rs = ps.executeQuery();
            Map<String, String> key_data = readKeyMap(rs);

            if (key_data.size() == 0) { // 当前的栅格分块为空
                return new UTFGridTileInfo();
            }

            Set<Map.Entry<String, String>> entrySet = key_data.entrySet();
            Iterator<Map.Entry<String, String>> iterator = entrySet.iterator();

            JSONArray jsonKeys = new JSONArray();
            // Placeholder for the blank key. It is replaced only in the single-key case of a
            // missing grid blob.
            jsonKeys.put("");
            JSONArray jsonGrid;
            JSONObject jsonData = new JSONObject();

            // With no grid blob, a blank grid is used. If exactly one key is stored and it is not
            // the "-99"/"-99" pair written for empty tiles, that key becomes the only key and its
            // JSON is put in data as a raw string, not parsed. Otherwise keys stays [""] and data
            // stays empty.
            if (ArrayUtils.isEmpty(grid)) {
                if (key_data.size() == 1) {
                    Map.Entry<String, String> entry = iterator.next();
                    String keyId = entry.getKey();
                    String keyJson = entry.getValue();
                    if (!"-99".equals(keyId) || !"-99".equals(keyJson)) {
                        jsonKeys.remove(0);
                        jsonKeys.put(keyId);
                        jsonData.put(keyId, keyJson);
                    }
                }
                jsonGrid = getSpaceGrid();
            } else {
                // Decodes the blob as a UTF-8 JSON array, reversing what saveGrid stored.
                jsonGrid = new JSONArray(new String(grid, Charset.forName("utf-8")));
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    String keyId = entry.getKey();
                    // Every key is appended, "-99" included, but only the other keys get a data
                    // entry, parsed as a JSON object.
                    jsonKeys.put(keyId);
                    if (!"-99".equals(keyId)) {
                        String keyJson = entry.getValue();
                        jsonData.put(keyId, new JSONObject(keyJson));
                    }
                }
            }

            jsonObject.put("grid", jsonGrid);
            jsonObject.put("keys", jsonKeys);
            jsonObject.put("data", jsonData);
        } catch (JSONException jsonException) {
            logger.error(jsonException.getMessage(), jsonException);
        } catch (SQLException e) {
            logger.error(e.getMessage(), e);
        } finally {
            SQLiteUtil.close(ps);
            SQLiteUtil.close(rs);
        }
        UTFGridResult utfGridResult = null;
        try {
            utfGridResult = UTFGridTool.getUTFGridResult(jsonObject);
        } catch (JSONException e) {
            logError(e);
        }

        // Built even when utfGridResult is null after a conversion failure, and carries the create
        // time read from the first query.
        UTFGridTileInfo result = new UTFGridTileInfo(tile, utfGridResult);
        result.createTime = createTime;
        return result;
    }

    @Override
    protected String getDeleteTileSQL() {
        return deleteTileSql;
    }

    @Override
    protected void writeTilesToDB(List<UTFGridTileInfo> tileInfoList) throws SQLException {
        // saveTile's result is not checked, so a tile that saveTile skips still has its resolution
        // recorded. A single commit covers the whole list.
        for (UTFGridTileInfo tileInfo : tileInfoList) {
            saveTile(tileInfo);
            updateScaleAndResolution(tileInfo.resolution);
        }
        getConnection().commit();
    }

    private boolean ensureMetadataTable() {
        // The unique index on name lets the INSERT OR REPLACE in updateMedataDataToDB overwrite an
        // item that has the same name.
        if (!SQLiteUtil.isTableExisted(getConnection(), "metadata")) {
            String sql = "CREATE TABLE IF NOT EXISTS metadata (name text, value text);";
            String indexSql = "CREATE UNIQUE INDEX IF NOT EXISTS metadata_idx  ON metadata (name);";
            SQLiteUtil.executeUpdate(getConnection(), sql);
            SQLiteUtil.executeUpdate(getConnection(), indexSql);
        }
        return true;
    }

    @Override
    protected void updateMedataDataToDB(UTFGridMetaData metaData) {
        // The base class writes its items first; the items below go into the same metadata table.
        super.updateMedataDataToDB(metaData);
        PreparedStatement ps2 = null;
        try {
            ps2 = conn.prepareStatement("INSERT or REPLACE INTO metadata (name,value) VALUES (?,?);");
            SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            insertOrUpdateMetadataItem(ps2, "layerName", metaData.layerName);
            insertOrUpdateMetadataItem(ps2, "description",
                    metaData.mapName + " created on " + dateformat.format(new Date()) + " by SuperMap iServer");
            insertOrUpdateMetadataItem(ps2, "format", "json");
            insertOrUpdateMetadataItem(ps2, "ext_spec_version", "201310");
            MBTilesUtil.insertOrUpdateMetadataItem(ps2, "mapStatusHashCode", metaData.mapStatusHashCode);
            // For example, origin x -180 and y 90 is stored as "-180.0,90.0".
            insertOrUpdateMetadataItem(ps2, "axis_origin", metaData.originalPoint.x + "," + metaData.originalPoint.y);
            insertOrUpdateMetadataItem(ps2, "axis_positive_direction", "RightDown");
            insertOrUpdateMetadataItem(ps2, "pixCell", String.valueOf(metaData.pixCell));
        } catch (SQLException e) {
            logger.error(e.getMessage());
        } finally {
            // The commit runs even after a failed insert, so items written before the failure are
            // kept.
            try {
                getConnection().commit();
            } catch (SQLException e) {
                logger.error(e.getMessage());
            } finally {
                SQLiteUtil.closeQuietly(ps2);
            }
        }
    }

    /**
     * Opens the connection on first use and reuses it afterwards. If SQLite cannot be loaded, conn
     * stays null and null is returned. When databaseFile is unset, its name comes from the
     * metadata and it is placed in cacheDir. Null metadata fails the instanceof test and throws
     * IllegalArgumentException.
     */
    protected Connection getConnection() {
        if (conn == null && SQLiteUtil.loadSQLite()) {
            if (databaseFile == null) {
                if (metaData instanceof UTFGridMetaData) {
                    UTFGridMetaData utfGridMetaData = metaData;
                    String utfgridName = getDatabaseFileName(utfGridMetaData);
                    this.databaseFile = new File(cacheDir, utfgridName);
                } else {
                    throw new IllegalArgumentException("MetaData's type is illegal");
                }
            }
            conn = SQLiteUtil.getConnection(databaseFile.getAbsolutePath());
        }
        return conn;
    }

    /**
     * The dpi is part of the name only when scales, resolutions and a coordinate system are all
     * present and the dpi is not equal to 96. All other cases use MBTilesUtil.getUTFGridName with
     * the same map, layer, EPSG, tile size and pixCell values.
     */
    private String getDatabaseFileName(UTFGridMetaData utfGridMetaData) {
        if (ArrayUtils.isNotEmpty(utfGridMetaData.scaleDenominators) && ArrayUtils.isNotEmpty(utfGridMetaData.resolutions)
                && utfGridMetaData.prjCoordSys != null) {
            double dpi = TileTool.getDpi(1.0 / utfGridMetaData.scaleDenominators[0], utfGridMetaData.resolutions[0],
                    utfGridMetaData.prjCoordSys.coordUnit);
            if (!TileTool.isDpiEqualsOrNot(dpi, 96.0)) {
                // For example, map "m", layer "l", EPSG 4326, 256 by 256 tiles, pixCell 4 and dpi
                // 90.7 give "m_l_4326_256X256_4_90.7000.utfgrid", since %g prints six significant
                // digits.
                return String.format("%s_%s_%s_%dX%d_%d_%g.utfgrid", utfGridMetaData.mapName,
                        utfGridMetaData.layerName, utfGridMetaData.prjCoordSys.epsgCode, utfGridMetaData.tileWidth,
                        utfGridMetaData.tileHeight, utfGridMetaData.pixCell, dpi);
            }

            return MBTilesUtil.getUTFGridName(utfGridMetaData.mapName, utfGridMetaData.layerName,
                    String.valueOf(utfGridMetaData.prjCoordSys.epsgCode), utfGridMetaData.tileWidth,
                    utfGridMetaData.tileHeight, utfGridMetaData.pixCell);
        }
        return MBTilesUtil.getUTFGridName(utfGridMetaData.mapName, utfGridMetaData.layerName,
                String.valueOf(utfGridMetaData.prjCoordSys.epsgCode),
                utfGridMetaData.tileWidth, utfGridMetaData.tileHeight, utfGridMetaData.pixCell);
    }

    /**
     * The LinkedHashMap keeps rows in query order. A repeated key_name keeps its first position
     * but takes the last JSON. An SQL error returns the rows read so far. The result set is closed
     * here, and getTile's finally block closes it again.
     */
    private Map<String, String> readKeyMap(ResultSet rs) {
        HashMap<String, String> kv = new LinkedHashMap<>();
        try {
            if (rs != null) {
                while (rs.next()) {
                    kv.put(rs.getString("key_name"), rs.getString("key_json"));
                }
            }
        } catch (SQLException e) {
            logError(e);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException e) {
                logError(e);
            }
        }
        return kv;
    }

    /**
     * Builds a square grid of blanks with pixRegion = tileWidth / pixCell rows of pixRegion spaces
     * each. For example, 256/4 gives 64 rows of 64 spaces, and integer division makes 250/4 give
     * 62. A pixCell of 0 throws ArithmeticException. The cached array itself is returned, so a
     * caller's change to it shows up on later calls.
     */
    protected JSONArray getSpaceGrid() {
        if (spaceGridCache == null) {
            spaceGridCache = new HashMap<>();
        }
        String key = metaData.tileWidth + "/" + metaData.pixCell;
        JSONArray spaceGrid = spaceGridCache.get(key);

        if (spaceGrid == null) {
            int pixRegion = metaData.tileWidth / metaData.pixCell;
            StringBuilder sb = new StringBuilder();
            spaceGrid = new JSONArray();
            for (int i = 0; i < pixRegion; i++) {
                sb.append(" ");
            }
            for (int i = 0; i < pixRegion; i++) {
                // The same StringBuilder object fills every row.
                spaceGrid.put(sb);
            }
            spaceGridCache.put(key, spaceGrid);
        }
        return spaceGrid;
    }

    /**
     * Returns false and writes nothing when tile data, grid or keys are missing or empty.
     * Otherwise it writes the grid, then the map row, then one grid_key row per stored key, plus
     * keymap rows for keys not already in keymap.
     */
    private boolean saveTile(UTFGridTileInfo tile) {
        if (tile.tileData == null || ArrayUtils.isEmpty(tile.tileData.getGrid())
                || ArrayUtils.isEmpty(tile.tileData.getKeys())) {
            return false;
        }
        UTFGridResult utfGridResult = tile.tileData;
        // "-1" is shared by every tile whose keys are a single empty string. All such tiles point
        // to one grid_utfgrid row, and each save overwrites it.
        String gridId = "-1";
        // hack 当 keys 只有一个空字符串的时候 认为是空的瓦片读出来的时候也会做处理
        if (utfGridResult.getKeys().length > 1 || !StringUtils.isEmpty(utfGridResult.getKeys()[0])) {
            // Any other tile gets its own id of resolution text, column and row. For example,
            // column 3 and row 5 give the resolution string followed by "_3_5".
            gridId = String.format("%s_%d_%d", MBTilesUtil.getResolutionString(tile.resolution), tile.x, tile.y);
        }
        String grid = FAST_JSON_UTILS.toJson(utfGridResult.getGrid(), new PropertyFilter[0]);
        saveGrid(gridId, grid);
        saveMapRecord(tile.x, tile.y, tile.resolution, gridId);
        for (String key : utfGridResult.getKeys()) {
            // Blank keys, judged after trim, get no JSON and are skipped on a non-empty tile;
            // getTile puts the blank key back at index 0 when reading.
            boolean empty = StringUtils.isEmpty(key.trim());
            String keyJson = null;
            if (!empty) {
                keyJson = FAST_JSON_UTILS.toJson(utfGridResult.getData().get(key), new PropertyFilter[0]);
            }

            // Storing the blank key of an empty tile as -99 gives that tile one grid_data row, so
            // tileExists and getTile still find it.
            if (empty && gridId.equals("-1")) {
                key = "-99"; // 空瓦片的空 key 记为 -99
                keyJson = "-99";
            }

            if (keyJson != null) {
                // Keys must be integer text. Otherwise Integer.parseInt throws
                // NumberFormatException and ends the save after the grid and map rows are already
                // written.
                saveGridKey(gridId, Integer.parseInt(key));
                // keymap is shared by all tiles, so the first JSON stored for a key number is kept
                // and later tiles with that number reuse it.
                if (!hasKey(key)) {
                    saveKeyJson(Integer.parseInt(key), keyJson);
                }
            }
        }
        return true;
    }

    private boolean hasKey(String key) {
        // The key is joined into the SQL text as is. Callers pass it only after Integer.parseInt
        // has accepted it.
        return existsByQuery("SELECT COUNT(key_name) FROM keymap WHERE key_name = " + key + ";");
    }

    private boolean ensureGridUtfgridTable() {
        if (!SQLiteUtil.isTableExisted(getConnection(), "grid_utfgrid")) {
            SQLiteUtil.executeUpdate(getConnection(),
                    "CREATE TABLE IF NOT EXISTS grid_utfgrid (grid_id varchar(255),grid_utfgrid blob);");
            // The unique index on grid_id lets saveGrid's INSERT OR REPLACE overwrite a tile's
            // grid instead of adding a second row.
            SQLiteUtil.executeUpdate(getConnection(),
                    "CREATE UNIQUE INDEX grid_utfgrid_lookup ON grid_utfgrid (grid_id);");
        }
        return true;
    }

    private boolean ensureGridKeyTable() {
        if (!SQLiteUtil.isTableExisted(getConnection(), "grid_key")) {
            SQLiteUtil.executeUpdate(getConnection(),
                    "CREATE TABLE IF NOT EXISTS grid_key (grid_id TEXT,key_name integer);");
            // Unique on the pair, so saving a tile again does not duplicate its key rows.
            SQLiteUtil.executeUpdate(getConnection(),
                    "CREATE UNIQUE INDEX grid_key_lookup ON grid_key (grid_id, key_name);");
        }
        return true;
    }

    private boolean ensureKeymapTable() {
        if (!SQLiteUtil.isTableExisted(getConnection(), "keymap")) {
            SQLiteUtil.executeUpdate(getConnection(),
                    "CREATE TABLE IF NOT EXISTS keymap (key_name integer,key_json TEXT);");
            // Unique on key_name, so each key number has at most one JSON row.
            SQLiteUtil.executeUpdate(getConnection(),
                    "CREATE UNIQUE INDEX keymap_lookup ON keymap (key_name);");
        }
        return true;
    }

    @Override
    protected void updateTables() {
        // When addField reports true, both views are dropped and recreated from the current SQL so
        // they expose map.create_time.
        if (MBTilesUtil.addField(getConnection(), "map", "create_time")) {
            SQLiteUtil.executeUpdate(getConnection(), "DROP VIEW IF EXISTS GRIDS;");
            SQLiteUtil.executeUpdate(getConnection(), gridsViewSql);
            SQLiteUtil.executeUpdate(getConnection(), "DROP VIEW IF EXISTS GRID_DATA;");
            SQLiteUtil.executeUpdate(getConnection(), gridDataViewSql);
        }
    }

    private boolean ensureMapTable() {
        if (!SQLiteUtil.isTableExisted(getConnection(), "map")) {
            // The primary key on resolution, column and row makes saveMapRecord's INSERT OR
            // REPLACE replace a tile's earlier map row.
            SQLiteUtil.executeUpdate(getConnection(),
                    "CREATE TABLE IF NOT EXISTS map " + "(zoom_level integer,resolution varchar(255), " +
                            "tile_column integer, tile_row integer, grid_id TEXT,create_time text," +
                            "primary key(resolution,tile_column,tile_row));");
        } else {
            // An existing map table may lack create_time; updateTables adds it and rebuilds the
            // views.
            updateTables();
        }
        return true;
    }

    private boolean ensureGridsView() {
        if (!SQLiteUtil.isTableExisted(getConnection(), "grids")) {
            SQLiteUtil.executeUpdate(getConnection(), gridsViewSql);
        }
        return true;
    }

    private boolean ensureGridDataView() {
        if (!SQLiteUtil.isTableExisted(getConnection(), "grid_data")) {
            SQLiteUtil.executeUpdate(getConnection(), gridDataViewSql);
        }
        return true;
    }

    private boolean saveGrid(String gridId, String grid) {
        String sql = "INSERT or REPLACE INTO grid_utfgrid (grid_id,grid_utfgrid) values(?,?);";
        // Stored as UTF-8 bytes, and getTile decodes them the same way.
        byte[] gridBytes = grid.getBytes(Charset.forName("utf-8"));
        return executeStatement(sql, gridId, gridBytes);
    }

    private boolean saveMapRecord(final long x, final long y, final double resolution, final String gridId) {
        String sql = "INSERT or REPLACE INTO map " +
                "(zoom_level,resolution,tile_column,tile_row,grid_id,create_time) values(?,?,?,?,?,?);";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // zoom_level is always -1 and create_time is the current local time as text. x and y are
        // boxed as Long and -1 as Integer, so executeStatement binds each with the matching
        // setter.
        return executeStatement(sql, -1, MBTilesUtil.getResolutionString(resolution), x, y, gridId, format.format(new Date()));
    }

    private boolean saveKeyJson(int key, String keyJson) {
        String sql = "INSERT or REPLACE INTO keymap (key_name,key_json) values(?,?);";
        return executeStatement(sql, key, keyJson);
    }

    private boolean saveGridKey(String gridId, int key) {
        String sql = "INSERT or REPLACE INTO grid_key (grid_id,key_name) values(?,?);";
        return executeStatement(sql, gridId, key);
    }

    /**
     * Binds each argument by its runtime type, starting at parameter 1. Types other than Integer,
     * String, Long and byte[] are left unbound. Returns false only on SQLException; a null
     * statement still gives true.
     */
    private boolean executeStatement(final String sql, Object... objects) {
        PreparedStatement ps = null;
        try {
            ps = getConnection().prepareStatement(sql);
            if (ps != null) {
                for (int i = 0; i < objects.length; i++) {
                    if (objects[i] instanceof Integer) {
                        ps.setInt(i + 1, (Integer) objects[i]);
                    }
                    else if (objects[i] instanceof String) {
                        ps.setString(i + 1, (String) objects[i]);
                    }
                    else if (objects[i] instanceof Long) {
                        ps.setLong(i + 1, (Long) objects[i]);
                    }
                    else if (objects[i] instanceof byte[]) {
                        ps.setBytes(i + 1, (byte[]) objects[i]);
                    }
                }
                ps.execute();
            }
        } catch (SQLException e) {
            logError(e);
            return false;
        } finally {
            SQLiteUtil.closeQuietly(ps);
        }
        return true;
    }

    private boolean existsByQuery(final String sql) {
        ResultSet rs = null;
        int count = 0;
        try {
            // Uses the conn field directly, not getConnection, so the connection must already be
            // open. The result of rs.next() is not checked, since COUNT returns exactly one row.
            rs = SQLiteUtil.executeQuery(conn, sql);
            if (rs != null) {
                rs.next();
                count = rs.getInt(1);
            }
        } catch (SQLException e) {
            logError(e);
        } finally {
            SQLiteUtil.closeQuietly(rs);
        }
        return count > 0;
    }

    @Override
    protected UTFGridMetaData getMetaDataFormDB() {
        UTFGridMetaData metaData = new UTFGridMetaData();
        super.fillMetaDataValuesFromDB(metaData);
        metaData.layerName = getMetadataItem("layerName");
        // A missing or non-numeric pixCell item throws NumberFormatException.
        metaData.pixCell = Integer.parseInt(getMetadataItem("pixCell"));
        metaData.tileRuleVersion = "1.0.0";
        return metaData;
    }

    @Override
    protected void createTables() {
        // The four tables are created before the two views, because the views join map,
        // grid_utfgrid, grid_key and keymap.
        ensureMetadataTable();
        ensureGridKeyTable();
        ensureKeymapTable();
        ensureMapTable();
        ensureGridUtfgridTable();
        ensureGridsView();
        ensureGridDataView();
    }

}
