/*
 * Stores image tiles in an SQLite file laid out like MBTiles, either as standard MBTiles (zoom
 * levels, flipped rows, bounds kept as WGS84) or as a looser layout keyed by resolution. The
 * constructor decides which mode applies, names the file and calls init. Tile positions live in a
 * map table that points to tile IDs, and image bytes live in an images table keyed by the same
 * IDs, all reached through MBTilesUtil. The standardMBTiles flag on the shared metaData chooses
 * row flipping, origin and bounds conversion in the read, write, clear and metadata paths.
 */
package com.torrerio.services.tilesource.impl;

import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.tilesource.DatabaseFile;
import com.torrerio.services.tilesource.ImageMetaData;
import com.torrerio.services.tilesource.ImageTileInfo;
import com.torrerio.services.tilesource.ImageTileset;
import com.torrerio.services.tilesource.MBTilesUtil;
import com.torrerio.services.tilesource.SMTilesMetaData;
import com.torrerio.services.tilesource.Tile;
import com.torrerio.services.util.CoordinateConversionTool;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.PrjCoordSysConversionTool;
import com.torrerio.services.util.SQLiteUtil;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

public class SMTilesTileset extends SQLiteTileset<SMTilesMetaData, ImageTileInfo> implements DatabaseFile, ImageTileset {
    private static final String deleteTilesSql = "DELETE FROM tiles;";

    private static final String deleteImageSql = "DELETE FROM images where tile_id=?";

    private static final String insertMetadataSql = "INSERT or REPLACE INTO metadata (name,value) VALUES (?,?);";

    private static final String deleteMapSql = "DELETE FROM map where resolution=? and tile_column=? and tile_row=?";

    /**
     * The resolution goes in as text through %s, using the string from getResolutionString, and
     * the four tile bounds go in as %d longs; the statement is built by String.format, not with
     * bound parameters.
     */
    private static final String deleteMapRangeSql = "DELETE FROM map where resolution=%s and tile_column>= %d and tile_column<=%d and tile_row>=%d and tile_row<=%d";


    private static final String mbtilesFormat = "mbtiles";
    /**
     * Written as the ext_spec_version metadata item.
     */
    private static final String extSpecVersion = "201310";

    private static final LocLogger logger = LogUtil.getLocLogger(SMTilesTileset.class, SMTilesTileset.resource);


    public SMTilesTileset() {
    }

    SMTilesTileset(SMTilesMetaData metaData, File databaseFileDir) {
        super(metaData, databaseFileDir);
        // Standard mode is used only when the metadata asks for it and MBTilesUtil confirms that
        // the EPSG code, origin, tile size and resolutions fit the spec.
        boolean isStandardMBTiles = metaData.standardMBTiles && MBTilesUtil.isMBTilesSpec(String.valueOf(metaData.prjCoordSys.epsgCode), metaData.originalPoint,
                metaData.tileWidth, metaData.tileHeight, metaData.resolutions);
        // The file name is built from the map name, status hash code, tile size, format,
        // transparency and the checked flag, so caches with different settings get different
        // files.
        String name = MBTilesUtil.getMbtilesNameFromMetadata(metaData.mapName, metaData.mapStatusHashCode, metaData.tileWidth, metaData.tileHeight,
                metaData.tileFormat.name(), metaData.transparent, isStandardMBTiles);
        this.databaseFile = new File(databaseFileDir, name);
        // The checked flag is written back before init, so later code sees the confirmed mode
        // rather than the requested one.
        this.metaData.standardMBTiles = isStandardMBTiles;
        init(this.databaseFile, true, metaData);
    }

    /**
     * 清空缓存
     */
    public void deleteAll() {
        // Clears the tiles table, commits, and then vacuums to shrink the file. An SQLException is
        // only logged, so the caller cannot tell that the clear failed.
        PreparedStatement deleteTilesStmt = null;
        try {
            deleteTilesStmt = conn.prepareStatement(deleteTilesSql);
            deleteTilesStmt.execute();
            conn.commit();
            vacuum();
        } catch (SQLException e) {
            String errorMsg = resource.getMessage("MBTilesCache.update.failed");
            logger.error(Tool.getExceptionMsg(errorMsg, e));
        } finally {
            SQLiteUtil.closeQuietly(deleteTilesStmt);
        }
    }


