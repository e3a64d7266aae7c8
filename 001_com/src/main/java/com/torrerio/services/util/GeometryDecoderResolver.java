/*
 * Decodes JSON into the geometry class that matches its "type" field, not simply the requested
 * class. TEXT, the parametric shape types, 3D types, LINEM and GEOMODEL each map to a concrete
 * subclass through JsonConverter.commonObjectDecoder. For 3D and LINEM the "points" array is then
 * decoded again into Point3D or PointWithMeasure elements and assigned by reflection. Other types
 * fall back to the requested class, and an empty type yields null.
 */
package com.torrerio.services.util;

import com.torrerio.services.components.commontypes.GeoArc;
import com.torrerio.services.components.commontypes.GeoBSpline;
import com.torrerio.services.components.commontypes.GeoCardinal;
import com.torrerio.services.components.commontypes.GeoChord;
import com.torrerio.services.components.commontypes.GeoCircle;
import com.torrerio.services.components.commontypes.GeoCurve;
import com.torrerio.services.components.commontypes.GeoEllipse;
import com.torrerio.services.components.commontypes.GeoEllipticArc;
import com.torrerio.services.components.commontypes.GeoModel;
import com.torrerio.services.components.commontypes.GeoPie;
import com.torrerio.services.components.commontypes.GeoRectangle;
import com.torrerio.services.components.commontypes.GeoRoundRectangle;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.Geometry3D;
import com.torrerio.services.components.commontypes.GeometryText;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.Point3D;
import com.torrerio.services.components.commontypes.PointWithMeasure;
import com.torrerio.services.components.commontypes.Route;
import com.torrerio.services.rest.util.DecoderSetting;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.rest.util.JsonDecoderResolver;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeometryDecoderResolver implements JsonDecoderResolver {
    private static final String POINTS_KEY = "points";
    /**
     * Classes this resolver claims; canDecoder accepts only exact matches, not subclasses of
     * these.
     */
    private static final Set<Class> geometryClasses = new HashSet<Class>();

    static {
        geometryClasses.add(Geometry.class);
        geometryClasses.add(GeometryText.class);
        geometryClasses.add(Geometry3D.class);
        geometryClasses.add(Route.class);
        geometryClasses.add(GeoCircle.class);
        geometryClasses.add(GeoCurve.class);
        geometryClasses.add(GeoCardinal.class);
        geometryClasses.add(GeoEllipticArc.class);
        geometryClasses.add(GeoEllipse.class);
        geometryClasses.add(GeoRectangle.class);
        geometryClasses.add(GeoRoundRectangle.class);
        geometryClasses.add(GeoArc.class);
        geometryClasses.add(GeoBSpline.class);
        geometryClasses.add(GeoChord.class);
        geometryClasses.add(GeoPie.class);
        geometryClasses.add(GeoModel.class);
    }

    @Override
    public boolean canDecoder(Class decoderClass) {
        return geometryClasses.contains(decoderClass);
    }

    @SuppressWarnings("rawtypes")
    @Override
    public Object toObject(String json, Class decodeClass) throws JSONException {
        // A new converter is created for every call; it turns both the type string and the whole
        // object into Java values.
        JsonConverter converter = new JsonConverter();

        Object retVal = null;
        JSONObject jsonObject = new JSONObject(json);

        // A missing "type" key is added with JSONObject.NULL before it is read as a string.
        if (!jsonObject.has("type")) {
            jsonObject.put("type", JSONObject.NULL);
        }
        String gType = jsonObject.getString("type");
        // An empty type string skips all decoding, so null is returned.
        if (gType != null && !gType.equals("")) {
            GeometryType type = (GeometryType) converter.toObject(gType, GeometryType.class, null);
            // TEXT is tested first, so it always decodes as GeometryText whatever decodeClass is.
            if (type == GeometryType.TEXT) {
                retVal = converter.commonObjectDecoder(jsonObject.toString(), GeometryText.class, null);
            } else if (resolveGeoClass(type) != null) {
                retVal = converter.commonObjectDecoder(jsonObject.toString(), resolveGeoClass(type), null);
            } else if (is3DType(type)) {
                retVal = converter.commonObjectDecoder(jsonObject.toString(), Geometry3D.class, null);
                // After the general decode, the "points" field is overwritten with Point3D
                // elements. This happens only when the JSON value is an array; the field is looked
                // up as a public field of decodeClass.
                try {
                    Object object = jsonObject.get(POINTS_KEY);
                    if (object instanceof JSONArray) {
                        decodeClass.getField(POINTS_KEY).set(retVal, converter.toArray((JSONArray) object, Point3D.class));
                    }
                } catch (NoSuchFieldException e) {
                    // Reflection failures, and an IllegalArgumentException thrown by Field.set,
                    // are rethrown as IllegalArgumentException with the original as cause.
                    throw new IllegalArgumentException(e.getMessage(), e);
                } catch (IllegalArgumentException e) {
                    throw new IllegalArgumentException(e.getMessage(), e);
                } catch (IllegalAccessException e) {
                    throw new IllegalArgumentException(e.getMessage(), e);
                }
            } else if (type == GeometryType.LINEM) {
                // LINEM geometries become Route, and their points are re-decoded as
                // PointWithMeasure in the same way as for 3D types.
                retVal = converter.commonObjectDecoder(jsonObject.toString(), Route.class, null);
                try {
                    Object object = jsonObject.get(POINTS_KEY);
                    if (object instanceof JSONArray) {
                        decodeClass.getField(POINTS_KEY).set(retVal, converter.toArray((JSONArray) object, PointWithMeasure.class));
                    }
                } catch (NoSuchFieldException e) {
                    throw new IllegalArgumentException(e.getMessage(), e);
                } catch (IllegalArgumentException e) {
                    throw new IllegalArgumentException(e.getMessage(), e);
                } catch (IllegalAccessException e) {
                    throw new IllegalArgumentException(e.getMessage(), e);
                }
            } else if (GeometryType.GEOMODEL.equals(type)){
                retVal = converter.commonObjectDecoder(jsonObject.toString(), GeoModel.class, null);
            } else {
                // Types without a dedicated mapping decode into the class the caller asked for.
                retVal = converter.commonObjectDecoder(jsonObject.toString(), decodeClass, null);
            }
        }
        return retVal;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public Object toObject(String json, Class decodeClass, DecoderSetting decoderSetting) throws JSONException {
        // The decoder setting is ignored, so both overloads behave the same.
        return toObject(json, decodeClass);
    }

    private Class<?> resolveGeoClass(GeometryType type) {
        // Maps each shape type to its subclass, or returns null for any type not listed here.
        if (GeometryType.ARC.equals(type)) {
            return GeoArc.class;
        }
        if (GeometryType.BSPLINE.equals(type)) {
            return GeoBSpline.class;
        }
        if (GeometryType.CARDINAL.equals(type)) {
            return GeoCardinal.class;
        }
        if (GeometryType.CHORD.equals(type)) {
            return GeoChord.class;
        }
        if (GeometryType.CIRCLE.equals(type)) {
            return GeoCircle.class;
        }
        if (GeometryType.CURVE.equals(type)) {
            return GeoCurve.class;
        }
        if (GeometryType.ELLIPSE.equals(type)) {
            return GeoEllipse.class;
        }
        if (GeometryType.ELLIPTICARC.equals(type)) {
            return GeoEllipticArc.class;
        }
        if (GeometryType.PIE.equals(type)) {
            return GeoPie.class;
        }
        if (GeometryType.RECTANGLE.equals(type)) {
            return GeoRectangle.class;
        }
        if (GeometryType.ROUNDRECTANGLE.equals(type)) {
            return GeoRoundRectangle.class;
        }
        return null;
    }

    private boolean is3DType(GeometryType type) {
        // Only POINT3D, LINE3D and REGION3D count as 3D.
        boolean retVal = false;
        if (GeometryType.POINT3D.equals(type)) {
            retVal = true;
        }
        if (GeometryType.LINE3D.equals(type)) {
            retVal = true;
        }
        if (GeometryType.REGION3D.equals(type)) {
            retVal = true;
        }
        return retVal;
    }
}
