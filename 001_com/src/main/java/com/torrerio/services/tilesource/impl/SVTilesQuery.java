/*
 * Runs a keyword search over an SQLite tile database and groups the matching features into
 * recordsets, one per layer. execute calls queryFeatures either once with the global keywords or
 * once per named layer parameter. Each call builds a prepared statement from one of six SQL
 * templates, chosen by query option and by whether a layer is given, with the keyword condition
 * formatted into its %s slot. Each row is decoded by the injected converters and handed to the
 * RecordsetGenerator, which turns tile pixel coordinates into map coordinates and collects
 * features by layer. The result and generator fields are replaced on every execute call and shared
 * by all the queries of that call.
 */
package com.torrerio.services.tilesource.impl;

import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.FieldType;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryText;
import com.torrerio.services.components.commontypes.KeywordsQueryParameterSet;
import com.torrerio.services.components.commontypes.MapGeometry;
import com.torrerio.services.components.commontypes.MapGeometryText;
import com.torrerio.services.components.commontypes.PixelGeometry;
import com.torrerio.services.components.commontypes.PixelGeometryText;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.QueryOption;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Recordset;
import com.torrerio.services.components.commontypes.TextStyle;
import com.torrerio.services.components.commontypes.VectorGeometry;
import com.torrerio.services.components.commontypes.VectorTileLayer;
import com.torrerio.services.components.spi.NotSupportedException;
import com.torrerio.services.tilesource.VectorMetaData;
import com.torrerio.services.util.SQLiteUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

class SVTilesQuery {

    /**
     * Splits on a comma or a single space, so "road, river" gives "road", "" and "river"; the
     * blank piece is skipped later.
     */
    private static final String coordinateSeparatorPattern = "[, ]";
    /**
     * (?s) lets . match line breaks, so a quote anywhere in the text, even after a newline, makes
     * the whole string match.
     */
    private static final String quotePattern = "(?s).*['\"].*";
    /**
     * Grouping by layer and fid yields each feature once; in SQLite, bare columns next to min()
     * come from the row holding that minimum, so tile_column and tile_row belong to the tile with
     * the smallest resolution. queryFeatures reads these columns by position 1 to 7, so their
     * order must not change.
     */
    static final String attributeAndGeometrySql = "SELECT  min(A.resolution),A.tile_column,A.tile_row,B.layer,"
        + "B.fid,B.geometry_data,C.attr_data FROM tiles as A,geometries as B,attributes as C WHERE %s and  A.tile_id=B.tile_id and "
        + "B.layer=C.layer and B.fid=C.fid group by B.layer,B.fid order by resolution";
    /**
     * Keeps the join on attributes so the same keyword condition can be applied, but returns no
     * attr_data; positions 1 to 6 match the geometry branch of queryFeatures.
     */
    static final String geometrySql = "SELECT  min(A.resolution),A.tile_column,A.tile_row,B.layer,B.fid,B.geometry_data "
        + "FROM tiles as A,geometries as B,attributes as C WHERE %s and  A.tile_id=B.tile_id and B.layer=C.layer and B.fid=C.fid group by B.layer,B"
        + ".fid order by resolution";
    /**
     * Read by position as layer, fid and attr_data, which is what the attribute-only branch of
     * queryFeatures expects.
     */
    static final String attributeSql = "SELECT layer, fid,attr_data FROM attributes WHERE %s ";
    /**
     * The layer is bound as parameter 1 in buildStatement; the keyword condition adds no
     * placeholders, so that index stays correct.
     */
    static final String layerAttributeAndGeometrySql = "SELECT  min(A.resolution),A.tile_column,A.tile_row,B.layer,"
        + "B.fid,B.geometry_data,C.attr_data FROM tiles as A,geometries as B,attributes as C WHERE B.layer=? and %s and  A.tile_id=B.tile_id and "
        + "B.layer=C.layer and B.fid=C.fid group by B.layer,B.fid order by resolution";
    static final String layerGeometrySql = "SELECT  min(A.resolution),A.tile_column,A.tile_row,B.layer,"
        + "B.fid,B.geometry_data FROM tiles as A,geometries as B,attributes as C WHERE B.layer=? and %s and  A.tile_id=B.tile_id and "
        + "B.layer=C.layer and B.fid=C.fid group by B.layer,B.fid order by resolution";
    static final String layerAttributeSql = "SELECT layer, fid,attr_data FROM attributes WHERE layer=? and %s ";
    /**
     * Supplies the containAttributes flag, the layer list, the origin and the tile size used to
     * place geometries.
     */
    private VectorMetaData metaData;
    private Connection connection;
    private KeywordsQueryParameterSet keywordsParameters;
    private QueryResult result;
    private SVTilesV2Tileset.GeometryConverter geometryConverter;
    private SVTilesV2Tileset.AttributeConverter attributeConverter;
    /**
     * Created fresh by execute, so features never carry over from an earlier call.
     */
    private RecordsetGenerator recordsetGenerator = null;

