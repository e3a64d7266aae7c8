/*
 * Turns a QueryResult into JSON text by hand, appending to StringBuffers instead of using a JSON
 * library. toFormatedObject writes the top-level object and passes each recordset to
 * encodeRecordset, which passes each feature to encodeFeature. encodeFeature calls
 * encodeGeometryAttributes, encodePoints, encodeTextStyle and encodeColor for the nested parts of
 * a geometry. Each helper returns a fragment that the caller splices in, so the comma between two
 * keys is written by whichever side the surrounding code chooses. String values pass through
 * escapeJsonString before being quoted, and no instance state is kept between calls.
 */
package com.torrerio.services.util;

import com.torrerio.services.components.commontypes.Color;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.GeoArc;
import com.torrerio.services.components.commontypes.GeoBSpline;
import com.torrerio.services.components.commontypes.GeoCardinal;
import com.torrerio.services.components.commontypes.GeoChord;
import com.torrerio.services.components.commontypes.GeoCircle;
import com.torrerio.services.components.commontypes.GeoCurve;
import com.torrerio.services.components.commontypes.GeoEllipse;
import com.torrerio.services.components.commontypes.GeoEllipticArc;
import com.torrerio.services.components.commontypes.GeoPie;
import com.torrerio.services.components.commontypes.GeoRectangle;
import com.torrerio.services.components.commontypes.GeoRoundRectangle;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.Geometry3D;
import com.torrerio.services.components.commontypes.GeometryText;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Point3D;
import com.torrerio.services.components.commontypes.PointWithMeasure;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Recordset;
import com.torrerio.services.components.commontypes.Route;
import com.torrerio.services.components.commontypes.TextStyle;
import com.torrerio.services.rest.util.JsonEncoderResolver;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 对 QueryResult 对象的 Json 解析工具类
 */
public class QueryResultEncoderResolver implements JsonEncoderResolver {
    /**
     * Literal for a JSON null; only the customResponse branch uses it, while the other null cases
     * write "null" inline.
     */
    private static final String NULL_TEXT = "null";

    /**
     * Accepts QueryResult and any subclass of it; a null class gives false instead of throwing, so
     * the resolver can be probed with any type.
     */
    @Override
    public boolean canEncoder(Class c) {
        if (c != null && QueryResult.class.isAssignableFrom(c)) {
            return true;
        }
        return false;
    }

    /**
     * Returns the JSON as a String for a QueryResult and null for anything else, null input
     * included, since instanceof is false for null. The key order is fixed as recordsets,
     * totalCount, currentCount, customResponse. For example, a result with null recordsets,
     * totalCount 5, currentCount 2 and no customResponse gives
     * {"recordsets":[],"totalCount":5,"currentCount":2,"customResponse":null}.
     */
    @Override
    public Object toFormatedObject(Object o) {
        if (o instanceof QueryResult) {
            QueryResult fullResult = (QueryResult)o;
            StringBuffer jSon = new StringBuffer();
            jSon.append("{");

            jSon.append("\"recordsets\":");
            jSon.append("[");
            // A null recordsets array still yields an empty JSON array, so the key is present in
            // every output.
            if (fullResult.recordsets != null) {
                for (int i = 0; i < fullResult.recordsets.length; i++) {
                    jSon.append(encodeRecordset(fullResult.recordsets[i]));
                    // Commas go only between elements: with three recordsets, indexes 0 and 1 get
                    // a trailing comma and index 2 does not.
                    if (i < fullResult.recordsets.length - 1) {
                        jSon.append(",");
                    }
                }
            }
            jSon.append("]");

            // The counts are appended as bare numbers; each later key carries its own leading
            // comma because recordsets is always written first.
            jSon.append(",\"totalCount\":");
            jSon.append(fullResult.totalCount);
            jSon.append(",\"currentCount\":");
            jSon.append(fullResult.currentCount);
            jSon.append(",\"customResponse\":");
            // customResponse is quoted only when present, so a missing value becomes a bare JSON
            // null instead of the quoted text "null".
            if (fullResult.customResponse != null) {
                jSon.append("\"");
                jSon.append(escapeJsonString(fullResult.customResponse));
                jSon.append("\"");
            } else {
                jSon.append(NULL_TEXT);
            }

            jSon.append("}");

            return jSon.toString();
        }


        return null;
    }