    @Override
    public String getName() {
        // Returns null before metadata exists; the prefix tells the two modes apart.
        if (this.metaData == null) {
            return null;
        }

        if (this.metaData.standardMBTiles) {
            return "standardmbtiles" + "_" + "tileset" + "_" + this.metaData.getTilesetId();
        } else {
            return "smtiles" + "_" + "tileset" + "_" + this.metaData.getTilesetId();
        }

    }


    @Override
    protected void clearByTileRange(double resolution, long minX, long minY, long maxX, long maxY) throws SQLException {
        PreparedStatement deleteMapRangeStmt = null;
        // In standard mode rows are stored flipped, and flipping reverses their order. So the
        // flipped maxY becomes the new minY and the flipped minY becomes the new maxY; for rows 2
        // to 5 the range becomes displaceY(5) to displaceY(2). A negative level skips the flip.
        int level = MBTilesUtil.getLevel(resolution, String.valueOf(getWkid(metaData)));
        if (this.metaData.standardMBTiles && level >= 0) {
            long tempY = MBTilesUtil.displaceY(level, minY);
            minY = MBTilesUtil.displaceY(level, maxY);
            maxY = tempY;
        }
        try {
            // Tile IDs are collected before the map rows are deleted, because afterwards they
            // could no longer be found to remove their images.
            List<String> tileIDs = MBTilesUtil.selectTileID(conn, MBTilesUtil.getResolutionString(resolution), minX, maxX, minY, maxY);
            deleteMapRangeStmt = conn.prepareStatement(String.format(deleteMapRangeSql, MBTilesUtil.getResolutionString(resolution), minX, maxX, minY, maxY));

            for (String tileID : tileIDs) {
                // Only IDs longer than six characters have their image rows deleted; shorter IDs
                // keep theirs.
                if (tileID.length() > 6) {
                    try (PreparedStatement deleteImageStmt = conn.prepareStatement(deleteImageSql)){
                        deleteImageStmt.setString(1, tileID);
                        deleteImageStmt.execute();
                    }
                }

            }
            deleteMapRangeStmt.execute();
            // All deletes are committed together once. An SQLException propagates to the caller,
            // and the range statement is still closed.
            conn.commit();
        } finally {
            SQLiteUtil.closeQuietly(deleteMapRangeStmt);
        }
    }

    /**
     * <p>
     * 判断瓦片是否存在。
     *
     * @param resolution 瓦片分辨率。
     * @param x          瓦片所在列号。
     * @param y          瓦片所在行号。
     * @return true：存在；false：不存在。
     */
    @Override
    protected boolean tileExists(double resolution, long x, long y) {
        return MBTilesUtil.tileExists(conn, resolution, x, y);
    }

    /**
     * 根据指定的瓦片请求，从缓存中返回瓦片信息对象ImageTileInfo.
     *
     * @param tile 瓦片请求信息。
     * @return 瓦片信息对象ImageTileInfo。
     * @throws SQLException 操作数据库异常
     */
    @Override
    protected ImageTileInfo getTile(Tile tile) throws SQLException {
        ImageTileInfo tileInfo = null;
        if (this.metaData.standardMBTiles) {
            // Standard files are indexed by level, so the resolution is turned into a level and
            // the row flipped before lookup; otherwise the raw resolution, column and row are
            // used.
            int level = MBTilesUtil.getLevel(tile.resolution, getEpsgCode());
            long tempY = MBTilesUtil.displaceY(level, tile.y);
            tileInfo = MBTilesUtil.getTileByLevel(conn, level, tile.x, tempY, true);

        } else {
            tileInfo = MBTilesUtil.getTile(conn, tile.resolution, tile.x, tile.y, true);
        }

        return tileInfo;
    }


