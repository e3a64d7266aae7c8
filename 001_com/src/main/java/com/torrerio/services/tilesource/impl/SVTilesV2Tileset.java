/*
 * Stores vector tiles in SQLite as text. Each tile becomes a row in tiles with an id of the form
 * resolution_x_y. Each feature's geometry becomes a JSON string in geometries, tied to that id,
 * and its attributes a JSON string in attributes, keyed by layer and feature id. Writing runs
 * writeTilesToDB → insertTileRow → writeFeatures → writeGeometry/writeAttributes and commits at
 * the end. Reading runs getTile → queryTileRecord → readTileFeatures, which groups rows per layer
 * before buildTileData orders them. Writing, reading and keyword queries share geometry and
 * attribute converters built lazily from the metadata, so coordinateType must be set before first
 * use.
 */
package com.torrerio.services.tilesource.impl;

import com.alibaba.fastjson.serializer.PropertyFilter;
import com.torrerio.services.components.commontypes.CoordinateType;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.KeywordsQueryParameterSet;
import com.torrerio.services.components.commontypes.MapGeometry;
import com.torrerio.services.components.commontypes.PixelGeometry;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.VectorFeature;
import com.torrerio.services.components.commontypes.VectorGeometry;
import com.torrerio.services.components.commontypes.VectorRecordSet;
import com.torrerio.services.components.commontypes.VectorTileData;
import com.torrerio.services.components.commontypes.VectorTileLayer;
import com.torrerio.services.rest.util.JsonConverter;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONException;

/**
 * 以sqlite数据库的方式存储矢量切片
 * 通过字符串的方式存储矢量的几何数据和属性
 *
 */
public class SVTilesV2Tileset extends SVTilesTileset {
    /**
     * Converts a geometry to and from the text stored in geometries.geometry_data;
     * GeometryConverterFactory always supplies SMJsonGoemetryConverter.
     */
    protected interface GeometryConverter {
        String encode(VectorGeometry geometry);

        VectorGeometry decode(String data);
    }

    /**
     * Converts a feature's attribute map to and from the text stored in attributes.attr_data.
     */
    protected interface AttributeConverter {
        String encode(Map<String, Object> attribute);

        Map<String, Object> decode(String data);
    }

    /**
     * Built on first call to takeTask and then reused for every later tile and query; it is never
     * reset, so a coordinateType changed after first use is not seen.
     */
    private GeometryConverter geometryConverter;
    /**
     * Built on first call to getAttributeConverter and reused afterwards, like the geometry
     * converter.
     */
    private AttributeConverter attributeConverter;

    /**
     * @param metaData ：不可以为null
     */
    SVTilesV2Tileset(VectorMetaData metaData, File rootDir) {
        super(metaData, rootDir);
    }

    /**
     * Passes no metadata or root directory to the superclass.
     */
    SVTilesV2Tileset() {
    }

    /**
     * Fixed version tag of this text-based storage layout.
     */
    @Override
    protected String getVersion() {
        return "201401";
    }

    /**
     * The three statements are prepared once and reused for every tile and feature. Failures
     * inside the insert helpers are logged and skipped, so one bad row does not stop the batch.
     * The commit sits in finally, so rows written before an escaping exception are still
     * committed.
     */
    @Override
    protected void writeTilesToDB(List<VectorTileInfo> tileInfos) throws SQLException {
        List<String> temp = new ArrayList<>();

        try (PreparedStatement insertTile = conn.prepareStatement(SVTilesSQL.INSERT_TILE);
             PreparedStatement insertGeometry = conn.prepareStatement(SVTilesSQL.INSERT_GEOMETRY);
             PreparedStatement insertAttribute = conn.prepareStatement(SVTilesSQL.INSERT_ATTRIBUTE)) {

            for (VectorTileInfo one : tileInfos) {
                // For x=3, y=5 the id is the resolution string followed by "_3_5". The same id is
                // written into every geometry row of this tile, and reads join on it.
                final String tileId = getTileKey(one);
                VectorTileData data = one.tileData;

                insertTileRow(one, tileId, insertTile);

                for (VectorRecordSet recordset : data.recordsets) {
                    writeFeatures(tileId, recordset.layerName, recordset.features, temp, insertGeometry, insertAttribute);
                }
                // A failure here is only logged, so the tile's rows already written still get
                // committed.
                try {
                    updateScaleAndResolution(one.resolution);
                } catch (SQLException e) {
                    LOGGER.warn(e.getMessage());
                }
            }
        } finally {
            conn.commit();
        }
    }