    /**
     * <p>
     *      转义json中的字符串字段，这些字段可能含有反斜杠、双引号、控制字符等特殊字符导致json不合法。</br>
     *      需要注意的是，反斜杠等一定要先进行转义（替换），不然会在第一句替换过程中将前面所做的转义再次进行转义。
     * </p>
     *
     * @param customResponse 需要转义的json中的字符串字段
     * @return 转义后的字符串
     */
    private Object escapeJsonString(String customResponse) {
        // A null input returns null. Callers append that through StringBuffer.append(Object),
        // which writes the four letters null between the quotes they have already placed, so a
        // null name reaches the output as the string "null".
        if (customResponse == null) {
            return null;
        }
        // Each replace works on the output of the one before. Trace: the input a\b"c first becomes
        // a\\b"c, then a\\b\"c; a tab between x and y becomes the two characters \t, giving x\ty.
        return customResponse.replace("\\","\\\\").
                replace("\b","\\b").
                replace("\t","\\t").
                replace("\n","\\n").
                replace("\f","\\f").
                replace("\r","\\r").
                replace("\"","\\\"").replace("'","'");
    }

    /**
     * Writes one recordset as an object with the keys datasetName, features, fieldCaptions,
     * fieldTypes and fields, in that order. The recordset itself must be non-null because its
     * fields are read directly. Each array inside it may be null and then produces an empty JSON
     * array.
     */
    private String encodeRecordset(Recordset recordset) {
        StringBuffer jSon = new StringBuffer();
        jSon.append("{");

        jSon.append("\"datasetName\":\"");
        jSon.append(escapeJsonString(recordset.datasetName));
        jSon.append("\",");

        jSon.append("\"features\":");
        jSon.append("[");
        // The null check is in the loop condition, so a null features array stops the loop before
        // its first pass and leaves []. The separator is written before each element after the
        // first; the other arrays put it after each element but the last, and both forms give the
        // same text.
        for (int i = 0; recordset.features != null && i < recordset.features.length; i++) {
            Feature feature = recordset.features[i];
            if (i > 0) {
                jSon.append(",");
            }
            jSon.append(encodeFeature(feature));
        }
        jSon.append("]");

        jSon.append(",");
        jSon.append("\"fieldCaptions\":[");
        for (int i = 0; recordset.fieldCaptions != null && i < recordset.fieldCaptions.length; i++) {
            jSon.append("\"");
            jSon.append(escapeJsonString(recordset.fieldCaptions[i]));
            jSon.append("\"");
            if (i < recordset.fieldCaptions.length - 1) {
                jSon.append(",");
            }
        }
        jSon.append("],");

        jSon.append("\"fieldTypes\":[");
        // fieldTypes entries are enum constants written by name(). A null entry is appended as the
        // text null inside the surrounding quotes, so it appears as "null" and not as a JSON null.
        for (int i = 0; recordset.fieldTypes != null && i < recordset.fieldTypes.length; i++) {
            jSon.append("\"");
            if (recordset.fieldTypes[i] == null) {
                jSon.append(recordset.fieldTypes[i]);
            } else {
                jSon.append(recordset.fieldTypes[i].name());
            }

            jSon.append("\"");
            if (i < recordset.fieldTypes.length - 1) {
                jSon.append(",");
            }
        }
        jSon.append("],");

        // Escaped and quoted like the captions, and closed without a comma because it is the last
        // key of the recordset.
        jSon.append("\"fields\":[");
        for (int i = 0; recordset.fields != null && i < recordset.fields.length; i++) {
            jSon.append("\"");
            jSon.append(escapeJsonString(recordset.fields[i]));
            jSon.append("\"");
            if (i < recordset.fields.length - 1) {
                jSon.append(",");
            }
        }
        jSon.append("]");

        jSon.append("}");
        return jSon.toString();
    }