    public SVTilesQuery(VectorMetaData metaData, Connection conn, KeywordsQueryParameterSet parameterSet,
                        SVTilesV2Tileset.GeometryConverter geometryConverter,
                        SVTilesV2Tileset.AttributeConverter attributeConverter) {
        this.metaData = metaData;
        this.connection = conn;
        this.keywordsParameters = parameterSet;
        this.geometryConverter = geometryConverter;
        this.attributeConverter = attributeConverter;
    }


    /**
     * When the metadata has no attributes, the fresh result is returned at once without running a
     * query or setting recordsets.
     */
    public QueryResult execute() throws SQLException {
        result = new QueryResult();
        recordsetGenerator = new RecordsetGenerator();
        if (!metaData.containAttributes) {
            return result;
        }
        // With no per-layer parameters, one query runs across all layers. Otherwise each parameter
        // brings its own keywords and layer name, and the global keywords are ignored. The counts
        // add up across these calls, so expectCount caps the total over all layers, not the total
        // per layer.
        if (ArrayUtils.isEmpty(keywordsParameters.queryParams)) {
            queryFeatures(keywordsParameters.keywords, null);
        } else {
            for (int i = 0; i < keywordsParameters.queryParams.length; i++) {
                queryFeatures(keywordsParameters.queryParams[i].keywords, keywordsParameters.queryParams[i].name);
            }
        }
        // Recordsets are built only after every query has run, so features from several parameters
        // for the same layer end up in one recordset.
        result.recordsets = recordsetGenerator.getRecordsets();
        return result;
    }

    /**
     * A null layer picks the unrestricted template. Any other query option throws
     * NotSupportedException, and blank or quoted keywords throw IllegalArgumentException. On an
     * SQLException the statement is closed before rethrowing; on success the caller owns it and
     * must close it.
     */
    private PreparedStatement buildStatement(String keywords, String layer)
            throws SQLException {
        PreparedStatement statement = null;
        try {
            if (layer == null) {
                switch (keywordsParameters.queryOption) {
                    case ATTRIBUTEANDGEOMETRY:
                        statement = connection.prepareStatement(String.format(attributeAndGeometrySql, buildKeywordsCondition(keywords)));
                        break;
                    case GEOMETRY:
                        statement = connection.prepareStatement(String.format(geometrySql, buildKeywordsCondition(keywords)));
                        break;
                    case ATTRIBUTE:
                        statement = connection.prepareStatement(String.format(attributeSql, buildKeywordsCondition(keywords)));
                        break;
                    default:
                        throw new NotSupportedException();
                }
            } else {
                switch (keywordsParameters.queryOption) {
                    case ATTRIBUTEANDGEOMETRY:
                        statement = connection.prepareStatement(String.format(layerAttributeAndGeometrySql, buildKeywordsCondition(keywords)));

                        break;
                    case GEOMETRY:
                        statement = connection.prepareStatement(String.format(layerGeometrySql, buildKeywordsCondition(keywords)));

                        break;
                    case ATTRIBUTE:
                        statement = connection.prepareStatement(String.format(layerAttributeSql, buildKeywordsCondition(keywords)));

                        break;
                    default:
                        throw new NotSupportedException();
                }
                // Binds the layer name to the B.layer=? or layer=? placeholder at the front of the
                // chosen template.
                statement.setString(1, layer);
            }
        } catch (SQLException e) {
            SQLiteUtil.close(statement);
            throw e;
        }
        return statement;
    }

