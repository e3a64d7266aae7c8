/*
 * Converts between the agsrest commontypes, which follow the JSON of a feature-server REST
 * interface, and the components commontypes model, in both directions, using stateless static
 * methods. Incoming geometry text is either JSON parsed by JsonConverter into ArcGISPoint2D,
 * ArcGISPolyline, ArcGISPolygon or ArcGISEnvelope, or a comma-separated coordinate list. Either
 * form ends up as a Geometry built from a flat point array plus part lengths, and outgoing
 * geometries take the reverse path through toArcRings. Spatial references, field definitions,
 * features, edit results, query modes and units are mapped by lookup chains and switches that fall
 * back to null, an empty string or TEXT for values they do not list. The only shared state is the
 * AGS_DATASOURCE_NAME constant.
 */
package com.torrerio.services.agsrest.util;

import com.torrerio.services.agsrest.commontypes.ArcGISAreaUnitType;
import com.torrerio.services.agsrest.commontypes.ArcGISCalculationType;
import com.torrerio.services.agsrest.commontypes.ArcGISDatasetVectorInfo;
import com.torrerio.services.agsrest.commontypes.ArcGISEnvelope;
import com.torrerio.services.agsrest.commontypes.ArcGISFieldInfo;
import com.torrerio.services.agsrest.commontypes.ArcGISGeometry;
import com.torrerio.services.agsrest.commontypes.ArcGISGeometryType;
import com.torrerio.services.agsrest.commontypes.ArcGISPoint2D;
import com.torrerio.services.agsrest.commontypes.ArcGISPolygon;
import com.torrerio.services.agsrest.commontypes.ArcGISPolyline;
import com.torrerio.services.agsrest.commontypes.ArcGISSRUnitType;
import com.torrerio.services.agsrest.commontypes.EditResult;
import com.torrerio.services.agsrest.commontypes.FeatureLayerInfo;
import com.torrerio.services.agsrest.commontypes.FeatureServerInfo;
import com.torrerio.services.components.commontypes.ArcGISMapExtend;
import com.torrerio.services.components.commontypes.ArcGISSpatialReference;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.DatasourceInfo;
import com.torrerio.services.components.commontypes.DistanceMode;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.FieldInfo;
import com.torrerio.services.components.commontypes.FieldType;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.PrjCoordSysType;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.util.CoordinateConversionTool;
import com.torrerio.services.util.PrjCoordSysConversionTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class ArcGISCommontypesConversion {
    /**
     * Fixed name given to each DatasourceInfo built by getDataSourceInfo; getDatasetInfo copies
     * the data source's name into each dataset, so datasets built from that info carry it too.
     */
    public static final String AGS_DATASOURCE_NAME = "ArcGISFeatureServer";

    /** field value的转换接口 */
    public interface FieldValueTranslator {
        /**
         * Translate a field value from a String to an Object.
         *
         * @param fieldValue The field value to be translated.
         * @param fieldName The name of the field.
         * @return Object 翻译后的值
         */
        public Object get(String fieldValue, String fieldName);
    }

    /**
     * Accepts two input forms. Text starting with '{' must be an object with both geometryType (an
     * ArcGISGeometryType constant name such as esriGeometryPolygon) and a geometries array; if
     * either key is missing the result is null. Any other text is read as a single "x,y" pair:
     * "12.5,40" gives a one-element list holding a point, and any other count of comma-separated
     * items gives null.
     */
    public static List<Geometry> getGeometries(String str) {
        if (str.startsWith("{")) {
            JSONObject geometries = new JSONObject(str);
            if (geometries.has("geometryType")) {
                // Enum valueOf throws IllegalArgumentException when the name is not a constant of
                // ArcGISGeometryType.
                ArcGISGeometryType type = ArcGISGeometryType.valueOf(geometries.getString("geometryType"));
                if (geometries.has("geometries")) {
                    // The array is serialised back to text so the typed overload can parse it
                    // directly into arrays of the concrete agsrest classes.
                    String json = geometries.getJSONArray("geometries").toString();
                    return getGeometries(json, type);
                }
            }
            return null;
        }
        List<Geometry> result = new ArrayList<Geometry>();
        // The strings stay unparsed until the count is checked, so "1,2,3" is rejected before any
        // number conversion.
        final String[] split1 = str.split(",");
        if (split1.length != 2) {
            return null;
        }
        // Index 0 becomes x and index 1 becomes y.
        double[] split = ArcGISUtils.stringArrayToDoubleArray(split1);
        final ArcGISPoint2D point = new ArcGISPoint2D(split[0], split[1]);
        result.add(pointToGeometry(point));
        return result;
    }

    /**
     * Single-geometry counterpart of the JSON branch above: it needs geometryType and a geometry
     * object, otherwise it returns null. There is no "x,y" shortcut at this level, so text that is
     * not a JSON object makes the JSONObject constructor throw JSONException.
     */
    public static Geometry getGeometry(String str) {
        JSONObject geometries = new JSONObject(str);
        if (geometries.has("geometryType")) {
            ArcGISGeometryType type = ArcGISGeometryType.valueOf(geometries.getString("geometryType"));
            if (geometries.has("geometry")) {
                String json = geometries.getJSONObject("geometry").toString();
                return getGeometry(json, type);
            }
        }
        return null;
    }

    /**
     * Parses a JSON array of one geometry kind and converts each element in order, so index i of
     * the result matches index i of the input. Only point, polyline and polygon are handled; any
     * other type, envelope included, gives an empty list rather than null.
     */
    public static List<Geometry> getGeometries(String json, ArcGISGeometryType type) throws JSONException {
        List<Geometry> result = new ArrayList<Geometry>();
        switch (type) {
            case esriGeometryPoint: {
                ArcGISPoint2D[] geometries = JsonConverter.parseJson(json, ArcGISPoint2D[].class);
                for (ArcGISPoint2D point : geometries) {
                    result.add(pointToGeometry(point));
                }
                break;
            }
            case esriGeometryPolyline: {
                ArcGISPolyline[] geometries = JsonConverter.parseJson(json, ArcGISPolyline[].class);
                for (ArcGISPolyline polyline : geometries) {
                    result.add(polylineToGeometry(polyline));
                }
                break;
            }
            case esriGeometryPolygon: {
                ArcGISPolygon[] geometries = JsonConverter.parseJson(json, ArcGISPolygon[].class);
                for (ArcGISPolygon polygon : geometries) {
                    result.add(polygonToGeometry(polygon));
                }
                break;
            }
            default:
                break;
        }
        return result;
    }

    /**
     * Polygon-only shortcut that skips the type lookup; each ArcGISPolygon becomes a REGION
     * geometry built from its rings.
     */
    public static List<Geometry> getArcPolygons(String json) throws JSONException {
        final ArcGISPolygon[] geometries = JsonConverter.parseJson(json, ArcGISPolygon[].class);
        List<Geometry> result = new ArrayList<Geometry>();
        for (ArcGISPolygon polygon : geometries) {
            result.add(polygonToGeometry(polygon));
        }
        return result;
    }

    /**
     * Returns null for blank text, for a type other than point, polyline, polygon or envelope, and
     * for a plain-text point or envelope with the wrong number of values. Points and envelopes
     * accept either JSON or comma-separated text, while polylines and polygons are always parsed
     * as JSON.
     */
    public static Geometry getGeometry(String json, ArcGISGeometryType type) throws JSONException {
        if (StringUtils.isBlank(json)) {
            return null;
        }

        if (type.equals(ArcGISGeometryType.esriGeometryPoint)) {
            ArcGISPoint2D point2D = null;
            // A leading '{' is the only test that separates JSON from the "x,y" form; text with
            // leading whitespace takes the comma-split path.
            if (json.startsWith("{")) {
                point2D = JsonConverter.parseJson(json, ArcGISPoint2D.class);
            } else {
                final String[] split1 = json.split(",");
                if (split1.length != 2) {
                    return null;
                }
                double[] split = ArcGISUtils.stringArrayToDoubleArray(split1);
                point2D = new ArcGISPoint2D(split[0], split[1]);
            }

            return pointToGeometry(point2D);
        } else if (type.equals(ArcGISGeometryType.esriGeometryPolyline)) {
            final ArcGISPolyline polyline = JsonConverter.parseJson(json, ArcGISPolyline.class);
            return polylineToGeometry(polyline);
        } else if (type.equals(ArcGISGeometryType.esriGeometryPolygon)) {
            final ArcGISPolygon polygon = JsonConverter.parseJson(json, ArcGISPolygon.class);
            return polygonToGeometry(polygon);
        } else if (type.equals(ArcGISGeometryType.esriGeometryEnvelope)) {
            // Both envelope forms are normalised to xmin, ymin, xmax, ymax order. For example,
            // "0,0,10,5" gives a rectangle from (0,0) to (10,5), which is then wrapped by
            // Geometry.fromRect2D.
            double[] split;
            if (json.startsWith("{")) {
                final ArcGISEnvelope envelope = JsonConverter.parseJson(json, ArcGISEnvelope.class);
                split = new double[] {envelope.xmin, envelope.ymin, envelope.xmax, envelope.ymax};
            } else {
                final String[] split1 = json.split(",");
                if (split1.length != 4) {
                    return null;
                }
                split = ArcGISUtils.stringArrayToDoubleArray(split1);

            }
            return Geometry.fromRect2D(toRectangle2D(split));
        }

        return null;
    }

    /**
     * Serialises an already-parsed agsrest geometry to JSON so the string overload can convert it,
     * and uses the runtime class to choose the type. Objects that are not a point, polyline or
     * polygon give null, but only after toJson has run.
     */
    public static Geometry getGeometry(ArcGISGeometry agsGeometry) throws JSONException {
        String json = JsonConverter.toJson(agsGeometry);
        if (agsGeometry instanceof ArcGISPoint2D) {
            return getGeometry(json, ArcGISGeometryType.esriGeometryPoint);
        } else if (agsGeometry instanceof ArcGISPolyline) {
            return getGeometry(json, ArcGISGeometryType.esriGeometryPolyline);
        } else if (agsGeometry instanceof ArcGISPolygon) {
            return getGeometry(json, ArcGISGeometryType.esriGeometryPolygon);
        } else {
            return null;
        }
    }

    /**
     * Chooses the output by type. Point kinds keep only the first point's x and y. Line kinds
     * become polyline paths and region kinds become polygon rings, both split by the part lengths.
     * 3D and measured variants lose everything except x and y, because only those two coordinates
     * are copied. Other types, and a null input, give null.
     */
    public static ArcGISGeometry getArcGISGeometry(Geometry geometry) {
        if (geometry == null) {
            return null;
        }
        final GeometryType type = geometry.type;
        if (type.equals(GeometryType.POINT) || type.equals(GeometryType.POINT3D)) {
            // Only points[0] is read; any further points in a point geometry are ignored.
            return toArcGISPoint2D(geometry.points[0]);
        } else if (type.equals(GeometryType.LINE) || type.equals(GeometryType.LINEM) || type.equals(GeometryType.LINE3D)) {
            ArcGISPolyline polyline = new ArcGISPolyline();
            // Lines and regions share toArcRings; they differ only in whether the result is stored
            // in paths or rings.
            polyline.paths = toArcRings(geometry);
            return polyline;
        } else if (type.equals(GeometryType.REGION) || type.equals(GeometryType.REGION3D)) {
            ArcGISPolygon polygon = new ArcGISPolygon();
            polygon.rings = toArcRings(geometry);
            return polygon;
        } else {
            return null;
        }
    }

    /**
     * Performs the same conversion, then attaches a spatial reference built from the EPSG code of
     * targetProjection; this method does not reproject the coordinates.
     */
    public static ArcGISGeometry getArcGISGeometry(Geometry geometry, PrjCoordSys targetProjection) {
        if (geometry == null) {
            return null;
        }

        final ArcGISGeometry arcGISGeometry = getArcGISGeometry(geometry);
        if (arcGISGeometry != null) {
            final int srid = PrjCoordSysConversionTool.getEpsgCode(targetProjection);
            arcGISGeometry.spatialReference = new ArcGISSpatialReference();
            int wkid = srid;
            // 3857 以 wkid 102100 输出
            if (wkid == 3857) {
                wkid = 102100;
            }
            // latestWKID keeps the EPSG code itself, so for 3857 the output carries wkid 102100
            // and latestWKID 3857, while every other code is written to both fields unchanged.
            arcGISGeometry.spatialReference.latestWKID = srid;
            arcGISGeometry.spatialReference.wkid = wkid;
            return arcGISGeometry;
        } else {
            return null;
        }

    }

    /**
     * Accepts a bare number such as "4326", which is looked up as a code, or a JSON object with
     * wkid (checked first) or wkt. Blank input, or an object with neither key, gives null. A
     * number such as "4326.5" or "0x10E6" passes isCreatable, but toInt returns its default of 0
     * for it, so the lookup runs with 0.
     */
    public static PrjCoordSys getPrjCoordSysFromSR(String sr) throws JSONException {
        if (StringUtils.isBlank(sr)) {
            return null;
        }
        if (NumberUtils.isCreatable(sr)) {
            return PrjCoordSysConversionTool.getPrjCoordSys(NumberUtils.toInt(sr));
        }

        // Text that is neither a number nor a JSON object makes this constructor throw
        // JSONException.
        JSONObject jSR = new JSONObject(sr);

        if (jSR.has("wkid")) {
            return PrjCoordSysConversionTool.getPrjCoordSys(jSR.getInt("wkid"));
        } else if (jSR.has("wkt")) {
            return PrjCoordSysConversionTool.parseWKT(jSR.getString("wkt"));
        }

        return null;

    }

    /**
     * The object-id flag applies only to integer kinds: an INT16, INT32 or INT64 id field becomes
     * esriFieldTypeOID, while a text id field stays esriFieldTypeString. Without the flag, INT16
     * maps to the small-integer type and both INT32 and INT64 map to esriFieldTypeInteger. Types
     * with no branch, BOOLEAN among them, give an empty string.
     */
    public static String getArcGISFieldType(FieldType type, boolean isObjectId) {
        String fieldType;

        if (isObjectId && ArrayUtils.contains(new FieldType[] {FieldType.INT16, FieldType.INT32, FieldType.INT64},type)) {
            fieldType = "esriFieldTypeOID";
        } else if (type.equals(FieldType.LONGBINARY)) {
            fieldType = "esriFieldTypeBlob";
        } else if (type.equals(FieldType.CHAR) || type.equals(FieldType.TEXT) || type.equals(FieldType.WTEXT)) {
            fieldType = "esriFieldTypeString";
        } else if (type.equals(FieldType.DATETIME)) {
            fieldType = "esriFieldTypeDate";
        } else if (type.equals(FieldType.DOUBLE)) {
            fieldType = "esriFieldTypeDouble";
        } else if (type.equals(FieldType.INT16)) {
            fieldType = "esriFieldTypeSmallInteger";
        } else if (type.equals(FieldType.INT32) || type.equals(FieldType.INT64)) {
            fieldType = "esriFieldTypeInteger";
        } else if (type.equals(FieldType.SINGLE)) {
            fieldType = "esriFieldTypeSingle";
        } else {
            fieldType = "";
        }

        return fieldType;
    }

    /**
     * Tries sources in a fixed order and returns the first that resolves: wkid, then latestWKID.
     * Each is tried only when positive, and its lookup counts only if it yields a PrjCoordSys
     * whose coordSystem is set; otherwise the next source is tried. Then the WKT text is used,
     * where the literal "PCS_NON_EARTH" is not parsed but replaced by a planar system in metres.
     * With no usable field the result is null, and spatialReference itself must be non-null.
     */
    public static PrjCoordSys getPrj(ArcGISSpatialReference spatialReference) {
        PrjCoordSys sys = null;
        if (spatialReference.wkid > 0) {
            sys = PrjCoordSysConversionTool.getPrjCoordSys(spatialReference.wkid);
            if (sys != null && sys.coordSystem != null) {
                return sys;
            }
        }
        if (spatialReference.latestWKID > 0) {
            sys = PrjCoordSysConversionTool.getPrjCoordSys(spatialReference.latestWKID);
            if (sys != null && sys.coordSystem != null) {
                return sys;
            }
        }
        if (StringUtils.isNotBlank(spatialReference.wkt)) {
            if (StringUtils.equals(spatialReference.wkt, "PCS_NON_EARTH")) {
                sys = new PrjCoordSys();
                sys.name = "Plane coordinate system---m";
                sys.coordUnit = Unit.METER;
                sys.type = PrjCoordSysType.PCS_NON_EARTH;
                return sys;
            }
            return PrjCoordSysConversionTool.parseWKT(spatialReference.wkt);

        }
        return null;
    }

    /**
     * coordUnit and distanceUnit are copied only when the spatial reference resolved; otherwise
     * they keep whatever a new DatasourceInfo starts with.
     */
    public static DatasourceInfo getDataSourceInfo(FeatureServerInfo featureServerInfo) {
        DatasourceInfo datasourceInfo = new DatasourceInfo();
        datasourceInfo.prjCoordSys = getPrj(featureServerInfo.spatialReference);
        if (datasourceInfo.prjCoordSys != null) {
            datasourceInfo.coordUnit = datasourceInfo.prjCoordSys.coordUnit;
            datasourceInfo.distanceUnit = datasourceInfo.prjCoordSys.distanceUnit;
        }
        datasourceInfo.name = AGS_DATASOURCE_NAME;
        return datasourceInfo;
    }

    /**
     * A null or empty layer array gives an empty list. Otherwise the result has one dataset per
     * layer, in the same order, all built from the same datasourceInfo.
     */
    public static List<DatasetInfo> getDatasetInfos(FeatureLayerInfo[] layers, DatasourceInfo datasourceInfo) {
        List<DatasetInfo> datasets = new ArrayList<DatasetInfo>();
        if (ArrayUtils.isEmpty(layers)) {
            return datasets;
        }
        for (FeatureLayerInfo layer : layers) {
            datasets.add(getDatasetInfo(layer, datasourceInfo));
        }
        return datasets;
    }

    /**
     * Copies the four extent values in xmin, ymin, xmax, ymax order, with no check that each
     * minimum is below its maximum.
     */
    public static Rectangle2D getBounds(ArcGISMapExtend arcGISMapExtend) {
        return new Rectangle2D(arcGISMapExtend.xmin, arcGISMapExtend.ymin, arcGISMapExtend.xmax, arcGISMapExtend.ymax);
    }

    /**
     * Each dataset gets a new PrjCoordSys built by the copy constructor from the data source's
     * projection. The layer's extent is read directly, so it must be non-null. Every dataset is
     * marked writable.
     */
    public static ArcGISDatasetVectorInfo getDatasetInfo(FeatureLayerInfo layer, DatasourceInfo datasourceInfo) {
        ArcGISDatasetVectorInfo datasetInfo = new ArcGISDatasetVectorInfo();
        datasetInfo.dataSourceName = datasourceInfo.name;
        datasetInfo.bounds = getBounds(layer.extent);
        if (datasourceInfo.prjCoordSys != null) {
            datasetInfo.prjCoordSys = new PrjCoordSys(datasourceInfo.prjCoordSys);
        }
        datasetInfo.name = layer.name;
        datasetInfo.id = layer.id;
        datasetInfo.isReadOnly = false;
        // The switch works on the components geometry kind returned by toIServer. Only POINT, LINE
        // and REGION set a dataset type, so any other kind, or a null geometryType, leaves type at
        // its default.
        if (layer.geometryType != null) {
            switch (layer.geometryType.toIServer()) {
                case POINT:
                    datasetInfo.type = DatasetType.POINT;
                    break;
                case LINE:
                    datasetInfo.type = DatasetType.LINE;
                    break;
                case REGION:
                    datasetInfo.type = DatasetType.REGION;
                    break;
                default:
                    break;
            }
        }

        return datasetInfo;
    }

    /**
     * isRequired is the inverse of nullable, and defaultValue is always the empty string. The type
     * goes through getFieldType, so an OID column reads back as INT32.
     */
    public static FieldInfo getFieldInfo(ArcGISFieldInfo arcGISFieldInfo) {
        FieldInfo fieldInfo = new FieldInfo();
        fieldInfo.name = arcGISFieldInfo.name;
        fieldInfo.type = getFieldType(arcGISFieldInfo.type);
        fieldInfo.isRequired = !arcGISFieldInfo.nullable;
        fieldInfo.defaultValue = "";
        fieldInfo.caption = arcGISFieldInfo.alias;
        return fieldInfo;
    }

    public static FieldInfo[] getFieldInfos(ArcGISFieldInfo[] agsFieldInfos) {
        // ArrayUtils.getLength returns 0 for null, so a null input yields an empty array.
        FieldInfo[] fields = new FieldInfo[ArrayUtils.getLength(agsFieldInfos)];
        for (int i = 0; i < fields.length; i++) {
            fields[i] = getFieldInfo(agsFieldInfos[i]);
        }
        return fields;
    }

    /**
     * nullable comes from isZeroLengthAllowed, and editable is the inverse of isSystemField. The
     * object-id check compares the field name with objetIdField ignoring case, so "objectid"
     * matches "OBJECTID"; a null objetIdField matches only a null name.
     */
    public static ArcGISFieldInfo getArcGISFieldInfo(FieldInfo fieldInfo, String objetIdField) {
        ArcGISFieldInfo arcGISFieldInfo = new ArcGISFieldInfo();
        arcGISFieldInfo.editable = !fieldInfo.isSystemField;
        arcGISFieldInfo.alias = fieldInfo.caption;
        arcGISFieldInfo.name = fieldInfo.name;
        arcGISFieldInfo.nullable = fieldInfo.isZeroLengthAllowed;
        arcGISFieldInfo.type = getArcGISFieldType(fieldInfo.type, StringUtils.equalsIgnoreCase(objetIdField, arcGISFieldInfo.name));
        return arcGISFieldInfo;
    }

    /**
     * Null or empty input gives an empty list. Otherwise there is one entry per field, in order,
     * each checked against the same objectId name.
     */
    public static List<ArcGISFieldInfo> getArcGISFieldInfos(List<FieldInfo> fieldInfos, String objectId) {
        List<ArcGISFieldInfo> arcGISFieldInfos = new ArrayList<ArcGISFieldInfo>();
        if (fieldInfos == null || fieldInfos.size() == 0) {
            return arcGISFieldInfos;
        }
        for (FieldInfo fieldInfo : fieldInfos) {
            arcGISFieldInfos.add(getArcGISFieldInfo(fieldInfo, objectId));
        }
        return arcGISFieldInfos;
    }

    /**
     * Names are matched ignoring case. A blank value defaults to INTERSECT, the same as
     * esriSpatialRelIntersects, while an unknown name gives null, so a missing relation and an
     * unsupported one can be told apart.
     */
    public static SpatialQueryMode getSpatialQueryMode(String match) {
        if (StringUtils.isBlank(match) || StringUtils.equalsIgnoreCase(match, "esriSpatialRelIntersects")) {
            return SpatialQueryMode.INTERSECT;
        } else if (StringUtils.equalsIgnoreCase(match, "esriSpatialRelContains")) {
            return SpatialQueryMode.CONTAIN;
        } else if (StringUtils.equalsIgnoreCase(match, "esriSpatialRelCrosses")) {
            return SpatialQueryMode.CROSS;
        } else if (StringUtils.equalsIgnoreCase(match, "esriSpatialRelTouches")) {
            return SpatialQueryMode.TOUCH;
        } else if (StringUtils.equalsIgnoreCase(match, "esriSpatialRelWithin")) {
            return SpatialQueryMode.WITHIN;
        } else if (StringUtils.equalsIgnoreCase(match, "esriSpatialRelOverlaps")) {
            return SpatialQueryMode.OVERLAP;
        } else {
            return null;
        }
    }

    /**
     * Both esriFieldTypeInteger and esriFieldTypeOID give INT32. Date, small-integer, blob and
     * double each have their own type. Every other name, including esriFieldTypeString and
     * esriFieldTypeSingle, falls back to TEXT.
     */
    public static FieldType getFieldType(String arcgisType) {
        // ag里面的Obj还是Integer类型
        if (ArrayUtils.contains(new String[] {"esriFieldTypeInteger", "esriFieldTypeOID"}, arcgisType)
        ){
            return FieldType.INT32;
        } else if (arcgisType.equals("esriFieldTypeDate")) {
            return FieldType.DATETIME;
        } else if (arcgisType.equals("esriFieldTypeSmallInteger")) {
            return FieldType.INT16;
        } else if (arcgisType.equals("esriFieldTypeBlob")) {
            return FieldType.LONGBINARY;
        } else if (arcgisType.equals("esriFieldTypeDouble")) {
            return FieldType.DOUBLE;
        } else {
            return FieldType.TEXT;
        }
    }

    /**
     * 获取Feature
     *
     * @param features 要转换的要素
     * @param fieldInfos 字段信息，用于确定字段值的类型
     */
    public static List<com.torrerio.services.agsrest.commontypes.Feature> toFeatures(
            List<com.torrerio.services.components.commontypes.Feature> features, final List<FieldInfo> fieldInfos) {
        List<com.torrerio.services.agsrest.commontypes.Feature> result = new ArrayList<com.torrerio.services.agsrest.commontypes.Feature>();
        // Null or empty input gives an empty list.
        if (features == null || features.size() == 0) {
            return result;
        }
        for (Feature feature : features) {
            // The translator looks up each field's type by exact name on every call, scanning
            // fieldInfos linearly; names not listed count as TEXT and stay strings. For example,
            // if fieldInfos declares "POP" as INT32, the value "1200" becomes the Integer 1200,
            // while an unlisted "NAME" stays a String. fieldInfos must be non-null whenever a
            // feature has field names.
            final com.torrerio.services.agsrest.commontypes.Feature e = toFeature(feature, new FieldValueTranslator() {
                @Override
                public Object get(String fieldValue, String fieldName) {
                    FieldType fieldType = findFieldType(fieldInfos, fieldName);
                    return toFieldValue(fieldValue, fieldType);
                }
            });
            result.add(e);
        }
        return result;

    }

    /**
     * Pairs fieldNames[i] with fieldValues[i], so fieldValues must be at least as long as
     * fieldNames. A null fieldNames array gives an empty attribute map. If two entries share a
     * name, the later value wins because HashMap.put replaces the earlier one.
     */
    public static com.torrerio.services.agsrest.commontypes.Feature toFeature(final Feature temp, FieldValueTranslator fieldValueTranslator) {
        com.torrerio.services.agsrest.commontypes.Feature feature = new com.torrerio.services.agsrest.commontypes.Feature();
        Map<String, Object> attributes = new HashMap<String, Object>();
        if (temp.fieldNames != null) {
            for (int i = 0; i < temp.fieldNames.length; i++) {
                final String fieldValue = temp.fieldValues[i];
                Object finalValue = null;
                if (fieldValueTranslator != null) {
                    finalValue = fieldValueTranslator.get(fieldValue, temp.fieldNames[i]);
                }
                // Falls back to the raw string when there is no translator or when the translator
                // returns null.
                if (finalValue == null) {
                    finalValue = fieldValue;
                }
                attributes.put(temp.fieldNames[i], finalValue);
            }
        }
        feature.attributes = attributes;
        if (temp.geometry != null) {
            // The geometry is converted without a spatial reference; a null geometry leaves the
            // output geometry unset.
            feature.geometry = getArcGISGeometry(temp.geometry);
        }
        return feature;
    }

    /**
     * Reverse direction. Each attribute value is stored as JsonConverter.toJson text rather than
     * its plain string. Names and values are filled in the same loop, so the two arrays stay
     * aligned index by index and follow the map's iteration order. attributes must be non-null.
     */
    public static Feature toFeature(com.torrerio.services.agsrest.commontypes.Feature agsFeature) throws JSONException {
        Feature feature = new Feature();
        feature.geometry = getGeometry(agsFeature.geometry);
        List<String> names = new ArrayList<String>();
        List<String> values = new ArrayList<String>();

        for (Map.Entry<String, Object> o : agsFeature.attributes.entrySet()) {
            names.add(o.getKey());
            values.add(JsonConverter.toJson(o.getValue()));
        }
        feature.fieldNames = names.toArray(new String[names.size()]);
        feature.fieldValues = values.toArray(new String[values.size()]);
        return feature;
    }

    /**
     * 根据字段值和字段类型获取字段的实际值
     *
     * @param value 字段值
     * @param fieldType 字段类型
     * @return Object
     */
    public static Object toFieldValue(String value, FieldType fieldType) {
        // Blank values, null included, are returned unchanged before the type is read, so an empty
        // string for an INT32 field stays "" instead of failing to parse.
        if (StringUtils.isBlank(value)) {
            return value;
        }
        // Numeric branches use the standard parse methods, which throw NumberFormatException on
        // malformed text such as "12.5" for INT32. Boolean.parseBoolean never throws and gives
        // false for anything other than "true" in any case. Dates and every other type come back
        // as the original string.
        if (fieldType.equals(FieldType.BOOLEAN)) {
            return Boolean.parseBoolean(value);
        } else if (fieldType.equals(FieldType.DOUBLE)) {
            return Double.parseDouble(value);
        } else if (fieldType.equals(FieldType.INT16)) {
            return Short.parseShort(value);
        } else if (fieldType.equals(FieldType.INT32)) {
            return Integer.parseInt(value);
        } else if (fieldType.equals(FieldType.INT64)) {
            return Long.parseLong(value);
        } else if (fieldType.equals(FieldType.SINGLE)) {
            return Float.parseFloat(value);

        }
        return value;
    }

    /**
     * On success only the first id is reported, both as objectId and as its decimal text in
     * globalId, so from.ids must hold at least one element when succeed is true. On failure the
     * message becomes the error description under the fixed code "1000".
     */
    public static EditResult getArcGISEditsResult(com.torrerio.services.components.commontypes.EditResult from) {
        EditResult to = new EditResult();
        if (from.succeed) {
            to.objectId = from.ids[0];
            to.globalId = String.valueOf(from.ids[0]);
            to.success = true;
        } else {
            to.success = false;
            com.torrerio.services.agsrest.commontypes.Error error = new com.torrerio.services.agsrest.commontypes.Error();
            error.description = from.message;
            error.code = "1000";
            to.error = error;
        }
        return to;
    }

    /**
     * arcgis点转iserver点
     *
     * @param geometry point
     * @return iserver geometry point
     */
    private static Geometry pointToGeometry(ArcGISPoint2D geometry) {
        // Only x and y are read from the agsrest point.
        return Geometry.fromPoint2D(new Point2D(geometry.x, geometry.y));
    }

    /**
     * arcgis线转iserver线
     *
     * @param geometry line
     * @return iserver geometry line
     */
    private static Geometry polylineToGeometry(ArcGISPolyline geometry) {
        // Each path becomes one part of a LINE geometry.
        return fromArcRings(geometry.paths, GeometryType.LINE);
    }

    /**
     * arcgis面转iserver面
     *
     * @param geometry polygon
     * @return iserver geometry polygon
     */
    private static Geometry polygonToGeometry(ArcGISPolygon geometry) {
        // Each ring becomes one part of a REGION geometry. Ring order and point order are kept,
        // with no check of orientation or closure.
        return fromArcRings(geometry.rings, GeometryType.REGION);
    }

    private static Rectangle2D toRectangle2D(final double[] split) {
        // Null or empty arrays give null. The array is expected in xmin, ymin, xmax, ymax order,
        // and the comma branch of getGeometry checks for four strings before calling this.
        if (ArrayUtils.isEmpty(split)) {
            return null;
        }

        return new Rectangle2D(split[0], split[1], split[2], split[3]);
    }

    private static ArcGISPoint2D toArcGISPoint2D(Point2D point2D) {
        return new ArcGISPoint2D(point2D.x, point2D.y);
    }

    private static FieldType findFieldType(List<FieldInfo> fieldInfos, String fieldName) {
        // Uses an exact, case-sensitive name match and returns the first hit. No match falls back
        // to TEXT, which toFieldValue leaves as a string.
        for (FieldInfo fieldInfo : fieldInfos) {
            if (fieldInfo.name.equals(fieldName)) {
                return fieldInfo.type;
            }
        }
        return FieldType.TEXT;
    }

    /**
     * Cuts the flat points array into one array per part, treating the part lengths as consecutive
     * counts. For example, parts {4, 3} over seven points gives rings of points 0-3 and 4-6, each
     * point stored as a two-element {x, y} array. A null parts array gives an empty result even
     * when points exist.
     */
    private static double[][][] toArcRings(Geometry geometry) {
        int length = 0;
        if (geometry.parts != null) {
            length = geometry.parts.length;
        }

        final double[][][] result = new double[length][][];
        int next = 0;
        for (int i = 0; i < length; i++) {
            int part = geometry.parts[i];
            // ArrayUtils.subarray clamps at the array end, so part lengths that add up to more
            // than the point count yield shorter or empty rings rather than an exception.
            final Point2D[] subarray = ArrayUtils.subarray(geometry.points, next, next + part);
            next += part;
            result[i] = new double[subarray.length][];
            for (int j = 0; j < subarray.length; j++) {
                result[i][j] = new double[2];
                result[i][j][0] = subarray[j].x;
                result[i][j][1] = subarray[j].y;
            }
        }

        return result;
    }

    /**
     * Inverse of toArcRings. Each ring's length becomes its part count, and all points are
     * concatenated in ring order, so rings of 4 and 3 points give parts {4, 3} and seven points.
     * Only the first two values of each coordinate array are read, so any z or m value is dropped.
     * rings must be non-null.
     */
    private static Geometry fromArcRings(double[][][] rings, GeometryType type) {
        int[] parts = new int[rings.length];
        for (int i = 0; i < parts.length; i++) {
            parts[i] = rings[i].length;
        }
        List<Point2D> point2Ds = new ArrayList<Point2D>();
        for (int i = 0; i < rings.length; i++) {
            for (int j = 0; j < rings[i].length; j++) {
                point2Ds.add(new Point2D(rings[i][j][0], rings[i][j][1]));
            }
        }
        return Geometry.fromPoint2Ds(point2Ds.toArray(new Point2D[point2Ds.size()]), type, parts);
    }

    /**
     * A JSON extent is reprojected into targetPrjCoordSys only when it carries a spatialReference;
     * without one, its coordinates are taken as already in the target system. Plain text is read
     * as "xmin,ymin,xmax,ymax" and is never reprojected. Blank input gives null.
     */
    public static Rectangle2D getBounds(String extent, PrjCoordSys targetPrjCoordSys) throws JSONException {
        if (StringUtils.isBlank(extent)) {
            return null;
        }
        if (StringUtils.startsWith(extent, "{")) {
            ArcGISEnvelope agsExtend = JsonConverter.parseJson(extent, ArcGISEnvelope.class);
            Rectangle2D rectangle2D = new Rectangle2D(agsExtend.xmin, agsExtend.ymin, agsExtend.xmax, agsExtend.ymax);
            if (agsExtend.spatialReference != null) {
                rectangle2D = CoordinateConversionTool.convert(rectangle2D, getPrj(agsExtend.spatialReference), targetPrjCoordSys);
            }
            return rectangle2D;
        }
        final double[] bboxArray = ArcGISUtils.stringArrayToDoubleArray(extent.split(","));
        return new Rectangle2D(bboxArray[0], bboxArray[1], bboxArray[2], bboxArray[3]);

    }

    /**
     * planar and geodesic map directly; any constant reaching the default branch leaves the result
     * null.
     */
    public static DistanceMode getDistanceMode(ArcGISCalculationType calcalationType) {
        DistanceMode _distanceMode = null;
        switch (calcalationType) {
            case planar:
                _distanceMode = DistanceMode.Planar;
                break;
            case geodesic:
                _distanceMode = DistanceMode.Geodesic;
                break;
            default:
                break;
        }
        return _distanceMode;
    }

    /**
     * Maps an area unit to the linear Unit of its side, so esriSquareKilometers gives KILOMETER
     * and the squaring is implied rather than stored. Constants that are not listed give null.
     */
    public static Unit getIserverUnit(ArcGISAreaUnitType areaUnitType) {
        Unit unit = null;
        switch (areaUnitType) {

            case esriSquaremeters:
                unit = Unit.METER;
                break;
            case esriSquareKilometers:
                unit = Unit.KILOMETER;
                break;
            case esriSquareMiles:
                unit = Unit.MILE;
                break;
            case esriSquareYards:
                unit = Unit.YARD;
                break;
            case esriSquareMillimeters:
                unit = Unit.MILIMETER;
                break;
            case esriSquareCentimeters:
                unit = Unit.CENTIMETER;
                break;
            case esriSquareInches:
                unit = Unit.INCH;
                break;
            case esriSquareDecimeters:
                unit = Unit.DECIMETER;
                break;
            case esriSquareFeet:
                unit = Unit.FOOT;
                break;
            default:

                break;
        }
        return unit;
    }

    /**
     * Merges related variants into one Unit. Every listed mile kind, nautical miles included,
     * becomes MILE; each listed yard and foot variant becomes YARD or FOOT; GermanMeter becomes
     * METER. The length differences between variants are therefore lost. Angular units map to
     * DEGREE, MINUTE, SECOND or RADIAN, and anything not listed gives null.
     */
    public static Unit getIserverUnit(ArcGISSRUnitType sridUnitType) {
        Unit unit = null;
        switch (sridUnitType) {
            case esriSRUnit_Meter:
            case esriSRUnit_GermanMeter:
                unit = Unit.METER;
                break;
            case esriSRUnit_Kilometer:
                unit = Unit.KILOMETER;
                break;
            case esriSRUnit_SurveyMile:
            case esriSRUnit_NauticalMile:
            case esriSRUnit_StatuteMile:
            case esriSRUnit_USNauticalMile:
            case esriSRUnit_UKNauticalMile:
                unit = Unit.MILE;
                break;
            case esriSRUnit_Benoit1895A_Yard:
            case esriSRUnit_Benoit1895B_Yard:
            case esriSRUnit_ClarkeYard:
            case esriSRUnit_Indian1937Yard:
            case esriSRUnit_Indian1962Yard:
            case esriSRUnit_Indian1975Yard:
            case esriSRUnit_IndianYard:
            case esriSRUnit_SearsYard:
            case esriSRUnit_InternationalYard:
            case esriSRUnit_SurveyYard:
                unit = Unit.YARD;
                break;
            case esriSRUnit_Degree:
                unit = Unit.DEGREE;
                break;
            case esriSRUnit_Benoit1895A_Foot:
            case esriSRUnit_Benoit1895B_Foot:
            case esriSRUnit_ClarkeFoot:
            case esriSRUnit_Foot:
            case esriSRUnit_Foot1865:
            case esriSRUnit_Indian1937Foot:
            case esriSRUnit_Indian1962Foot:
            case esriSRUnit_Indian1975Foot:
            case esriSRUnit_IndianFoot:
            case esriSRUnit_SearsFoot:
            case esriSRUnit_SurveyFoot:
            case esriSRUnit_British1936Foot:
            case esriSRUnit_GoldCoastFoot:
                unit = Unit.FOOT;
                break;
            case esriSRUnit_ArcSecond:
                unit = Unit.SECOND;
                break;
            case esriSRUnit_ArcMinute:
                unit = Unit.MINUTE;
                break;
            case esriSRUnit_Radian:
                unit = Unit.RADIAN;
                break;
            // esriSRUnit_Internationallnch and esriSRUnit_USsurveylnch are matched by these exact
            // constant names and both give INCH.
            case esriSRUnit_Internationallnch:
            case esriSRUnit_USsurveylnch:
                unit = Unit.INCH;
                break;

            default:
                break;
        }
        return unit;

    }
}
