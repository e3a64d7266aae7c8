/*
 * Turns the JSON text of an ArcGIS REST query response into a QueryResult that holds one
 * Recordset. getQueryRestult first reads the "fields" list into the recordset's parallel name,
 * type and caption arrays. It then parses each element of "features" into a Feature with its
 * attribute values, an id taken from an FID or OBJECTID attribute, and a geometry built from
 * rings, paths or an x/y pair. The feature id is copied onto the geometry only after both have
 * been built.
 */
package com.torrerio.services.util;

import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.FieldType;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Recordset;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArcgisRestQueryUtil{
    /**
     * A top-level "error" key returns a fresh QueryResult with no recordsets set. Malformed JSON,
     * or a missing "features" or "fields" array, throws JSONException instead. totalCount counts
     * only the features in this response.
     */
    public static QueryResult getQueryRestult(String content, String path) throws JSONException{


        QueryResult queryResult = new QueryResult();

        JSONObject obj = new JSONObject(content);
        if(obj.has("error")){
            return queryResult;
        }

        JSONArray sonObject = obj.getJSONArray("features");

        queryResult.totalCount = sonObject.length();

        Recordset recordset = new Recordset();
        recordset.features = new Feature[sonObject.length()];

        fillRecordsetFields(recordset, obj);
        // The caller's path is stored unchanged as the dataset name.
        recordset.datasetName = path;

        for (int i = 0; i < sonObject.length(); i++) {
            JSONObject featureJson = sonObject.getJSONObject(i);
            Feature feature = parseFeature(featureJson);
            recordset.features[i] = feature;
        }

        queryResult.recordsets = new Recordset[1];
        queryResult.recordsets[0] = recordset;

        return queryResult;

    }

    private static Feature parseFeature(JSONObject obj) throws JSONException {
        Feature feature = new Feature();

        // Attributes are filled first because feature.getID() below reads the id they set. A
        // feature without a "geometry" key keeps a null geometry and no id is copied.
        fillFeatureAttributes(feature,obj);
        feature.geometry = parseGeometry(obj);
        if (null != feature.geometry) {
            feature.geometry.id = feature.getID();
        }
        return feature;
    }


    /**
     * "rings" is tested before "paths", and anything with neither is read as a point, so a
     * geometry lacking x or y throws JSONException. Points of every ring or path are flattened
     * into one array in order: two rings of 5 points give 10 points, and the ring boundaries are
     * not kept. Only the first two numbers of each coordinate are read, so any further values are
     * ignored.
     */
    private static Geometry parseGeometry(JSONObject obj) throws JSONException{

        if (!obj.has("geometry")) {
            return null;
        }
        JSONObject geoJson = obj.getJSONObject("geometry");

        if (null == geoJson) {
            return null;
        }


        Geometry geometry = new Geometry();

        List<Point2D> points = new ArrayList<Point2D>();
        if(geoJson.has("rings")){
            JSONArray ringsJson = geoJson.getJSONArray("rings");
            for (int j = 0; j < ringsJson.length(); j++) {
                JSONArray ring = ringsJson.getJSONArray(j);
                for (int i = 0; i < ring.length(); i++) {
                    JSONArray point = ring.getJSONArray(i);
                    double x = point.getDouble(0);
                    double y = point.getDouble(1);
                    points.add(new Point2D(x, y));
                }
            }
            geometry.type = GeometryType.REGION;
        }else  if (geoJson.has("paths")) {
            JSONArray pathsJson = geoJson.getJSONArray("paths");
            for (int j = 0; j < pathsJson.length(); j++) {
                JSONArray path = pathsJson.getJSONArray(j);
                for (int i = 0; i < path.length(); i++) {
                    JSONArray point = path.getJSONArray(i);
                    double x = point.getDouble(0);
                    double y = point.getDouble(1);
                    points.add(new Point2D(x, y));
                }
            }
            geometry.type = GeometryType.LINE;
        } else {
            double x = geoJson.getDouble("x");
            double y = geoJson.getDouble("y");
            points.add(new Point2D(x, y));
            geometry.type = GeometryType.POINT;
        }
        geometry.points = new Point2D[points.size()];
        points.toArray(geometry.points);
        return geometry;
    }

    private static void fillFeatureAttributes(Feature feature, JSONObject obj) throws JSONException{
        // fieldNames follows JSONObject.getNames order, which need not match the recordset's
        // fields order, so values pair with names only by index within this feature. The id stays
        // -1 when no attribute is named fid or objectid in any letter case; if both appear, the
        // one read last wins.
        JSONObject sonObject = obj.getJSONObject("attributes");
        feature.fieldNames = JSONObject.getNames(sonObject);
        int id = -1;
        feature.fieldValues = new String[sonObject.length()];
        for (int j = 0; j < feature.fieldNames.length; j++) {
            String value = sonObject.getString(feature.fieldNames[j]);
            feature.fieldValues[j] = value;
            if (feature.fieldNames[j].equalsIgnoreCase("fid") || feature.fieldNames[j].equalsIgnoreCase("objectid")) { //忽略大小写，从属性中获取 FID 或者 OBJECTID 字段
                id = sonObject.getInt(feature.fieldNames[j]);
            }
        }
        feature.setID(id);

    }

    private static void fillRecordsetFields(Recordset recordset, JSONObject obj) throws JSONException {
        JSONArray jsonArray = obj.getJSONArray("fields");
        recordset.fieldTypes = new FieldType[jsonArray.length()];
        recordset.fields = new String[jsonArray.length()];
        recordset.fieldCaptions = new String[jsonArray.length()];
        for (int j = 0; j < jsonArray.length(); j++) {
            JSONObject fieldObj = jsonArray.getJSONObject(j);
            recordset. fields[j] = fieldObj.get("name").toString();
            String type = fieldObj.get("type").toString();
            recordset.fieldTypes[j] = parseFieldType(type);
            recordset.fieldCaptions[j] = fieldObj.getString("alias");
        }

    }

    /**
     * Integer and OID types become INT32 and double becomes DOUBLE; every other type string, such
     * as esriFieldTypeString, falls back to TEXT.
     */
    private static FieldType parseFieldType(String typeJson) {
        if (typeJson.equals("esriFieldTypeInteger") || typeJson.equals("esriFieldTypeOID")) {
            return FieldType.INT32;
        } else if (typeJson.equals("esriFieldTypeDouble")) {
            return FieldType.DOUBLE;
        } else {
            return FieldType.TEXT;
        }
    }
}