    /**
     * Writes one feature as fieldNames, ID, fieldValues and geometry. fieldValues are strings and
     * are always quoted, so every attribute value reaches the client as a JSON string. The feature
     * must be non-null; a null element in a features array throws NullPointerException at the
     * first field read.
     */
    private String encodeFeature(Feature feature) {
        StringBuffer jSon = new StringBuffer();
        jSon.append("{");
        jSon.append("\"fieldNames\":[");
        for (int i = 0; feature.fieldNames != null && i < feature.fieldNames.length; i++) {
            jSon.append("\"");
            jSon.append(escapeJsonString(feature.fieldNames[i]));
            jSon.append("\"");
            if (i < feature.fieldNames.length - 1) {
                jSon.append(",");
            }
        }
        jSon.append("]");

        jSon.append(",");
        jSon.append("\"ID\":");
        // The ID is appended as a bare number without quotes.
        jSon.append(feature.getID());

        jSon.append(",");
        jSon.append("\"fieldValues\":[");
        for (int i = 0; feature.fieldValues != null && i < feature.fieldValues.length; i++) {
            jSon.append("\"");
            jSon.append(escapeJsonString(feature.fieldValues[i]));
            jSon.append("\"");
            if (i < feature.fieldValues.length - 1) {
                jSon.append(",");
            }
        }
        jSon.append("]");

        jSon.append(",");
        jSon.append("\"geometry\":");
        // A missing geometry writes the bare literal null as the value and skips every geometry
        // key.
        if (feature.geometry != null) {
            jSon.append("{");
            jSon.append("\"id\":");
            jSon.append(feature.geometry.id);
            jSon.append(",");

            // The center is written with y before x, and a null center gives "center":null. Both
            // branches end in a comma because the attribute fragment and the style key that follow
            // have no leading comma.
            Point2D center = feature.geometry.getCenter();
            if (center != null) {
                jSon.append("\"center\":");
                jSon.append("{");
                jSon.append("\"y\":");
                jSon.append(center.y);
                jSon.append(",");
                jSon.append("\"x\":");
                jSon.append(center.x);
                jSon.append("}");
                jSon.append(",");
            } else {
                jSon.append("\"center\":null,");
            }

            // The fragment is either empty or a run of key/value pairs that each end in a comma,
            // so it fits between center and style without extra separators. For example, a
            // GeoCircle with radius 3.0 adds "radius":3.0, at this point.
            jSon.append(encodeGeometryAttributes(feature.geometry));

            // style is always written as null
            jSon.append("\"style\":null,");
            jSon.append("\"parts\":[");
            // Part values are appended raw, separated by commas; a null parts array leaves [].
            if (feature.geometry.parts != null) {
                for (int i = 0; i < feature.geometry.parts.length; i++) {
                    if (i > 0) {
                        jSon.append(",");
                    }
                    jSon.append(feature.geometry.parts[i]);
                }
            }

            jSon.append("]");
            jSon.append(",");
            jSon.append("\"points\":[");
            Point2D[] points = feature.geometry.points;
            if (points != null) {
                for (int i = 0; i < points.length; i++) {
                    if (i > 0) {
                        jSon.append(",");
                    }

                    jSon.append("{");

                    // For a 3D geometry each point must be a Point3D, and for a Route each point
                    // must be a PointWithMeasure; any other point class makes the cast throw
                    // ClassCastException. The extra key is written first, so a 3D point reads
                    // {"z":…,"y":…,"x":…}.
                    if (feature.geometry instanceof Geometry3D) {
                        Point3D point3D = (Point3D) points[i];
                        jSon.append("\"z\":");
                        jSon.append(point3D.z);
                        jSon.append(",");
                    }
                    if (feature.geometry instanceof Route) {
                        PointWithMeasure pointWithMeasure = (PointWithMeasure)points[i];
                        jSon.append("\"measure\":");
                        jSon.append(pointWithMeasure.measure);
                        jSon.append(",");
                    }

                    jSon.append("\"y\":");
                    jSon.append(points[i].y);
                    jSon.append(",");

                    jSon.append("\"x\":");
                    jSon.append(points[i].x);
                    jSon.append("}");
                }
            }
            jSon.append("]");

            // The type-specific blocks are chained with else-if and each opens with its own comma,
            // since the points array closes without one. At most one of the 3D, text or route key
            // sets is written, tested in that order. The 3D block ends at scaleZ with no comma
            // because only the optional type key or the closing brace follows.
            if (feature.geometry instanceof Geometry3D) {
                Geometry3D feature3D = (Geometry3D) feature.geometry;
                jSon.append(",");
                jSon.append("\"rotationX\":");
                jSon.append(feature3D.rotationX);
                jSon.append(",");

                jSon.append("\"rotationY\":");
                jSon.append(feature3D.rotationY);
                jSon.append(",");

                jSon.append("\"rotationZ\":");
                jSon.append(feature3D.rotationZ);
                jSon.append(",");

                jSon.append("\"scaleX\":");
                jSon.append(feature3D.scaleX);
                jSon.append(",");

                jSon.append("\"scaleY\":");
                jSon.append(feature3D.scaleY);
                jSon.append(",");

                jSon.append("\"scaleZ\":");
                jSon.append(feature3D.scaleZ);
            } else if (feature.geometry instanceof GeometryText) {
                GeometryText pointText = (GeometryText) feature.geometry;
                jSon.append(",");
                jSon.append("\"texts\":[");
                for (int i = 0; pointText.texts != null && i < pointText.texts.length; i++) {
                    jSon.append("\"");
                    jSon.append(escapeJsonString(pointText.texts[i]));
                    jSon.append("\"");
                    if (i < pointText.texts.length - 1) {
                        jSon.append(",");
                    }
                }
                jSon.append("]");
                // This comma is written unconditionally, so whichever key comes next, rotations or
                // textStyle, needs no leading comma. The rotations block closes with "]," for the
                // same reason.
                jSon.append(",");
                // A null or empty rotations array leaves the key out entirely instead of writing
                // []. The join uses a comma, so rotations 0.0 and 45.0 give
                // "rotations":[0.0,45.0].
                if (ArrayUtils.isNotEmpty(pointText.rotations)) {
                    jSon.append("\"rotations\":[");
                    jSon.append(StringUtils.join(pointText.rotations,','));
                    jSon.append("],");
                }
                jSon.append("\"textStyle\":");
                // A text geometry always gets a textStyle key: a nested object when a style is
                // present, bare null otherwise.
                if (pointText.textStyle != null) {
                    jSon.append(encodeTextStyle(pointText.textStyle));
                } else {
                    jSon.append("null");
                }
            } else if (feature.geometry instanceof Route) {
                // Length and measure bounds are appended as bare numbers; minM has no trailing
                // comma for the same reason scaleZ has none.
                Route route = (Route) feature.geometry;
                jSon.append(",");
                jSon.append("\"length\":");
                jSon.append(route.length);
                jSon.append(",");

                jSon.append("\"maxM\":");
                jSon.append(route.maxM);
                jSon.append(",");

                jSon.append("\"minM\":");
                jSon.append(route.minM);
            }

            // The geometry type is written last and only when set, by enum name, so an unset type
            // leaves the key absent instead of null.
            if (feature.geometry.type != null) {
                jSon.append(",");
                jSon.append("\"type\":\"");
                jSon.append(feature.geometry.type.name());
                jSon.append("\"");
            }

            jSon.append("}");
        } else {
            jSon.append("null");
        }

        jSon.append("}");
        return jSon.toString();
    }