    private void queryFeatures(String keywords, String layer) throws SQLException {
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        try {
            statement = buildStatement(keywords, layer);
            resultSet = statement.executeQuery();
            while (resultSet.next()) {
                result.totalCount++;
                // Every row is counted in totalCount, but once currentCount reaches expectCount
                // the rest are skipped. For example, with expectCount 10 and 25 rows, totalCount
                // is 25 and 10 features are kept. An expectCount of 0 keeps none.
                if (result.currentCount >= keywordsParameters.expectCount) {
                    continue;
                }
                if (keywordsParameters.queryOption.equals(QueryOption.ATTRIBUTEANDGEOMETRY) || keywordsParameters.queryOption.equals(QueryOption.GEOMETRY)) {
                    double resolution = resultSet.getDouble(1);
                    long col = resultSet.getLong(2);
                    long row = resultSet.getLong(3);
                    String layerName = resultSet.getString(4);
                    int fid = resultSet.getInt(5);
                    Map<String, Object> attributes = null;
                    VectorGeometry geometry = geometryConverter.decode(resultSet.getString(6));
                    if (keywordsParameters.queryOption.equals(QueryOption.ATTRIBUTEANDGEOMETRY)) {
                        attributes = attributeConverter.decode(resultSet.getString(7));
                    }
                    recordsetGenerator.putFeature(layerName, fid, resolution, col, row, geometry, attributes);
                } else {
                    // Attribute-only rows pass -1 for resolution, column and row and a null
                    // geometry, so toGeometry returns null and the feature has only fields.
                    recordsetGenerator.putFeature(resultSet.getString(1), resultSet.getInt(2), -1, -1, -1, null,
                            attributeConverter.decode(resultSet.getString(3)));
                }

                ++result.currentCount;
            }
        } finally {
            // The result set is closed before its statement, on both normal and exceptional exit.
            SQLiteUtil.close(resultSet);
            SQLiteUtil.close(statement);
        }
    }

    // Builds an OR-joined LIKE condition on search_values; quotes are rejected beforehand.
    private String buildKeywordsCondition(String keywords) {
        // Null, empty and whitespace-only keywords are rejected before any SQL is built.
        if (StringUtils.isBlank(keywords)) {
            throw new IllegalArgumentException("Keywords can not be empty!");
        }
        if (keywords.matches(quotePattern)) {
            throw new IllegalArgumentException("Keywords can not caontain quotes!");
        }
        // For example, "a, b" gives "(search_values like '%a%' or search_values like '%b%')"; the
        // %% in the format produces a literal %. If every piece is blank, such as ", ,", the
        // result is "()".
        String[] split = keywords.split(coordinateSeparatorPattern);
        List<String> sqlList = new ArrayList<>();
        for (String keyword : split) {
            if (!StringUtils.isBlank(keyword)) {
                sqlList.add(String.format("search_values like '%%%s%%'", keyword));
            }
        }
        return "(" + StringUtils.join(sqlList.toArray(new String[sqlList.size()]), " or ") + ")";
    }

    /**
     * Collects the features of one layer. The field name and type arrays are cloned so that later
     * changes to the metadata arrays do not affect the recordset, and a null array leaves that
     * recordset field unset.
     */
    private static class RecordsetWrapper {
        private List<Feature> features = new ArrayList<>();
        private Recordset recordset = new Recordset();

        public RecordsetWrapper(String datasetName, String[] fields, FieldType[] fieldTypes) {
            this.recordset.datasetName = datasetName;
            if (fields != null) {
                this.recordset.fields = fields.clone();
            }
            if (fieldTypes != null) {
                this.recordset.fieldTypes = fieldTypes.clone();
            }
        }

        public void putFeature(Feature feature) {
            features.add(feature);
        }


        /**
         * Rebuilds the features array from the list on every call and returns the same Recordset
         * object each time.
         */
        public Recordset toRecordset() {
            recordset.features = features.toArray(new Feature[features.size()]);
            return recordset;
        }
    }

    /**
     * An inner class, so it can read metaData from the enclosing query; wrappers maps each layer
     * name to its wrapper.
     */
    private class RecordsetGenerator {

        private Map<String, RecordsetWrapper> wrappers = new HashMap<>();

        public Recordset[] getRecordsets() {
            List<Recordset> recordsets = new ArrayList<Recordset>();
            VectorTileLayer[] layers = metaData.layers;
            // When metadata layers exist, the output follows metadata order and leaves out any
            // wrapper whose layer is not listed. Otherwise it follows HashMap order.
            if (ArrayUtils.isNotEmpty(layers)) {
                for (VectorTileLayer layer : layers) {
                    if (wrappers.containsKey(layer.name)) {
                        recordsets.add(wrappers.get(layer.name).toRecordset());
                    }
                }
            } else {
                for (RecordsetWrapper wrapper : wrappers.values()) {
                    recordsets.add(wrapper.toRecordset());
                }
            }
            // Reverses the order. For example, metadata layers [roads, water, labels] with
            // features only in roads and labels give [labels, roads].
            Collections.reverse(recordsets);
            return recordsets.toArray(new Recordset[recordsets.size()]);
        }

