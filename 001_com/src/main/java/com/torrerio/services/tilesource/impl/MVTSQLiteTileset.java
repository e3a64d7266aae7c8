/*
 * Stores vector tiles for one tileset in a SQLite database file and reads them back, on top of the
 * SQLite tileset base class, which supplies the inherited connection, metadata object and database
 * file fields. The constructor fixes the file path from the metadata. writeTilesToDB creates and
 * initialises that file on the first write, stores each tile's row and data through MBTilesUtil
 * under one shared key, and commits once per batch. Metadata is written as name/value rows and
 * read back into a new MVTTileMetaData, where the stored text for format and transparent is turned
 * back into typed fields.
 */
package com.torrerio.services.tilesource.impl;

import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.VectorTileData;
import com.torrerio.services.tilesource.ImageTileInfo;
import com.torrerio.services.tilesource.MBTilesUtil;
import com.torrerio.services.tilesource.MVTTileMetaData;
import com.torrerio.services.tilesource.Tile;
import com.torrerio.services.tilesource.Tileset;
import com.torrerio.services.tilesource.VectorTileInfo;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.SQLiteUtil;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * 矢量切片SQLite集合实现。
 */
public class MVTSQLiteTileset extends SQLiteTileset<MVTTileMetaData, VectorTileInfo> implements Tileset<MVTTileMetaData,
        VectorTileInfo> {

    /**
     * Uses the SQLiteTileset resource bundle, so the message keys used below, such as the update
     * and initialise failure messages, resolve against it.
     */
    protected static final LocLogger locLogger = LogUtil.getLocLogger(MVTSQLiteTileset.class,
            SQLiteTileset.resource);

    /**
     * INSERT or REPLACE relies on the unique index below: a second tile at the same resolution,
     * column and row replaces the old row instead of adding a duplicate.
     */
    static final String INSERT_TILE_SQL = "INSERT or REPLACE INTO tiles (resolution,tile_column,tile_row,tile_id," +
            "create_time,tile_data) values(?,?,?,?,?,?) ";

    static final String CREATE_TILES_TABLE_SQL = "CREATE TABLE IF NOT EXISTS tiles (resolution double, tile_column " +
            "integer, " + "tile_row " +
            "integer,tile_id text, create_time text, tile_data blob);";

    /**
     * One string holding two statements: a unique index on the tile position and a plain index on
     * tile_id.
     */
    static final String CREATE_TILES_INDEX_SQL = "CREATE UNIQUE INDEX IF NOT EXISTS  tiles_index on tiles" +
            "(resolution,tile_column,tile_row);" +
            "Create index tiles_id_index ON tiles(tile_id);";
    /**
     * Looks up one tile by its exact position and returns its id, creation time and data.
     */
    static final String SELECT_TILE_SQL = "select tile_id,create_time,tile_data from tiles where resolution=? and " +
            "" + "tile_column=? and tile_row=?";

    static final String DATABASE_FILE_SUFFIX = ".mvtsqlite";

    /**
     * Sets no database file, so writeTilesToDB returns without writing until a file has been
     * assigned.
     */
    MVTSQLiteTileset() {

    }

    /**
     * The file name joins map name, status hash and tile size, for example map "World", hash
     * "a1b2" and 256 by 256 tiles give "World_a1b2_256X256.mvtsqlite" inside the folder.
     */
    MVTSQLiteTileset(MVTTileMetaData metaData, File folder) {
        super(metaData, folder);
        // 初始化数据库文件路径
        String fileName = String.format("%s_%s_%dX%d", metaData.mapName, metaData.getStatusHashCode(),
                metaData.tileWidth, metaData.tileHeight);
        fileName = fileName + DATABASE_FILE_SUFFIX;
        databaseFile = new File(folder, fileName);
    }

    @Override
    protected void writeTilesToDB(List<VectorTileInfo> tileInfos) throws SQLException {
        // Without a target file the batch is dropped silently rather than raising an error.
        if (databaseFile == null) {
            return;
        }

        // The first write to a missing file creates and initialises it with this metadata, so the
        // connection is ready before statements are prepared on it.
        if (!databaseFile.exists()) {
            init(databaseFile, true, metaData);
        }

        PreparedStatement pstmt = null;
        double resolution;
        String tileKey;
        try {
            // One prepared statement is reused for every tile in the batch.
            pstmt = MBTilesUtil.getPutMapPreparedStatement(conn);
            for (VectorTileInfo tileInfo : tileInfos) {
                resolution = tileInfo.resolution;
                // The same key links the tile row and its data: resolution text plus x and y, for
                // example x 3 and y 5 end in "_3_5".
                tileKey = buildTileKey(tileInfo);
                MBTilesUtil.putTile(conn, pstmt, resolution, -1, tileInfo.x, tileInfo.y, tileKey);
                MBTilesUtil.putImage(conn, tileInfo.tileData.tileData, tileKey);
                // Each written tile's resolution is passed on to the base class as it is stored.
                this.updateScaleAndResolution(resolution);
            }
            // A single commit covers the whole batch. On an SQLException the error is logged and
            // rethrown before this commit runs, and the statement is closed in both cases.
            conn.commit();
        } catch (SQLException e) {
            locLogger.error(Tool.getExceptionMsg(resource.getMessage("MBTilesCache.update.failed"), e));
            throw e;
        } finally {
            SQLiteUtil.closeQuietly(pstmt);
        }
    }

    /**
     * Uses MBTilesUtil's resolution text, so the same resolution always gives the same key prefix.
     */
    private String buildTileKey(Tile tile) {
        return String.format("%s_%d_%d", MBTilesUtil.getResolutionString(tile.resolution), tile.x, tile.y);
    }

    /**
     * Writes the base rows first, then the vector-specific rows with INSERT or REPLACE, so
     * rerunning it overwrites each name. Errors are logged, not thrown, and the commit in finally
     * still runs after a failure, keeping any rows written before it.
     */
    @Override
    protected void updateMedataDataToDB(MVTTileMetaData metaData) {
        super.updateMedataDataToDB(metaData);
        PreparedStatement pstmt = null;
        try {
            pstmt = conn.prepareStatement("INSERT or REPLACE INTO metadata (name,value) VALUES (?,?);");
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // A missing rule version is stored as "1.1".
            MBTilesUtil.insertOrUpdateMetadataItem(pstmt, "version", metaData.tileRuleVersion == null ? "1.1" :
                    metaData.tileRuleVersion);
            MBTilesUtil.insertOrUpdateMetadataItem(pstmt, "mapStatusHashCode", metaData.mapStatusHashCode);
            // The description stamps the map name with the current local time in "yyyy-MM-dd
            // HH:mm:ss" form.
            MBTilesUtil.insertOrUpdateMetadataItem(pstmt, "description", metaData.mapName + " created on " +
                    dateFormat.format(new Date()) + " by SuperMap iServer");
            // Stores the format as a lower-case enum name, and falls back to "mvt" when none is
            // set.
            MBTilesUtil.insertOrUpdateMetadataItem(pstmt, "format", metaData.tileFormat != null ?
                    metaData.tileFormat.name().toLowerCase() : OutputFormat.MVT.name().toLowerCase());
            MBTilesUtil.insertOrUpdateMetadataItem(pstmt, "transparent", String.valueOf(metaData.transparent));
            // Stored as "x,y", for example "-180.0,90.0"; originalPoint must not be null here.
            MBTilesUtil.insertOrUpdateMetadataItem(pstmt, "axis_origin", Double.toString(metaData.originalPoint.x) +
                    "," + Double.toString(metaData.originalPoint.y));
            // With no index bounds, a null value is passed for this row.
            insertOrUpdateMetadataItem(pstmt, "indexBounds", metaData.indexBounds != null ? formatBounds
                    (metaData.indexBounds) : null);
        } catch (SQLException e) {
            locLogger.error(Tool.getExceptionMsg(resource.getMessage("MBTilesCache.initilize.failed", getName())
                    , e));
        } finally {
            try {
                conn.commit();
            } catch (SQLException e) {
                locLogger.error(e.getMessage(), e);
            } finally {
                SQLiteUtil.closeQuietly(pstmt);
            }
        }
    }

    @Override
    protected void updateTables() {
        // 矢量切片不需要处理
    }

    /**
     * Fills the base fields first, then sets bounds from the stored "indexBounds" text.
     */
    @Override
    protected MVTTileMetaData getMetaDataFormDB() {
        MVTTileMetaData metaData = new MVTTileMetaData();
        super.fillMetaDataValuesFromDB(metaData);
        String indexBoundsStr = getMetadataItem("indexBounds");
        metaData.bounds = formatedStrToRectangle2D(indexBoundsStr);

        String formatStr = getMetadataItem("format");
        OutputFormat format=null;
        // A blank or missing format leaves tileFormat null. Otherwise the text is upper-cased and
        // matched to an enum name, so "mvt" becomes MVT; a name with no match makes valueOf throw
        // IllegalArgumentException.
        if(StringUtils.isNotBlank(formatStr)&&!"".equalsIgnoreCase(formatStr)){
            format=OutputFormat.valueOf(formatStr.toUpperCase());
        }
        metaData.tileFormat=format;

        String transparentStr = getMetadataItem("transparent");
        boolean transparent = false;
        // Missing or blank text stays false; otherwise only "true", in any letter case, yields
        // true.
        if (StringUtils.isNotBlank(transparentStr)) {
            transparent = Boolean.parseBoolean(transparentStr);
        }
        metaData.transparent = transparent;
        return metaData;
    }

    @Override
    protected void createTables() throws SQLException {
        MBTilesUtil.createTables(conn, false);
    }

    @Override
    protected void clearByTileRange(double resolution, long xMin, long yMin, long xMax, long yMax) throws
            SQLException {
        // TODO: 待实现
    }

    @Override
    protected boolean tileExists(double resolution, long x, long y) {
        //TODO: 待实现
        return false;
    }

    /**
     * A missing tile or empty data yields an empty VectorTileInfo rather than null, with no data
     * and no creation time, so callers must check tileData.
     */
    @Override
    protected VectorTileInfo getTile(Tile tile) throws SQLException {
        VectorTileInfo tileInfo = new VectorTileInfo();
        ImageTileInfo imageTileInfo = MBTilesUtil.getTile(conn, tile.resolution, tile.x, tile.y, true);
        if (imageTileInfo == null || ArrayUtils.isEmpty(imageTileInfo.tileData)) {
            return tileInfo;
        }
        tileInfo.createTime = imageTileInfo.createTime;
        VectorTileData tileData = new VectorTileData();
        tileData.tileData = imageTileInfo.tileData;
        tileInfo.tileData = tileData;
        return tileInfo;
    }

    @Override
    protected String getDeleteTileSQL() {
        // TODO: 待实现
        return null;
    }

    /**
     * The name is built from the tileset id, for example id "7" gives "svtiles_tileset_7".
     */
    @Override
    public String getName() {
        return "svtiles_tileset_" + metaData.getTilesetId();
    }

    public void deleteAll() {
    }

}
