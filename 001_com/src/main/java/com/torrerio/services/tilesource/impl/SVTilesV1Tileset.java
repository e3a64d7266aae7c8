/*
 * Stores each vector tile as JSON text in a tiles table keyed by resolution, column and row, with
 * a creation-time string, and keeps the map origin and an "expands" value in the shared metadata
 * table. writeTilesToDB and getTile convert between VectorTileData and the flat V1 classes at the
 * bottom through encodeTileData and decodeTileData. getVersion returns "201310", the value
 * SVTilesTileSourceProvider checks to route a file to this class.
 */
package com.torrerio.services.tilesource.impl;

import com.alibaba.fastjson.serializer.PropertyFilter;
import com.torrerio.services.components.commontypes.KeywordsQueryParameterSet;
import com.torrerio.services.components.commontypes.PixelGeometry;
import com.torrerio.services.components.commontypes.PixelGeometryText;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.TextStyle;
import com.torrerio.services.components.commontypes.VectorFeature;
import com.torrerio.services.components.commontypes.VectorRecordSet;
import com.torrerio.services.components.commontypes.VectorTileData;
import com.torrerio.services.tilesource.MBTilesUtil;
import com.torrerio.services.tilesource.Tile;
import com.torrerio.services.tilesource.VectorMetaData;
import com.torrerio.services.tilesource.VectorTileInfo;
import com.torrerio.services.util.SQLiteUtil;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONException;

/**
 * 直接存储图层几何信息的矢量切片源。
 * 兼容保存到本地的旧版矢量切片
 */
public class SVTilesV1Tileset extends SVTilesTileset {
    /**
     * resolution is declared double but is bound as the string from
     * MBTilesUtil.getResolutionString both when writing and querying, so the two must yield the
     * same text for a lookup to hit.
     */
    private static final String createTilesTableSql = "CREATE TABLE IF NOT EXISTS tiles (resolution double, " +
            "tile_column integer, tile_row integer, tile_data text,create_time text);";
    /**
     * The unique index on resolution, tile_column and tile_row makes INSERT OR REPLACE overwrite a
     * tile written again at the same position instead of adding a row.
     */
    private static final String createTilesIndexSql = "CREATE UNIQUE INDEX IF NOT EXISTS tiles_index on " +
            "tiles(resolution,tile_column,tile_row) ";
    private static final String selectTileSql = "SELECT tile_data,create_time FROM tiles WHERE resolution=? AND tile_column=? AND " +
            "tile_row=?;";
    private static final String insertTileSql = "INSERT OR REPLACE INTO tiles (resolution,tile_column, tile_row, " +
            "tile_data,create_time) VALUES (?,?,?,?,?);";

    SVTilesV1Tileset() {
    }

    SVTilesV1Tileset(VectorMetaData vectorMetaData, File folder) {
        super(vectorMetaData, folder);
    }


    @Override
    protected void updateTables() {
        // Asks MBTilesUtil to add create_time to tiles; getTile and writeTilesToDB both use that
        // column.
        MBTilesUtil.addField(conn, "tiles", "create_time");
    }

    @Override
    protected void createTables() {
        // The parent creates metadata first; tiles and its index are created only when tiles is
        // missing.
        super.createTables();
        if (!SQLiteUtil.isTableExisted(conn, "tiles")) {
            SQLiteUtil.executeUpdate(conn, createTilesTableSql);
            SQLiteUtil.executeUpdate(conn, createTilesIndexSql);
        }
    }

    @Override
    protected VectorMetaData getMetaDataFormDB() {
        VectorMetaData metaData = new VectorMetaData();
        super.fillMetaDataValuesFromDB(metaData);

        String tileOrigin = getMetadataItem("tile_origin");
        String[] ts = tileOrigin.split(",");
        double x = NumberUtils.toDouble(ts[0]);
        double y = NumberUtils.toDouble(ts[1]);
        metaData.originalPoint = new Point2D(x, y);
        metaData.expands = getMetadataItem("expands");
        // tileRuleVersion comes from getVersion, not from the stored "version" row.
        metaData.tileRuleVersion = this.getVersion();
        return metaData;
    }