    /**
     * Each test is a separate if, not an else-if, so an object that passes several instanceof
     * checks gets every matching block, in the order written here. A geometry that matches none
     * returns an empty string and adds nothing to the caller's output.
     */
    private String encodeGeometryAttributes(Geometry geometry) {
        StringBuffer attributeJson = new StringBuffer();
        if (geometry instanceof GeoCircle) {
            GeoCircle geoCircle = (GeoCircle) geometry;
            attributeJson.append("\"radius\":");
            attributeJson.append(geoCircle.radius);
            attributeJson.append(",");
        }

        if (geometry instanceof GeoArc) {
            GeoArc geoArc = (GeoArc) geometry;
            attributeJson.append("\"radius\":");
            attributeJson.append(geoArc.radius);
            attributeJson.append(",");

            attributeJson.append("\"startAngle\":");
            attributeJson.append(geoArc.startAngle);
            attributeJson.append(",");

            attributeJson.append("\"sweepAngle\":");
            attributeJson.append(geoArc.sweepAngle);
            attributeJson.append(",");
        }

        if (geometry instanceof GeoRectangle) {
            GeoRectangle geoRectangle = (GeoRectangle) geometry;
            attributeJson.append("\"height\":");
            attributeJson.append(geoRectangle.height);
            attributeJson.append(",");

            attributeJson.append("\"width\":");
            attributeJson.append(geoRectangle.width);
            attributeJson.append(",");

            attributeJson.append("\"rotation\":");
            attributeJson.append(geoRectangle.rotation);
            attributeJson.append(",");
        }

        if (geometry instanceof GeoRoundRectangle) {
            GeoRoundRectangle geoRoundRectangle = (GeoRoundRectangle) geometry;
            attributeJson.append("\"height\":");
            attributeJson.append(geoRoundRectangle.height);
            attributeJson.append(",");

            attributeJson.append("\"width\":");
            attributeJson.append(geoRoundRectangle.width);
            attributeJson.append(",");

            attributeJson.append("\"radiusX\":");
            attributeJson.append(geoRoundRectangle.radiusX);
            attributeJson.append(",");

            attributeJson.append("\"radiusY\":");
            attributeJson.append(geoRoundRectangle.radiusY);
            attributeJson.append(",");

            attributeJson.append("\"rotation\":");
            attributeJson.append(geoRoundRectangle.rotation);
            attributeJson.append(",");
        }

        if (geometry instanceof GeoPie) {
            GeoPie geoPie = (GeoPie) geometry;
            attributeJson.append("\"semimajorAxis\":");
            attributeJson.append(geoPie.semimajorAxis);
            attributeJson.append(",");

            attributeJson.append("\"semiminorAxis\":");
            attributeJson.append(geoPie.semiminorAxis);
            attributeJson.append(",");

            attributeJson.append("\"startAngle\":");
            attributeJson.append(geoPie.startAngle);
            attributeJson.append(",");

            attributeJson.append("\"sweepAngle\":");
            attributeJson.append(geoPie.sweepAngle);
            attributeJson.append(",");

            attributeJson.append("\"rotation\":");
            attributeJson.append(geoPie.rotation);
            attributeJson.append(",");
        }

        // The brackets are written here because encodePoints returns only the comma-separated
        // point objects. A null controlPoints array makes encodePoints throw NullPointerException.
        if (geometry instanceof GeoCardinal) {
            attributeJson.append("\"controlPoints\":[");
            GeoCardinal geoCardinal = (GeoCardinal) geometry;
            attributeJson.append(encodePoints(geoCardinal.controlPoints));
            attributeJson.append("]");
            attributeJson.append(",");
        }

        if (geometry instanceof GeoCurve) {
            attributeJson.append("\"controlPoints\":[");
            GeoCurve geoCurve = (GeoCurve) geometry;
            attributeJson.append(encodePoints(geoCurve.controlPoints));
            attributeJson.append("]");

            attributeJson.append(",");
        }

        if (geometry instanceof GeoChord) {
            GeoChord geoChord = (GeoChord) geometry;
            attributeJson.append("\"semimajorAxis\":");
            attributeJson.append(geoChord.semimajorAxis);
            attributeJson.append(",");

            attributeJson.append("\"semiminorAxis\":");
            attributeJson.append(geoChord.semiminorAxis);
            attributeJson.append(",");

            attributeJson.append("\"startAngle\":");
            attributeJson.append(geoChord.startAngle);
            attributeJson.append(",");

            attributeJson.append("\"sweepAngle\":");
            attributeJson.append(geoChord.sweepAngle);
            attributeJson.append(",");

            attributeJson.append("\"rotation\":");
            attributeJson.append(geoChord.rotation);
            attributeJson.append(",");
        }

        if (geometry instanceof GeoEllipse) {
            GeoEllipse geoEllipse = (GeoEllipse) geometry;
            attributeJson.append("\"semimajorAxis\":");
            attributeJson.append(geoEllipse.semimajorAxis);
            attributeJson.append(",");

            attributeJson.append("\"semiminorAxis\":");
            attributeJson.append(geoEllipse.semiminorAxis);
            attributeJson.append(",");

            attributeJson.append("\"rotation\":");
            attributeJson.append(geoEllipse.rotation);
            attributeJson.append(",");
        }

        if (geometry instanceof GeoEllipticArc) {
            GeoEllipticArc geoEllipticArc = (GeoEllipticArc) geometry;
            attributeJson.append("\"semimajorAxis\":");
            attributeJson.append(geoEllipticArc.semimajorAxis);
            attributeJson.append(",");

            attributeJson.append("\"semiminorAxis\":");
            attributeJson.append(geoEllipticArc.semiminorAxis);
            attributeJson.append(",");

            attributeJson.append("\"startAngle\":");
            attributeJson.append(geoEllipticArc.startAngle);
            attributeJson.append(",");

            attributeJson.append("\"sweepAngle\":");
            attributeJson.append(geoEllipticArc.sweepAngle);
            attributeJson.append(",");

            attributeJson.append("\"rotation\":");
            attributeJson.append(geoEllipticArc.rotation);
            attributeJson.append(",");
        }

        if (geometry instanceof GeoBSpline) {
            attributeJson.append("\"controlPoints\":[");
            GeoBSpline geoBSpline = (GeoBSpline) geometry;
            attributeJson.append(encodePoints(geoBSpline.controlPoints));
            attributeJson.append("]");
            attributeJson.append(",");
        }

        return attributeJson.toString();
    }


