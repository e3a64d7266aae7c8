/*
 * Decodes ArcGIS geometry JSON into a concrete ArcGIS geometry class, chosen by which keys the
 * object has. canDecoder accepts ArcGISGeometry and every subtype of it. toObject then picks the
 * class from the JSON content rather than from the requested class, and hands the string to
 * JsonConverter.
 */
package com.torrerio.services.agsrest.util;

import com.torrerio.services.agsrest.commontypes.ArcGISEnvelope;
import com.torrerio.services.agsrest.commontypes.ArcGISGeometry;
import com.torrerio.services.agsrest.commontypes.ArcGISPoint2D;
import com.torrerio.services.agsrest.commontypes.ArcGISPolygon;
import com.torrerio.services.agsrest.commontypes.ArcGISPolyline;
import com.torrerio.services.rest.util.DecoderSetting;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.rest.util.JsonDecoderResolver;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * json 解析 resolver，可根据 Json 内容，分别解析为四种类型的几何对象： ArcGISPolygon、ArcGISPolyline、
 * ArcGISEnvelope 和 ArcGISPoint2D。
 */
public class GeometryJsonDecoderResolver implements JsonDecoderResolver {
    
    /**
     * 可以转换的类型。
     */
    public boolean canDecoder(Class clz) {
        Class c = clz;
        if (c == null) {
            // A null class is rejected with IllegalArgumentException rather than reported as not
            // decodable.
            throw new IllegalArgumentException();
        }
        return ArcGISGeometry.class.isAssignableFrom(c);
    }
    
    /**
     * 将 json 字符串转换为对象。
     */
    public Object toObject(String objectString, Class cl) throws JSONException {
        // Passes a null DecoderSetting on to the three-argument form.
        return toObject(objectString, cl, null);
    }
    
    public Object toObject(String objectString, Class cl, DecoderSetting decoderSetting) throws JSONException {
        // The string is parsed here only to inspect its keys; JsonConverter parses it again into
        // the chosen class.
        JSONObject object = new JSONObject(objectString);
        
        JsonConverter jsonConverter = new JsonConverter();
        // The keys are tested in a fixed order, so an object with both "rings" and "paths" becomes
        // a polygon, and one with none of "rings", "paths" or "xmin" is decoded as a point.
        if (object.has("rings")) {
            return jsonConverter.commonObjectDecoder(objectString, ArcGISPolygon.class, decoderSetting);
        } else if (object.has("paths")) {
            return jsonConverter.commonObjectDecoder(objectString, ArcGISPolyline.class, decoderSetting);
        } else if (object.has("xmin")) {
            return jsonConverter.commonObjectDecoder(objectString, ArcGISEnvelope.class, decoderSetting);
        } else {
            return jsonConverter.commonObjectDecoder(objectString, ArcGISPoint2D.class, decoderSetting);
        }
    }
    
}