    @Override
    protected String getDeleteTileSQL() {
        // Callers must bind the parameters in the order resolution, column, row.
        return deleteMapSql;
    }

    /**
     * 将瓦片及其图片写入数据库
     *
     * @param tileInfoList tileInfoList
     * @throws SQLException
     */
    @Override
    protected void writeTilesToDB(List<ImageTileInfo> tileInfoList) throws SQLException {
        PreparedStatement mapInsertStat = null;
        try {

            // for tiles
            mapInsertStat = MBTilesUtil.getPutMapPreparedStatement(conn);
            // IDs of images already stored in this batch, so that repeated pure images are written
            // only once per call.
            List<String> putImageIDs = new ArrayList<String>();
            for (ImageTileInfo tile : tileInfoList) {
                // Snapping to a cached resolution keeps map rows keyed by the exact stored value.
                double resolution = this.findMatchingResolution(tile.resolution);
                // The tile ID is derived from the tile data, so the map row and the image row
                // share it.
                String tileID = MBTilesUtil.getTileID(tile.tileData, tile);
                if (this.metaData.standardMBTiles) {
                    int level = MBTilesUtil.getLevel(resolution, getEpsgCode());
                    MBTilesUtil.putTile(conn, mapInsertStat, resolution, level, tile.x, MBTilesUtil.displaceY(level, tile.y), tileID);
                } else {
                    // Level -1 is passed when the file is not standard MBTiles, and the row is
                    // stored unflipped.
                    MBTilesUtil.putTile(conn, mapInsertStat, resolution, -1, tile.x, tile.y, tileID);
                }
                // 如果是分布式
                if (MBTilesUtil.isDistributedPureImage(tile.tileData)) {
                    if (!putImageIDs.contains(tileID)) {
                        // 存储分布式图片
                        MBTilesUtil.putImage(conn, MBTilesUtil.transformPureImageToCommonImageData(tile.tileData), tileID);
                        putImageIDs.add(tileID);
                    }
                } else {
                    MBTilesUtil.putImage(conn, tile.tileData, tileID);
                }
                // for max resolution and min resolution
                updateScaleAndResolution(resolution);
            }

            // The whole batch is committed once. On SQLException the error is logged and
            // rethrown, so callers can tell that the batch failed.
            conn.commit();
        } catch (SQLException e) {
            String errorMsg = resource.getMessage("MBTilesCache.update.failed");
            logger.error(Tool.getExceptionMsg(errorMsg, e));
            throw e;
        } finally {
            SQLiteUtil.closeQuietly(mapInsertStat);
        }
    }

    /**
     * Returns the cached resolution that MBTilesUtil treats as equal to the given one, or the
     * input unchanged when nothing matches or no resolutions are cached. If 0.5000000001 counts as
     * equal to a cached 0.5, then 0.5 is returned.
     */
    private double findMatchingResolution(double resolution) {
        ImageMetaData imageMetaData = (ImageMetaData) this.getMetaData();
        if (ArrayUtils.isEmpty(imageMetaData.resolutions)) {
            return resolution;
        }
        for (double cached : imageMetaData.resolutions) {
            if (MBTilesUtil.isResolutionEqualsOrNot(resolution, cached)) {
                return cached;
            }
        }
        return resolution;
    }

    /**
     * 创建MBTiles所需的表
     *
     * @throws SQLException
     */
    @Override
    protected void createTables() throws SQLException {
        MBTilesUtil.createTables(conn, this.metaData.standardMBTiles);
    }