        /**
         * The wrapper for a layer is created on its first feature, taking field names and types
         * from the metadata layer of the same name, or none if no layer matches.
         */
        public void putFeature(String layer, int fid, double resolution, long col, long row, VectorGeometry pGeometry, Map<String, Object> attributes) {
            Feature feature = buildFeature(fid, toGeometry(pGeometry, resolution, col, row), attributes);
            RecordsetWrapper wrapper = wrappers.get(layer);
            if (wrapper == null) {
                String[] fields = null;
                FieldType[] fieldTypes = null;
                VectorTileLayer layerObj = findLayer(layer);
                if (layerObj != null) {
                    fields = layerObj.fields;
                    fieldTypes = layerObj.fieldTypes;
                }
                wrapper = new RecordsetWrapper(layer, fields, fieldTypes);
                wrappers.put(layer, wrapper);
            }
            wrapper.putFeature(feature);
        }

        private VectorTileLayer findLayer(String layer) {
            // A null layer array means no metadata layer matches, so null is returned.
            if (metaData.layers == null) {
                return null;
            }
            // The first layer with an exactly equal name wins.
            for (VectorTileLayer tileLayer : metaData.layers) {
                if (tileLayer.name.equals(layer)) {
                    return tileLayer;
                }
            }
            return null;
        }

        /**
         * The geometry takes the fid as its id. Field names and values follow the map's iteration
         * order, and each value must be a String or the cast throws ClassCastException; an empty
         * map gives empty arrays.
         */
        private Feature buildFeature(int fid, Geometry geometry, Map<String, Object> attributes) {
            Feature feature = new Feature();
            feature.setID(fid);
            if (geometry != null) {
                geometry.id = fid;
                feature.geometry = geometry;
            }
            if (attributes != null) {
                String[] values = new String[attributes.entrySet().size()];
                String[] names = new String[attributes.entrySet().size()];
                int index = 0;
                for (Map.Entry<String, Object> entity : attributes.entrySet()) {
                    names[index] = entity.getKey();
                    values[index] = (String) entity.getValue();
                    ++index;
                }
                feature.fieldNames = names;
                feature.fieldValues = values;
            }
            return feature;
        }


        private Geometry toGeometry(VectorGeometry pGeometry, double resolution, long col, long row) {
            if (pGeometry == null) {
                return null;
            }
            // Top-left corner of the tile in map units, with rows counting downward. For example,
            // origin (0, 1000), resolution 2, tile size 256, column 1 and row 2 give (512, -24).
            Point2D originalPoint = new Point2D(metaData.originalPoint.x + resolution * col * metaData.tileWidth, metaData.originalPoint.y - resolution * row * metaData.tileHeight);
            Geometry geometry = createGeometry(pGeometry);
            geometry.parts = pGeometry.parts.clone();
            geometry.type = pGeometry.type;
            // Points are stored flat as x,y pairs, so the point count is half the length.
            geometry.points = new Point2D[pGeometry.pointsLength() / 2];
            for (int i = 0; i < pGeometry.pointsLength(); i += 2) {
                if (pGeometry instanceof PixelGeometry) {
                    int x = ((PixelGeometry) pGeometry).points[i];
                    int y = ((PixelGeometry) pGeometry).points[i + 1];
                    // A pixel offset is scaled by resolution from the tile corner, with y
                    // downward. In the example above, pixel (10, 20) becomes (532, -64).
                    geometry.points[i / 2] = new Point2D(originalPoint.x + x * resolution, originalPoint.y - y * resolution);
                } else if (pGeometry instanceof MapGeometry) {
                    double x = ((MapGeometry) pGeometry).points[i];
                    double y = ((MapGeometry) pGeometry).points[i + 1];
                    // Map geometries are already in map units and are copied without using the
                    // tile corner. Any other VectorGeometry subclass leaves null entries in
                    // points.
                    geometry.points[i / 2] = new Point2D(x, y);
                }
            }
            return geometry;
        }

        /**
         * Text geometries get a cloned texts array and a new TextStyle built from the source
         * style; every other geometry becomes a plain Geometry.
         */
        private Geometry createGeometry(VectorGeometry pGeometry) {
            Geometry geometry = null;
            if (pGeometry instanceof PixelGeometryText) {
                GeometryText text = new GeometryText();
                text.texts = ArrayUtils.clone(((PixelGeometryText) pGeometry).texts);
                text.textStyle = new TextStyle(((PixelGeometryText) pGeometry).textStyle);
                geometry = text;
            } else if (pGeometry instanceof MapGeometryText) {
                GeometryText text = new GeometryText();
                text.texts = ArrayUtils.clone(((MapGeometryText) pGeometry).texts);
                text.textStyle = new TextStyle(((MapGeometryText) pGeometry).textStyle);
                geometry = text;
            } else {
                geometry = new Geometry();
            }
            return geometry;
        }
    }
}