    @Override
    protected void writeTilesToDB(List<VectorTileInfo> tileInfos) throws SQLException {
        PreparedStatement ps = null;
        try {
            ps = conn.prepareStatement(insertTileSql);
            for (VectorTileInfo info : tileInfos) {
                String data = encodeTileData(info.tileData);
                // One prepared statement is reused and executed once per tile, bound in the column
                // order of insertTileSql.
                ps.setString(1, MBTilesUtil.getResolutionString(info.resolution));
                ps.setLong(2, info.x);
                ps.setLong(3, info.y);
                ps.setString(4, data);
                // create_time is the current local time as "yyyy-MM-dd HH:mm:ss", the text getTile
                // later hands to getCreateTime.
                ps.setString(5, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                ps.execute();
                updateScaleAndResolution(info.resolution);
            }
            // One commit covers the whole batch; a failure is logged and rethrown to the caller,
            // and the partial batch is left uncommitted.
            conn.commit();
        } catch (SQLException ex) {
            LOGGER.error(Tool.getExceptionMsg(resource.getMessage("MBTilesCache.update.failed"), ex));
            throw ex;
        } finally {
            SQLiteUtil.closeQuietly(ps);
        }
    }

    @Override
    protected VectorTileInfo getTile(Tile tile) throws SQLException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = conn.prepareStatement(selectTileSql);
            ps.setString(1, MBTilesUtil.getResolutionString(tile.resolution));
            ps.setLong(2, tile.x);
            ps.setLong(3, tile.y);
            rs = ps.executeQuery();
            // The unique index allows at most one matching row; only the first is read.
            if (rs.next()) {
                String data = rs.getString("tile_data");
                VectorTileData tileData = decodeTileData(data);
                VectorTileInfo tileInfo = new VectorTileInfo(tile, tileData);
                String dateTime = rs.getString("create_time");
                // A blank or null create_time leaves createTime unset.
                if (StringUtils.isNotBlank(dateTime)) {
                    tileInfo.createTime = getCreateTime(dateTime);
                }
                return tileInfo;
            }
        } catch (Exception ex) {
            // Any failure, JSON decode errors included, is logged with its message only and
            // treated like a missing tile.
            LOGGER.error(ex.getMessage());
        } finally {
            SQLiteUtil.closeQuietly(rs);
            SQLiteUtil.closeQuietly(ps);
        }
        // A miss or a failure returns an empty VectorTileInfo, never null, so callers cannot tell
        // the two apart by the return value.
        return new VectorTileInfo();

    }

    @Override
    protected void updateMedataDataToDB(VectorMetaData metaData) {
        // The parent writes "version" and commits; this adds "expands" and commits again, so the
        // two rows are committed separately.
        super.updateMedataDataToDB(metaData);
        PreparedStatement ps = null;
        try {
            ps = conn.prepareStatement("INSERT or REPLACE INTO metadata (name,value) VALUES (?,?);");
            insertOrUpdateMetadataItem(ps, "expands", metaData.expands);
        } catch (SQLException ex) {
            LOGGER.error(Tool.getExceptionMsg(resource.getMessage("MBTilesCache.initilize.failed", getName()), ex));
        } finally {
            try {
                conn.commit();
            } catch (SQLException e) {
                LOGGER.error(e.getMessage());
            }
            SQLiteUtil.closeQuietly(ps);
        }
    }

    private String encodeTileData(VectorTileData tileData) {
        // One V1 recordset per layer: a recordset for layer "roads" with one feature of id 7
        // becomes layer "roads" with a single geometry holding id 7 and copies of its parts and
        // points.
        VectorRecordsetForV1[] recordsets = new VectorRecordsetForV1[tileData.recordsets.length];
        for (int i = 0; i < tileData.recordsets.length; i++) {
            VectorRecordSet set = tileData.recordsets[i];
            PixelGeometryForV1[] geometriesArray = new PixelGeometryForV1[set.features.length];
            for (int j = 0; j < set.features.length; j++) {
                VectorFeature feature = set.features[j];
                PixelGeometryForV1 geometry = new PixelGeometryForV1();
                geometry.id = feature.id;
                geometry.parts = feature.geometry.parts.clone();
                // Every feature geometry is cast to PixelGeometry, so any other geometry type
                // raises ClassCastException here.
                geometry.points = ((PixelGeometry) feature.geometry).points.clone();
                if (feature.geometry instanceof PixelGeometryText) {
                    // texts and textStyle are copied only for PixelGeometryText, sharing the same
                    // objects instead of cloning them.
                    geometry.texts = ((PixelGeometryText) feature.geometry).texts;
                    geometry.textStyle = ((PixelGeometryText) feature.geometry).textStyle;
                }
                geometriesArray[j] = geometry;
            }
            VectorRecordsetForV1 recordset = new VectorRecordsetForV1();
            recordset.layer = set.layerName;
            recordset.geometries = geometriesArray;
            recordsets[i] = recordset;
        }
        VectorTileDataForV1 newTileData = new VectorTileDataForV1();
        newTileData.recordsets = recordsets;
        return FAST_JSON_UTILS.toJson(newTileData, new PropertyFilter[0]);
    }


    private VectorTileData decodeTileData(String tileData) throws JSONException {
        VectorTileDataForV1 newTileData = FAST_JSON_UTILS.fromJson(tileData, VectorTileDataForV1.class);

        VectorRecordSet[] recordsets = new VectorRecordSet[newTileData.recordsets.length];
        for (int i = 0; i < newTileData.recordsets.length; i++) {
            VectorRecordsetForV1 recordset = newTileData.recordsets[i];
            VectorFeature[] features = new VectorFeature[recordset.geometries.length];
            for (int j = 0; j < features.length; j++) {
                PixelGeometryForV1 geometryForV1 = recordset.geometries[j];
                PixelGeometry geometry = null;
                // Text geometry is chosen by textStyle alone: a record with texts but a null
                // textStyle decodes as a plain PixelGeometry and its texts are dropped.
                if (geometryForV1.textStyle != null) {
                    geometry = new PixelGeometryText();
                    ((PixelGeometryText) geometry).texts = geometryForV1.texts;
                    // The decoded style goes through the TextStyle constructor rather than being
                    // stored directly.
                    TextStyle style = new TextStyle(geometryForV1.textStyle);
                    ((PixelGeometryText) geometry).textStyle = style;
                } else {
                    geometry = new PixelGeometry();
                }
                // parts and points are assigned without cloning, unlike in encodeTileData.
                geometry.parts = geometryForV1.parts;
                geometry.points = geometryForV1.points;
                VectorFeature feature = new VectorFeature();
                feature.id = geometryForV1.id;
                feature.geometry = geometry;
                features[j] = feature;
            }
            VectorRecordSet set = new VectorRecordSet();
            set.features = features;
            set.layerName = recordset.layer;
            recordsets[i] = set;
        }
        VectorTileData vectorTileData = new VectorTileData();
        vectorTileData.recordsets = recordsets;
        return vectorTileData;
    }

    @Override
    protected String getVersion() {
        // Must stay equal to versionCode in SVTilesTileSourceProvider, which selects this class
        // when a file's "version" metadata has this value.
        return "201310";
    }


    @Override
    public QueryResult queryByKeywords(KeywordsQueryParameterSet queryParam) {
        // Keyword queries are not served; null comes back for any parameters.
        return null;
    }

    //------------ 兼容流程需要的内部类 --------------
    public static class VectorTileDataForV1 {
        /**
         * JSON root: one entry per recordset, in the order of VectorTileData.recordsets.
         */
        public VectorRecordsetForV1[] recordsets;
    }

    public static class VectorRecordsetForV1 {
        /**
         * These public fields are the JSON keys; layer carries VectorRecordSet.layerName.
         */
        public String layer;
        public PixelGeometryForV1[] geometries;
    }

    public static class PixelGeometryForV1 {
        /**
         * Flat geometry: id, integer point and part arrays and, for text geometries, texts with
         * textStyle.
         */
        public int id;
        public int[] points;
        public int[] parts;
        public String[] texts;
        public TextStyle textStyle;
    }

}