    /**
     * 将SMTilesMetaData信息写入数据库。
     *
     * @param metaData 待写入数据库的SMTilesMetaData信息。
     */
    @Override
    protected void updateMedataDataToDB(SMTilesMetaData metaData) {
        // 不能修改原metaData对象里的内容
        SMTilesMetaData newMetaData = metaData.copy();
        if (newMetaData.standardMBTiles && newMetaData.bounds != null) {
            // Standard MBTiles keeps bounds in WGS84, so the copy is converted from Web Mercator;
            // getMetaDataFormDB converts them back.
            newMetaData.bounds = CoordinateConversionTool.convert(newMetaData.bounds, PrjCoordSysConversionTool.getWebMercator(), PrjCoordSysConversionTool.getWGS1984());
        }

        // The base class writes the shared items first; the items below are written afterwards and
        // committed together.
        super.updateMedataDataToDB(newMetaData);
        PreparedStatement metadataInsertStat = null;
        try {
            // for metadata items
            metadataInsertStat = conn.prepareStatement(insertMetadataSql);
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            MBTilesUtil.insertOrUpdateMetadataItem(metadataInsertStat, "type", "baselayer");
            // When no tile rule version is set, 1.1 is written.
            MBTilesUtil.insertOrUpdateMetadataItem(metadataInsertStat, "version", newMetaData.tileRuleVersion == null ? "1.1" : newMetaData.tileRuleVersion);
            MBTilesUtil.insertOrUpdateMetadataItem(metadataInsertStat, "ext_spec_version", extSpecVersion);
            MBTilesUtil.insertOrUpdateMetadataItem(metadataInsertStat, "mapStatusHashCode", newMetaData.mapStatusHashCode);
            // The description includes the current local time, so it changes on each metadata
            // write.
            MBTilesUtil.insertOrUpdateMetadataItem(metadataInsertStat, "description", newMetaData.mapName + " created on " + df
                    .format(new Date()) + " by Example Tile Service");
            MBTilesUtil.insertOrUpdateMetadataItem(metadataInsertStat, "format", newMetaData.tileFormat.name().toLowerCase());
            MBTilesUtil.insertOrUpdateMetadataItem(metadataInsertStat, "compatible", Boolean.toString(newMetaData.standardMBTiles));
            MBTilesUtil.insertOrUpdateMetadataItem(metadataInsertStat, "transparent", String.valueOf(newMetaData.transparent));
            String originString;
            String axisDirection;
            Point2D origin;
            // Standard tiles count rows upward from the MBTiles origin, hence RightUp; other files
            // use the map's own origin with rows counted downward.
            if (newMetaData.standardMBTiles) {
                origin = MBTilesUtil.getOrigin();
                axisDirection = "RightUp";
                origin.y = origin.x;
            } else {
                origin = this.metaData.originalPoint;
                axisDirection = "RightDown";
            }
            originString = Double.toString(origin.x) + "," + Double.toString(origin.y);
            MBTilesUtil.insertOrUpdateMetadataItem(metadataInsertStat, "axis_origin", originString);
            MBTilesUtil.insertOrUpdateMetadataItem(metadataInsertStat, "axis_positive_direction", axisDirection);

            conn.commit();
        } catch (SQLException e) {
            // Failures are logged, not rethrown, so the base class's metadata may already be
            // stored while these items are not.
            String errorMsg = resource.getMessage("MBTilesCache.initilize.failed", "mbtiles");
            logger.error(Tool.getExceptionMsg(errorMsg, e));
        } finally {
            SQLiteUtil.closeQuietly(metadataInsertStat);
        }
    }