    /**
     * Writes each point as {"x":…,"y":…}, with x before y, the reverse of the center and points
     * output in encodeFeature. For points p and q it returns {"x":p.x,"y":p.y},{"x":q.x,"y":q.y}.
     * The array and each element must be non-null, and an empty array gives an empty buffer.
     */
    private StringBuffer encodePoints(Point2D[] controlPoints) {
        StringBuffer point2DJson = new StringBuffer();
        for (int i = 0; i < controlPoints.length; i++) {
            point2DJson.append("{");

            point2DJson.append("\"x\":");
            point2DJson.append(controlPoints[i].x);
            point2DJson.append(",");

            point2DJson.append("\"y\":");
            point2DJson.append(controlPoints[i].y);
            point2DJson.append("}");
            if (i < controlPoints.length - 1) {
                point2DJson.append(",");
            }
        }
        return point2DJson;
    }

    /**
     * Writes every style property in one fixed order. align is an enum written by name or as bare
     * null, the two colors go through encodeColor, fontName is quoted when present and bare null
     * when absent, and every other property is appended as is, unquoted.
     */
    private String encodeTextStyle(TextStyle textStyle) {
        StringBuffer textStyleJson = new StringBuffer();
        textStyleJson.append("{");
        textStyleJson.append("\"align\":");
        if (textStyle.align == null) {
            textStyleJson.append("null");
        } else {
            textStyleJson.append("\"");
            textStyleJson.append(textStyle.align.name());
            textStyleJson.append("\"");
        }

        textStyleJson.append(",");
        textStyleJson.append("\"backColor\":");
        // A missing color comes back as a Java null, which append(String) writes as the text null;
        // with no quotes around it this is a JSON null.
        textStyleJson.append(encodeColor(textStyle.backColor));

        textStyleJson.append(",");
        textStyleJson.append("\"backOpaque\":");
        textStyleJson.append(textStyle.backOpaque);

        textStyleJson.append(",");
        textStyleJson.append("\"bold\":");
        textStyleJson.append(textStyle.bold);

        textStyleJson.append(",");
        textStyleJson.append("\"fontHeight\":");
        textStyleJson.append(textStyle.fontHeight);

        textStyleJson.append(",");
        textStyleJson.append("\"fontName\":");
        if (textStyle.fontName == null) {
            textStyleJson.append("null");
        } else {
            textStyleJson.append("\"");
            textStyleJson.append(textStyle.fontName);
            textStyleJson.append("\"");
        }

        textStyleJson.append(",");
        textStyleJson.append("\"fontScale\":");
        textStyleJson.append(textStyle.fontScale);

        textStyleJson.append(",");
        textStyleJson.append("\"fontWeight\":");
        textStyleJson.append(textStyle.fontWeight);

        textStyleJson.append(",");
        textStyleJson.append("\"fontWidth\":");
        textStyleJson.append(textStyle.fontWidth);

        textStyleJson.append(",");
        textStyleJson.append("\"foreColor\":");
        textStyleJson.append(encodeColor(textStyle.foreColor));

        textStyleJson.append(",");
        textStyleJson.append("\"italic\":");
        textStyleJson.append(textStyle.italic);

        textStyleJson.append(",");
        textStyleJson.append("\"italicAngle\":");
        textStyleJson.append(textStyle.italicAngle);

        textStyleJson.append(",");
        textStyleJson.append("\"opaqueRate\":");
        textStyleJson.append(textStyle.opaqueRate);

        textStyleJson.append(",");
        textStyleJson.append("\"outline\":");
        textStyleJson.append(textStyle.outline);

        textStyleJson.append(",");
        textStyleJson.append("\"rotation\":");
        textStyleJson.append(textStyle.rotation);

        textStyleJson.append(",");
        textStyleJson.append("\"shadow\":");
        textStyleJson.append(textStyle.shadow);

        textStyleJson.append(",");
        textStyleJson.append("\"sizeFixed\":");
        textStyleJson.append(textStyle.sizeFixed);

        textStyleJson.append(",");
        textStyleJson.append("\"strikeout\":");
        textStyleJson.append(textStyle.strikeout);

        textStyleJson.append(",");
        textStyleJson.append("\"underline\":");
        textStyleJson.append(textStyle.underline);
        textStyleJson.append("}");

        return textStyleJson.toString();
    }

    /**
     * Writes the channels in the order blue, green, red, alpha. A missing color returns a Java
     * null rather than the text "null", so callers that append the result unquoted get a JSON
     * null.
     */
    private String encodeColor(Color color) {
        if (color == null) {
            return null;
        }
        StringBuffer colorJson = new StringBuffer();
        colorJson.append("{");

        colorJson.append("\"blue\":");
        colorJson.append(color.getBlue());
        colorJson.append(",");

        colorJson.append("\"green\":");
        colorJson.append(color.getGreen());
        colorJson.append(",");

        colorJson.append("\"red\":");
        colorJson.append(color.getRed());
        colorJson.append(",");

        colorJson.append("\"alpha\":");
        colorJson.append(color.getAlpha());
        colorJson.append("}");
        return colorJson.toString();
    }
}