    /**
     * Concatenates the resolution string from MBTilesUtil with x and y, separated by underscores.
     * The resolution uses the same string form as insertTileRow and queryTileRecord, so ids stay
     * consistent with the lookup columns.
     */
    private String getTileKey(Tile one) {
        return String.format("%s_%d_%d", MBTilesUtil.getResolutionString(one.resolution), one.x, one.y);
    }

    /**
     * INSERT or REPLACE meets the unique index on (resolution, tile_column, tile_row), so writing
     * the same tile again replaces its row. create_time is the current local time as "yyyy-MM-dd
     * HH:mm:ss". An SQLException is logged, not rethrown.
     */
    private void insertTileRow(Tile tileRow, String tileId, PreparedStatement insertTileStatement) {
        try {
            String resolution = MBTilesUtil.getResolutionString(tileRow.resolution);
            insertTileStatement.setString(1, resolution);
            insertTileStatement.setLong(2, tileRow.x);
            insertTileStatement.setLong(3, tileRow.y);
            insertTileStatement.setString(4, tileId);
            insertTileStatement.setString(5, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            insertTileStatement.execute();
        } catch (SQLException e) {
            LOGGER.error(e.getMessage());
        }
    }

    /**
     * Writes each feature's geometry first and then its attributes; features must not be null, or
     * the loop throws.
     */
    private void writeFeatures(String tileKey,
                               String layerName,
                               VectorFeature[] features,
                               List<String> temp,
                               PreparedStatement insertGeometryStatement,
                               PreparedStatement insertAttributeStatement) {
        for (VectorFeature feature : features) {
            writeGeometry(tileKey, layerName, feature.id, feature.geometry, insertGeometryStatement);
            writeAttributes(layerName,
                    feature.id,
                    feature.attributes,
                    feature.searchValues,
                    insertAttributeStatement,
                    temp);
        }
    }

    /**
     * The unique index on (layer, fid, tile_id) makes a rewrite of the same feature in the same
     * tile replace the old row. The same feature in another tile gets its own row, because each
     * tile holds its own clipped geometry.
     */
    private void writeGeometry(String tileId, String layerName, int fid, VectorGeometry geometry, PreparedStatement insertGeometryStatement) {
        try {
            String data = takeTask().encode(geometry);
            insertGeometryStatement.setString(1, layerName);
            insertGeometryStatement.setInt(2, fid);
            insertGeometryStatement.setString(3, tileId);
            insertGeometryStatement.setString(4, data);
            insertGeometryStatement.execute();
        } catch (SQLException e) {
            LOGGER.error(e.getMessage());
        }
    }

    /**
     * Attribute rows are keyed only by (layer, fid), not by tile. A feature present in several
     * tiles therefore has one attribute row, and the last write wins. Null attributes write no
     * row. When containAttributes is set, the inner join in SELECT_TILE_FEATURES then also drops
     * that feature's geometry on read.
     */
    private void writeAttributes(String layerName, int fid, Map<String, Object> attributes, String searchValues, PreparedStatement insertAttributeStatement, List<String> temp) {
        if (attributes == null) {
            return;
        }

        String attrData = getAttributeConverter().encode(attributes);
        try {
            insertAttributeStatement.setString(1, layerName);
            insertAttributeStatement.setInt(2, fid);
            insertAttributeStatement.setString(3, attrData);
            insertAttributeStatement.setString(4, searchValues);
            insertAttributeStatement.execute();
        } catch (SQLException e) {
            LOGGER.error(e.getMessage());
        }
    }

    @Override
    protected VectorMetaData getMetaDataFormDB() {
        VectorMetaData metaData = new VectorMetaData();
        super.fillMetaDataValuesFromDB(metaData);
        String axisOrigin = getMetadataItem("axis_origin");
        String[] arr = axisOrigin.split(",");
        double x = NumberUtils.toDouble(arr[0]);
        double y = NumberUtils.toDouble(arr[1]);
        metaData.originalPoint = new Point2D(x, y);
        String layerInfo = getMetadataItem("layer_info");

        // If layer_info is not valid JSON, the error is logged and metaData.layers stays unset.
        try {
            List<VectorTileLayer> layers = JsonConverter.parseJsonToList(layerInfo, VectorTileLayer.class);
            metaData.layers = layers.toArray(new VectorTileLayer[layers.size()]);
        } catch (JSONException e) {
            LOGGER.error(e.getMessage());
        }

        // Boolean.parseBoolean treats any value other than a case-insensitive "true" as false.
        boolean containAttributes = Boolean.parseBoolean(getMetadataItem("contain_attributes"));
        metaData.containAttributes = containAttributes;

        String compressTolerance = getMetadataItem("compress_tolerance");
        if (!StringUtils.isBlank(compressTolerance)) {
            // A value that is not an integer throws NumberFormatException from here.
            metaData.compressTolerance = Integer.parseInt(compressTolerance);
        }

        String coordinateType = getMetadataItem("coordinate_type");
        if (StringUtils.isNotBlank(coordinateType)) {
            // The text must exactly match a CoordinateType constant name, or Enum.valueOf throws
            // IllegalArgumentException.
            metaData.coordinateType = Enum.valueOf(CoordinateType.class, coordinateType);
        }

        String containCutEdges = getMetadataItem("contain_cutedges");
        if (StringUtils.isNotBlank(containCutEdges)) {
            metaData.containCutEdges = Boolean.valueOf(containCutEdges);
        }

        return metaData;
    }

    /**
     * Writes the base items first, then each extra item with INSERT or REPLACE by name, so
     * repeated calls overwrite instead of duplicating. metaData.originalPoint must be non-null.
     * The commit runs in finally even after an error, and the statement is closed only after it.
     */
    @Override
    protected void updateMedataDataToDB(VectorMetaData metaData) {
        super.updateMedataDataToDB(metaData);

        PreparedStatement metaItemStatement = null;
        try {
            metaItemStatement = conn.prepareStatement("INSERT or REPLACE INTO metadata (name,value) VALUES (?,?);");
            // Stored as "x,y", the form getMetaDataFormDB splits on the comma.
            MBTilesUtil.insertOrUpdateMetadataItem(metaItemStatement, "axis_origin", Double.toString(metaData.originalPoint.x) + "," + Double.toString(metaData.originalPoint.y));
            insertOrUpdateMetadataItem(metaItemStatement, "layer_info", JsonConverter.toJson(metaData.layers));
            insertOrUpdateMetadataItem(metaItemStatement, "contain_attributes", JsonConverter.toJson(metaData.containAttributes));
            // These two labels describe the formats that SMJsonGoemetryConverter and
            // JsonAttributeConverter produce.
            insertOrUpdateMetadataItem(metaItemStatement, "geometry_storage_type", "SuperMapJSON");
            insertOrUpdateMetadataItem(metaItemStatement, "attribute_storage_type", "JSON");
            insertOrUpdateMetadataItem(metaItemStatement, "compress_tolerance", String.valueOf(metaData.compressTolerance));
            insertOrUpdateMetadataItem(metaItemStatement, "coordinate_type", String.valueOf(metaData.coordinateType));
            insertOrUpdateMetadataItem(metaItemStatement, "contain_cutedges", String.valueOf(metaData.containCutEdges));
        } catch (SQLException e) {
            LOGGER.error(Tool.getExceptionMsg(resource.getMessage("MBTilesCache.initilize.failed", getName()), e));
        } finally {
            try {
                conn.commit();
            } catch (SQLException e) {
                LOGGER.error(e.getMessage(), e);
            } finally {
                SQLiteUtil.closeQuietly(metaItemStatement);
            }
        }

    }

    /**
     * A tile with no tiles row comes back as an empty VectorTileInfo, with tileData left unset,
     * not as null. The records map is fresh for each call, so layers from different tiles never
     * mix.
     */
    @Override
    protected VectorTileInfo getTile(Tile tile) throws SQLException {
        VectorTileInfo tileInfo = new VectorTileInfo();
        TileRecord tileRecord = queryTileRecord(tile);

        if (tileRecord == null) {
            return tileInfo;
        }
        tileInfo.createTime = getCreateTime(tileRecord.createTime);
        Map<String, VectorRecordsetWrapper> records = new HashMap<>();

        // The joined query is chosen only when attributes are stored, because readTileFeatures
        // reads columns 4 and 5 under the same flag.
        if (getMetaData().containAttributes) {
            readTileFeatures(tileInfo, tileRecord, records, SVTilesSQL.SELECT_TILE_FEATURES);
        } else {
            readTileFeatures(tileInfo, tileRecord, records, SVTilesSQL.SELECT_GEOMETRIES);
        }

        return tileInfo;

    }

    /**
     * Columns 1–3 are always layer, fid and geometry_data. Rows are grouped into one wrapper per
     * layer name in the order they arrive. buildTileData runs after the result set closes, even
     * with zero rows, which gives an empty recordsets array.
     */
    private void readTileFeatures(VectorTileInfo tileInfo, TileRecord tileRecord, Map<String, VectorRecordsetWrapper> records, String sql) throws SQLException {
        try (PreparedStatement statement = conn.prepareStatement(sql)) {
            statement.setString(1, tileRecord.tileId);
            try (ResultSet featureSet = statement.executeQuery()) {
                while (featureSet.next()) {
                    String layerName = featureSet.getString(1);
                    int fid = featureSet.getInt(2);

                    String geoJson = featureSet.getString(3);

                    VectorRecordsetWrapper wrapper = getOrCreateWrapper(layerName, records);

                    VectorFeature feature = new VectorFeature();
                    feature.id = fid;
                    //解码几何数据
                    feature.geometry = takeTask().decode(geoJson);

                    if (getMetaData().containAttributes) {
                        String attrData = featureSet.getString(4);
                        //解码属性数据
                        feature.attributes = getAttributeConverter().decode(attrData);
                        feature.searchValues = featureSet.getString(5);
                    }

                    wrapper.addFeature(feature);
                }
            }
            tileInfo.tileData = buildTileData(records);
        }
    }

    /**
     * The unique tile index allows at most one match, so only the first row is read; null means
     * the tile was never written.
     */
    private TileRecord queryTileRecord(Tile tileRow) throws SQLException {
        PreparedStatement tilePstatement = null;
        ResultSet rsTile = null;
        try {
            tilePstatement = conn.prepareStatement(SVTilesSQL.SELECT_TILE);
            String resolution = MBTilesUtil.getResolutionString(tileRow.resolution);
            tilePstatement.setString(1, resolution);
            tilePstatement.setLong(2, tileRow.x);
            tilePstatement.setLong(3, tileRow.y);

            rsTile = tilePstatement.executeQuery();
            if (!rsTile.next()) {
                return null;
            }
            TileRecord tileRecord = new TileRecord();
            tileRecord.tileId = rsTile.getString(1);
            tileRecord.createTime = rsTile.getString(2);
            return tileRecord;
        } finally {
            SQLiteUtil.close(tilePstatement);
            if (rsTile != null) {
                rsTile.close();
            }
        }
    }

    /**
     * Creates one wrapper per layer name on first sight. Its metadata layer is looked up once at
     * creation and may be null if the layer is not in the metadata.
     */
    private VectorRecordsetWrapper getOrCreateWrapper(String layerName, Map<String, VectorRecordsetWrapper> records) {
        VectorRecordsetWrapper wrapper = records.get(layerName);
        if (wrapper == null) {
            wrapper = new VectorRecordsetWrapper();
            wrapper.layer = findLayer(layerName);
            VectorRecordSet recordSet = new VectorRecordSet();
            wrapper.recordSet = recordSet;
            recordSet.layerName = layerName;

            records.put(layerName, wrapper);
        }
        return wrapper;
    }

    @Override
    protected void createTables() {
        super.createTables();
        createTableIfMissing("tiles", SVTilesSQL.CREATE_TILES_TABLE, SVTilesSQL.CREATE_TILES_INDEX);
        createTableIfMissing("geometries", SVTilesSQL.CREATE_GEOMETRIES_TABLE, SVTilesSQL.CREATE_GEOMETRIES_INDEX);
        createTableIfMissing("atrributes", SVTilesSQL.CREATE_ATTRIBUTES_TABLE, SVTilesSQL.CREATE_ATTRIBUTES_INDEX);
        createTableIfMissing("tilefeatures", SVTilesSQL.CREATE_TILEFEATURES_VIEW);
        createTableIfMissing("tilegeometries", SVTilesSQL.CREATE_TILEGEOMETRIES_VIEW);
    }

    /**
     * Runs every given statement in order, but only when tableName is missing; an existing table
     * does not get its indexes re-run.
     */
    private void createTableIfMissing(String tableName, String... create_Sqls) {
        if (!SQLiteUtil.isTableExisted(conn, tableName)) {
            for (String sql : create_Sqls) {
                SQLiteUtil.executeUpdate(conn, sql);
            }
        }
    }


    /**
     * When the metadata lists layers, recordsets follow that order, and fields and fieldTypes are
     * copied from the layer. Layers with no rows are skipped, and rows from unlisted layers are
     * dropped. Without layers, the HashMap's iteration order is used and fields are left unset.
     */
    private VectorTileData buildTileData(Map<String, VectorRecordsetWrapper> records) {
        List<VectorRecordSet> recordsets = new ArrayList<>();
        VectorTileLayer[] layers = getMetaData().layers;
        if (ArrayUtils.isNotEmpty(layers)) {
            for (VectorTileLayer layer : layers) {
                if (records.containsKey(layer.name)) {
                    recordsets.add(records.get(layer.name).toRecordSet());
                }
            }
        } else {
            for (VectorRecordsetWrapper wrapper : records.values()) {
                VectorRecordSet recordSet = wrapper.recordSet;
                if (wrapper.features != null) {
                    recordSet.features = wrapper.features.toArray(new VectorFeature[wrapper.features.size()]);
                }
                recordsets.add(recordSet);
            }
        }

        // Reverses the final order: with layers [roads, water] both present, the tile holds
        // [water, roads].
        Collections.reverse(recordsets);

        VectorTileData tileData = new VectorTileData();
        tileData.recordsets = recordsets.toArray(new VectorRecordSet[recordsets.size()]);

        return tileData;
    }

    @Override
    public QueryResult queryByKeywords(KeywordsQueryParameterSet queryParameterSet) {
        SVTilesQuery query = new SVTilesQuery(getMetaData(), conn, queryParameterSet, takeTask(), getAttributeConverter());
        try {
            return query.execute();
        } catch (SQLException e) {
            LOGGER.error(e.getMessage());
            return null;
        }

    }

    /**
     * Linear search by exact name; it expects metaData.layers to be non-null and returns null when
     * no layer matches.
     */
    private VectorTileLayer findLayer(String layerName) {
        VectorTileLayer[] layers = getMetaData().layers;
        for (VectorTileLayer layer : layers) {
            if (layer.name.equals(layerName)) {
                return layer;
            }
        }
        return null;
    }

    /**
     * Lazily builds the geometry converter from the current metadata on first call.
     */
    private GeometryConverter takeTask() {
        if (geometryConverter == null) {
            geometryConverter = GeometryConverterFactory.getInstance(getMetaData());
        }
        return geometryConverter;
    }

    /**
     * Lazily builds the attribute converter on first call.
     */
    private AttributeConverter getAttributeConverter() {
        if (attributeConverter == null){
            attributeConverter = AttributeConverterFactory.getInstance(getMetaData());
        }
        return attributeConverter;
    }

    /**
     * coordinateType picks the concrete class used on decode: MapGeometry for Map, PixelGeometry
     * otherwise.
     */
    private static class SMJsonGoemetryConverter implements GeometryConverter {

        private CoordinateType coordinateType;

        public SMJsonGoemetryConverter(CoordinateType coordinateType) {
            this.coordinateType = coordinateType;
        }

        /**
         * The filter drops id and coordinateType from every geometry and parts from point
         * geometries. decode rebuilds parts for points, and coordinateType comes from metadata.
         */
        @Override
        public String encode(final VectorGeometry geometry) {
            return FAST_JSON_UTILS.toJson(geometry, new PropertyFilter[]{
                    new PropertyFilter() {
                        @Override
                        public boolean apply(Object object, String name, Object value) {
                            if (name.equals("id")) {
                                return false;
                            }
                            if (name.equals("parts") && GeometryType.POINT.equals(geometry.type)) {
                                return false;
                            }
                            if ("coordinateType".equals(name)) {
                                return false;
                            }
                            return true;
                        }
                    }
            });
        }

        @Override
        public VectorGeometry decode(String data) {
            // Blank text yields null. A non-blank string needs a non-null coordinateType, because
            // equals is called on it.
            if (StringUtils.isBlank(data)) {
                return null;
            }
            try {
                VectorGeometry geometry = null;
                if (coordinateType.equals(CoordinateType.Map)) {
                    geometry = FAST_JSON_UTILS.fromJson(data, MapGeometry.class);
                } else {
                    geometry = FAST_JSON_UTILS.fromJson(data, PixelGeometry.class);
                }
                // Rebuilds the parts dropped by encode with one entry of 1 per point. If
                // pointsLength() returns 6, parts becomes [1, 1, 1].
                if (GeometryType.POINT.equals(geometry.type)) {
                    geometry.parts = new int[geometry.pointsLength() / 2];
                    Arrays.fill(geometry.parts, 0, geometry.parts.length, 1);
                }

                return geometry;
            } catch (JSONException e) {
                LOGGER.error(e.getMessage());
            }
            return null;
        }
    }

    /**
     * Gathers one layer's features while rows are read; the list is created on the first add with
     * room for 200 entries.
     */
    private static class VectorRecordsetWrapper {
        VectorRecordSet recordSet;
        List<VectorFeature> features;
        VectorTileLayer layer;
        private static final int INITIAL_CAPACITY = 200;

        void addFeature(VectorFeature feature) {
            if (features == null) {
                features = new ArrayList<>(INITIAL_CAPACITY);
            }
            features.add(feature);
        }

        /**
         * Leaves recordSet.features untouched when no feature was added, and copies fields and
         * fieldTypes only when the metadata layer was found.
         */
        VectorRecordSet toRecordSet() {
            if (features != null) {
                recordSet.features = features.toArray(new VectorFeature[features.size()]);
            }
            if (layer != null) {
                recordSet.fields = layer.fields;
                recordSet.fieldTypes = layer.fieldTypes;
            }
            return recordSet;
        }
    }

    /**
     * tile_id and create_time of one tiles row, as selected by SELECT_TILE.
     */
    private static class TileRecord {
        public String tileId;
        public String createTime;
    }

    private static class SVTilesSQL {
        // 创建表和索引、视图的sql语句等等

        final static String CREATE_TILES_TABLE = "CREATE TABLE IF NOT EXISTS tiles (resolution double, tile_column integer, tile_row integer,tile_id text, create_time text);";

        /**
         * The unique index on (resolution, tile_column, tile_row) is what lets INSERT_TILE replace
         * an existing tile. The tile_id index serves the joins from geometries.
         */
        final static String CREATE_TILES_INDEX = "CREATE UNIQUE INDEX IF NOT EXISTS  tiles_index on tiles(resolution,tile_column,tile_row);" +
                "Create index tiles_id_index ON tiles(tile_id);";

        final static String CREATE_GEOMETRIES_TABLE = "CREATE TABLE IF NOT EXISTS geometries(layer text, fid long, tile_id text,geometry_data text );";

        /**
         * One geometry row per feature per tile.
         */
        final static String CREATE_GEOMETRIES_INDEX = "CREATE UNIQUE INDEX IF NOT EXISTS geometries_index ON geometries( layer ,fid,tile_id);";

        final static String CREATE_ATTRIBUTES_TABLE = "CREATE TABLE IF NOT EXISTS attributes( layer text, fid long, attr_data text,search_values text);";

        /**
         * One attribute row per feature per layer, across all tiles.
         */
        final static String CREATE_ATTRIBUTES_INDEX = "CREATE UNIQUE INDEX IF NOT EXISTS attrbutes_index ON attributes (layer, fid)";

        /**
         * An inner join, so features without an attribute row are absent from this view.
         */
        final static String CREATE_TILEFEATURES_VIEW = "CREATE VIEW IF NOT EXISTS tilefeatures as SELECT A.*,B.layer,B.fid,B.geometry_data,C.search_values,C.attr_data FROM tiles as A,geometries as B,attributes as C WHERE   A.tile_id=B.tile_id and B.layer=C.layer and B.fid=C.fid";

        final static String CREATE_TILEGEOMETRIES_VIEW = "CREATE VIEW IF NOT EXISTS tilegeometries as SELECT A.*,B.layer,B.fid,B.geometry_data FROM tiles as A,geometries as B  WHERE A.tile_id=B.tile_id";

        final static String INSERT_TILE = "INSERT or REPLACE INTO tiles (resolution,tile_column,tile_row,tile_id,create_time) values(?,?,?,?,?) ";

        final static String INSERT_ATTRIBUTE = "INSERT or REPLACE INTO attributes(layer,fid,attr_data,search_values) values(?,?,?,?)";

        final static String INSERT_GEOMETRY = "INSERT or REPLACE INTO geometries(layer,fid,tile_id,geometry_data) values(?,?,?,?)";

        /**
         * Parameters are resolution, column and row. Resolution must use the same string form as
         * INSERT_TILE, or the lookup misses.
         */
        final static String SELECT_TILE = "select tile_id,create_time from tiles where resolution=? and tile_column=? and tile_row=?";

        final static String SELECT_GEOMETRIES = "select layer,fid,geometry_data from geometries where tile_id=?";

        /**
         * Column order here is read by index in readTileFeatures: layer, fid, geometry,
         * attributes, search values.
         */
        final static String SELECT_TILE_FEATURES = "select A.layer,A.fid,A.geometry_data,B.attr_data,B.search_values from geometries as A," +
                "attributes as B where A.tile_id=? and A.layer=B.layer and A.fid=B.fid";
    }

    /**
     * Encodes with JsonConverter and decodes with FAST_JSON_UTILS into a map of strings to
     * objects; blank text decodes to null.
     */
    private static class JsonAttributeConverter implements AttributeConverter {
        @Override
        public String encode(Map<String, Object> attribute) {
            return JsonConverter.toJson(attribute);
        }

        @Override
        public Map<String, Object> decode(String data) {
            if (StringUtils.isBlank(data)) {
                return null;
            }
            return FAST_JSON_UTILS.fromJson(data, String.class, Object.class);
        }
    }

    private static class GeometryConverterFactory {

        /**
         * Only the metadata's coordinateType affects the converter built.
         */
        public static GeometryConverter getInstance(VectorMetaData metaData) {
            return new SMJsonGoemetryConverter(metaData.coordinateType);
        }
    }

    private static class AttributeConverterFactory {
        /**
         * Returns a new JSON attribute converter whatever the metadata holds.
         */
        public static AttributeConverter getInstance(VectorMetaData metaData) {
            return new JsonAttributeConverter();
        }
    }
}