    /**
     * 从缓存中读取SMTiles缓存的专有metaData信息，包括format、transparent
     *
     * @return SMTilesMetaData SMTiles专有metaData信息
     */
    @Override
    protected SMTilesMetaData getMetaDataFormDB() {
        SMTilesMetaData smTilesMetaData = new SMTilesMetaData();

        // The base class fills the shared fields first; the code below adds format, transparency,
        // mode, origin and converted bounds.
        super.fillMetaDataValuesFromDB(smTilesMetaData);
        // restore couple of metaData values
        OutputFormat tileFormat = null;
        String tileFormatResult = getMetadataItem("format");
        if (StringUtils.isNotBlank(tileFormatResult) && !"".equalsIgnoreCase(tileFormatResult)) {
            // The stored lowercase name is upper-cased to match the OutputFormat constant. An
            // unknown name makes valueOf throw, and a blank value leaves the format null.
            tileFormat = OutputFormat.valueOf(tileFormatResult.toUpperCase());
        }


        smTilesMetaData.tileFormat = tileFormat;
        // Transparency defaults to false when the item is missing or blank.
        boolean transparent = false;
        String transparentResult = getMetadataItem("transparent");
        if (StringUtils.isNotBlank(transparentResult)) {
            transparent = Boolean.parseBoolean(transparentResult);
        }
        smTilesMetaData.transparent = transparent;
        // A missing compatible item gives Boolean.valueOf(null), which is false, so such files are
        // read as non-standard.
        smTilesMetaData.standardMBTiles = Boolean.valueOf(getMetadataItem("compatible"));
        if (smTilesMetaData.standardMBTiles) {
            // The origin is not read from the file in standard mode; the MBTiles origin from
            // MBTilesUtil is used instead.
            smTilesMetaData.originalPoint = MBTilesUtil.getOrigin();
            if (smTilesMetaData.bounds != null) {
                smTilesMetaData.bounds = CoordinateConversionTool.convert(smTilesMetaData.bounds, PrjCoordSysConversionTool.getWGS1984(), PrjCoordSysConversionTool.getWebMercator());
            }
        }
        return smTilesMetaData;
    }

    /**
     * 版本更新
     */
    @Override
    protected void updateTables() {
        MBTilesUtil.updateTable(conn);
    }


    @Override
    public void put(ImageTileInfo tileInfo) {
        if (this.metaData.standardMBTiles) {
            // In standard mode, tiles that do not fit the spec for this EPSG code are rejected
            // with an IllegalArgumentException that has no message, before anything is written.
            if (!MBTilesUtil.isSpecTile(getEpsgCode(), tileInfo)) {
                throw new IllegalArgumentException();
            }
        }

        super.put(tileInfo);
    }

    private String getEpsgCode() {
        return String.valueOf(this.metaData.prjCoordSys.epsgCode);
    }

    @Override
    public boolean append(double[] toAppendScales, double[] toAppendResolutions, Rectangle2D toAppendBounds, String tileVersion) {
        if (toAppendResolutions != null) {
            for (double resolution : toAppendResolutions) {
                // Round-tripping through the resolution string brings each value to the same form
                // as the stored ones, so duplicate checks compare like with like.
                double temp = Double.parseDouble(MBTilesUtil.getResolutionString(resolution));
                // Double-checked: the unsynchronized test skips the lock when the value is already
                // present, and the second test under the lock stops two threads from adding the
                // same value.
                if (!containResoution(resolutionsCache, temp)) {
                    synchronized (resolutionsCache) {
                        if (!containResoution(resolutionsCache, temp)) {
                            resolutionsCache.add(temp);
                        }
                    }
                }

                try {
                    // The whole cache is written again after each appended resolution. On the
                    // first failure false is returned, and the remaining resolutions and the
                    // bounds are left unprocessed.
                    updateScalesResolutions(resolutionsCache);
                } catch (SQLException e) {
                    String loggerMessage = org.apache.commons.lang3.StringUtils.join(new String[]{"update resolutions failed! FilePath:", this.databaseFile.getAbsolutePath(), ";resolutions:", StringUtils.join(toAppendResolutions, ",")});
                    logger.warn(loggerMessage, e);
                    return false;
                }
            }
        }

        if (toAppendBounds != null) {
            try {
                // The stored bounds grow to the union of the current bounds and the appended ones.
                updateBounds(Rectangle2D.union(this.metaData.bounds, toAppendBounds));
            } catch (SQLException e) {
                String loggerMessage = org.apache.commons.lang3.StringUtils.join(new String[]{"update bounds failed! FilePath:", this.databaseFile.getAbsolutePath(), ";bounds:", formatBounds(toAppendBounds)});
                logger.warn(loggerMessage, e);
                return false;
            }
        }
        // Also returned when both the resolutions and the bounds are null.
        return true;
    }
}
