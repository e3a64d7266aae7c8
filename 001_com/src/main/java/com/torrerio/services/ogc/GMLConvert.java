/*
 * Converts between the Geometry model and GML 3.2 XML. Encoding dispatches on the geometry type to
 * writers that nest property, geometry and posList elements under a given node, then declares
 * namespaces on the node's first child. Decoding finds which top-level property element a parsed
 * document holds and rebuilds a Geometry whose parts array gives how many consecutive entries of
 * points belong to each line or ring. Circles travel as three points on the circle and come back
 * through getCenter and distance. Besides constant tag names, the only static state is the
 * resource manager used for getCenter's error text.
 */
package com.torrerio.services.ogc;

import com.torrerio.services.Node;
import com.torrerio.services.XMLWriter;
import com.torrerio.services.components.commontypes.GeoCircle;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.resource.OGCResource;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.XMLTool;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

public final class GMLConvert {

    /**
     * Supplies the error text for the invalid-point exceptions thrown by getCenter.
     */
    private static ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.services.OGCResource");

    /**
     * Prepended to every element name and id attribute the encoders write. When isGMLNodeContains
     * is false, no xmlns:gml declaration for this prefix is written here.
     */
    private static final String gmlPrefix = "gml:";

    private GMLConvert() {
    }

    public static String encode(Geometry geometry) {
        // Convenience form: declares the gml namespace and writes no schema location.
        return GMLConvert.encode(geometry, true, null);
    }

    public static String encode(Geometry geometry, boolean isGMLNodeContains, String gmlFile) {
        // Each call builds its own document root, writes the geometry into it and returns the
        // root's string form.
        Node root = XMLWriter.createDocument("1.0", "utf-8");
        GMLConvert.encode(geometry, root, isGMLNodeContains, gmlFile);
        return root.toString();
    }

    public static void encode(Geometry geometry, Node node) {
        GMLConvert.encode(geometry, node, true, null);
    }

    public static void encode(Geometry geometry, Node node, boolean isGMLNodeContains,
            String gmlFileName) {
        // geometry.type selects the writer. A type outside these four throws
        // IllegalArgumentException, and a null type makes the enum switch throw
        // NullPointerException before anything is written.
        GeometryType geoType = geometry.type;
        switch (geoType) {
            case POINT:
                encodePoint(geometry, node);
                break;
            case LINE:
                encodeLine(geometry, node);
                break;
            case REGION:
                encodeRegion(geometry, node);
                break;
            case CIRCLE:
                encodeCircle(geometry, node);
                break;
            default:
                throw new IllegalArgumentException();
        }
        // Must follow the switch: it targets a child of node through getNode(0) and does nothing
        // while node has no children.
        writeNamespaceAttributes(node, isGMLNodeContains, gmlFileName);
    }

    private static void writeNamespaceAttributes(Node node, boolean isGMLNodeContains,
            String gmlFileName) {
        List<String> attrNameList = new ArrayList<String>();
        List<String> attrValueList = new ArrayList<String>();
        String[] attrNames = null;
        String[] attrValues = null;
        if (isGMLNodeContains) {
            attrNameList.add("xmlns:gml");
            attrValueList.add("http://www.opengis.net/gml/3.2");
        }
        // The schema location pairs the GML namespace with the given file name, separated by a
        // space. A null or empty name writes neither xsi attribute.
        if (gmlFileName != null && gmlFileName.length() > 0) {
            attrNameList.add("xmlns:xsi");
            attrValueList.add("http://www.w3.org/2001/XMLSchema-instance");
            attrNameList.add("xsi:schemaLocation");

            attrValueList.add("http://www.opengis.net/gml/3.2 " + gmlFileName);
        }
        // Nothing is written when node is null or childless. With isGMLNodeContains false and no
        // file name, empty arrays are passed.
        if (node != null && node.getNodeCount() > 0) {
            attrNames = new String[attrNameList.size()];
            attrValues = new String[attrValueList.size()];
            attrNameList.toArray(attrNames);
            attrValueList.toArray(attrValues);
            XMLWriter.writeAttributes(node.getNode(0), attrNames, attrValues);
        }
    }

    /**
     * Local element names shared by the line and surface writers; gmlPrefix is added at each use.
     */
    private static final String lineStringTag = "LineString";

    private static final String surfaceTag = "Surface";

    private static final String patchesTag = "patches";

    private static final String polygonPatchTag = "PolygonPatch";

    private static final String exteriorTag = "exterior";

    private static final String linearRingTag = "LinearRing";

    private static void encodePoint(Geometry geometry, Node node) {
        writePoint(geometry, node);
    }

    private static void encodeLine(Geometry geometry, Node node) {

        // Single-part lines go under curveProperty and multi-part lines under MultiCurve. parts
        // needs at least one entry, because the single-part path reads parts[0].
        if (geometry.parts.length > 1) {
            writeMultiLine(geometry, node);
        } else {
            writeSingleLine(geometry, node);
        }
    }

    private static void encodeRegion(Geometry geometry, Node node) {

        // Single-part regions go under surfaceProperty and multi-part regions under MultiSurface.
        // As with lines, parts needs at least one entry.
        if (geometry.parts.length > 1) {
            writeMultiRegion(geometry, node);
        } else {
            writeSingleRegion(geometry, node);
        }
    }

    private static void encodeCircle(Geometry geometry, Node node) {
        // A CIRCLE-typed geometry that is not a GeoCircle writes nothing here, but
        // writeNamespaceAttributes still runs afterwards.
        if (geometry instanceof GeoCircle) {
            GeoCircle circle = (GeoCircle) geometry;
            writeCircle(circle, node);
        }
    }

    private static void writePoint(Geometry geometry, Node node) {
        Node pointProperty = XMLWriter.writeChildNode(node, gmlPrefix + "pointProperty");
        Node point = XMLWriter.writeChildNode(pointProperty, gmlPrefix + "Point",
                new String[] {
                    gmlPrefix + "id"
                }, new String[] {
                    "Point." + geometry.id
                });
        // Only points[0] is written; any further points in the array are ignored.
        writePosition(point, geometry.points[0]);
    }

    private static void writeSingleLine(Geometry geometry, Node node) {
        Node curveProperty = XMLWriter.writeChildNode(node, gmlPrefix + "curveProperty");

        Node lineString = XMLWriter.writeChildNode(curveProperty, gmlPrefix + lineStringTag,
                new String[] {
                    gmlPrefix + "id"
                }, new String[] {
                    "Line." + geometry.id
                });

        // Writes the first parts[0] points, starting at index 0.
        writePosList(lineString, geometry.points, 0, geometry.parts[0]);
    }

    private static void writeMultiLine(Geometry geometry, Node node) {
        Node multiCurve = XMLWriter.writeChildNode(node, gmlPrefix + "MultiCurve",
                new String[] {
                    gmlPrefix + "id"
                },
                new String[] {
                    "MuitiLine." + geometry.id
                });
        // Running offset into the flat points array. For parts {3,2}, the first member gets
        // points[0..2], pointIndex becomes 3, and the second gets points[3..4]. The sum of parts
        // must not exceed points.length.
        int pointIndex = 0;
        for (int i = 0; i < geometry.parts.length; i++) {
            Node curveMember = XMLWriter.writeChildNode(multiCurve, gmlPrefix + "curveMember");

            // Member ids concatenate the geometry id and the index as strings, so id 7 with i 1
            // gives "LineString.71". Decoding reads only the container's id.
            Node lineString = XMLWriter.writeChildNode(curveMember, gmlPrefix + lineStringTag,
                    new String[] {
                        gmlPrefix + "id"
                    }, new String[] {
                        "LineString." + geometry.id + i
                    });

            writePosList(lineString, geometry.points, pointIndex, geometry.parts[i]);
            pointIndex += geometry.parts[i];
        }
    }

    private static void writeSingleRegion(Geometry geometry, Node node) {
        Node surfaceProperty = XMLWriter.writeChildNode(node, gmlPrefix + "surfaceProperty");

        Node surface = XMLWriter
                .writeChildNode(surfaceProperty, gmlPrefix + surfaceTag,
                        new String[] {
                            gmlPrefix + "id"
                        }, new String[] {
                            "Polygon." + geometry.id
                        });

        Node patches = XMLWriter.writeChildNode(surface, gmlPrefix + patchesTag);
        Node polygonPatch = XMLWriter.writeChildNode(patches, gmlPrefix + polygonPatchTag);

        Node exterior = XMLWriter.writeChildNode(polygonPatch, gmlPrefix + exteriorTag);
        Node linearRing = XMLWriter.writeChildNode(exterior, gmlPrefix + linearRingTag);

        // Only an exterior ring is written, taken from the first parts[0] points; no interior ring
        // is output.
        writePosList(linearRing, geometry.points, 0, geometry.parts[0]);
    }

    private static void writeMultiRegion(Geometry geometry, Node node) {
        Node multiSurface = XMLWriter.writeChildNode(node, gmlPrefix + "MultiSurface",
                new String[] {
                    gmlPrefix + "id"
                },
                new String[] {
                    "MultiSurface." + geometry.id
                });
        // Same running offset as writeMultiLine: each member's ring starts where the previous
        // member's points ended.
        int pointIndex = 0;
        for (int i = 0; i < geometry.parts.length; i++) {
            Node surfaceMember = XMLWriter.writeChildNode(multiSurface, gmlPrefix + "surfaceMember");
            Node surface = XMLWriter.writeChildNode(surfaceMember, gmlPrefix + surfaceTag,
                    new String[] {
                        gmlPrefix + "id"
                    }, new String[] {
                        "Surface." + geometry.id + i
                    });

            Node patches = XMLWriter.writeChildNode(surface, gmlPrefix + patchesTag);

            Node polygonPatch = XMLWriter.writeChildNode(patches, gmlPrefix + polygonPatchTag);

            Node exterior = XMLWriter.writeChildNode(polygonPatch, gmlPrefix + exteriorTag);

            Node linearRing = XMLWriter.writeChildNode(exterior, gmlPrefix + linearRingTag);

            writePosList(linearRing, geometry.points, pointIndex, geometry.parts[i]);
            pointIndex += geometry.parts[i];
        }
    }

    private static void writeCircle(GeoCircle circle, Node node) {
        Node curveProperty = XMLWriter.writeChildNode(node, gmlPrefix + "curveProperty");
        Node curve = XMLWriter.writeChildNode(curveProperty, gmlPrefix + "Curve",
                new String[] {
                    gmlPrefix + "id"
                }, new String[] {
                    "Circle." + circle.id
                });
        Node segments = XMLWriter.writeChildNode(curve, gmlPrefix + "segments");
        // The Circle segment stores three points on the circle, not a center and radius.
        Node circle2 = XMLWriter.writeChildNode(segments, gmlPrefix + "Circle");
        writeCirclePosList(circle2, circle.center, circle.radius);
    }

    /**
     * Emits the west, east and north points of the circle: center (10,20) with radius 5 gives "5.0
     * 20.0 15.0 20.0 10.0 25.0". These points are non-collinear for a non-zero radius, which
     * getCenter needs when decoding. With radius 0 all three coincide and decoding throws.
     */
    private static void writeCirclePosList(Node node, Point2D center, double radius) {
        StringBuffer buf = new StringBuffer();
        buf.append(center.x - radius).append(' ');
        buf.append(center.y).append(' ');
        buf.append(center.x + radius).append(' ');
        buf.append(center.y).append(' ');
        buf.append(center.x).append(' ');
        buf.append(center.y + radius);
        XMLWriter.writeChildNode(node, gmlPrefix + "posList", buf.toString());
    }

    private static void writePosition(Node node, Point2D point) {
        StringBuffer buf = new StringBuffer();
        buf.append(point.x).append(' ');
        buf.append(point.y);
        XMLWriter.writeChildNode(node, gmlPrefix + "pos", buf.toString());
    }

    /**
     * Flattens points[startIndex .. startIndex+count-1] into single-space-separated "x y" pairs;
     * (1,2),(3,4) gives "1.0 2.0 3.0 4.0". The range must lie inside points.
     */
    private static void writePosList(Node node, Point2D[] points, int startIndex, int count) {
        StringBuffer buf = new StringBuffer();
        for (int i = startIndex; i < startIndex + count; i++) {
            buf.append(points[i].x).append(' ');
            buf.append(points[i].y).append(' ');
        }
        // Drops the trailing space left by the loop. With count 0 the buffer is empty and this
        // call throws StringIndexOutOfBoundsException.
        buf.deleteCharAt(buf.length() - 1);
        XMLWriter.writeChildNode(node, gmlPrefix + "posList", buf.toString());
    }

    public static Geometry decode(String xml) {
        // Parses the XML text with XMLTool and decodes the resulting Document.
        return GMLConvert.decode(XMLTool.parse(xml, true));
    }

    public static Geometry decode(Document doc) {
        Geometry geometry = null;
        // All five lookups run first, then the chain picks the first one present in the order
        // point, curve, MultiCurve, surface, MultiSurface. A document holding both pointProperty
        // and curveProperty therefore decodes as a point. A null or childless document, or one
        // with none of these elements, yields null.
        if (null != doc && doc.getChildNodes().getLength() > 0) {
            org.w3c.dom.Node pointProperty = XMLTool.getChildNode(doc, "pointProperty");
            org.w3c.dom.Node curveProperty = XMLTool.getChildNode(doc, "curveProperty");
            org.w3c.dom.Node multiCurve = XMLTool.getChildNode(doc, "MultiCurve");
            org.w3c.dom.Node surfaceProperty = XMLTool.getChildNode(doc, "surfaceProperty");
            org.w3c.dom.Node multiRegion = XMLTool.getChildNode(doc, "MultiSurface");

            if (pointProperty != null) {
                geometry = decodePoint(pointProperty);
            } else if (curveProperty != null) {
                geometry = decodeLine(curveProperty);
            } else if (multiCurve != null) {
                geometry = decodeMultiLine(multiCurve);
            } else if (surfaceProperty != null) {
                geometry = decodeRegion(surfaceProperty);
            } else if (multiRegion != null) {
                geometry = decodeMultiRegion(multiRegion);
            }
        }
        return geometry;
    }

    private static Geometry decodePoint(org.w3c.dom.Node node) {
        org.w3c.dom.Node point = XMLTool.getChildNode(node, "Point");
        org.w3c.dom.Node pointPos = XMLTool.getChildNode(point, "pos");
        Geometry pnt = null;
        // Returns null when pointProperty has no Point child.
        if (point != null) {
            pnt = new Geometry();
            pnt.type = GeometryType.POINT;
            String posStr = XMLTool.getNodeText(pointPos).trim();
            List<Point2D> pts = new ArrayList<Point2D>();
            parsePoints(posStr, pts);
            String id = XMLTool.getAttribute(point, gmlPrefix + "id");
            // Ids have the form Type.number: "Point.12" splits into "Point" and "12" and sets id
            // 12. Without a dot the id is left as the new Geometry has it. A non-numeric second
            // piece throws NumberFormatException.
            if (id != null && id.split("\\.").length > 1) {
                pnt.id = Integer.parseInt(id.split("\\.")[1]);
            }
            // A point gets one part of one point, whatever number of coordinate pairs pos held.
            pnt.parts = new int[] {
                1
            };
            pnt.points = pts.toArray(new Point2D[pts.size()]);
        }

        return pnt;
    }

    private static Geometry decodeLine(org.w3c.dom.Node node) {
        org.w3c.dom.Node lineString = XMLTool.getChildNode(node, "LineString");
        org.w3c.dom.Node curve = XMLTool.getChildNode(node, "Curve");
        // A curveProperty holds either a LineString (plain line) or a Curve (the circle form from
        // writeCircle). LineString is checked first; if neither is present the result is null.
        if (lineString != null) {
            return decodeLineString(lineString);
        } else if (curve != null) {
            return decodeCircle(curve);
        }
        return null;
    }

    private static Geometry decodeMultiLine(org.w3c.dom.Node node) {
        org.w3c.dom.Node[] members = XMLTool.getChildNodes(node, "curveMember");
        Geometry line = null;
        int plen = 0;
        if (members != null && members.length > 0) {
            line = new Geometry();
            line.type = GeometryType.LINE;
            // parts is sized to the number of curveMember children. A member without a LineString
            // keeps parts entry 0 and adds no points, so parts still sums to points.length.
            line.parts = new int[members.length];
            String id = XMLTool.getAttribute(node, gmlPrefix + "id");
            if (id != null && id.split("\\.").length > 1) {
                line.id = Integer.parseInt(id.split("\\.")[1]);
            }
            List<Point2D> pts = new ArrayList<Point2D>();
            for (int i = 0; i < members.length; i++) {
                org.w3c.dom.Node lineString = XMLTool.getChildNode(members[i], "LineString");
                if (lineString != null) {
                    // readPosList appends to the shared pts list and returns only this member's
                    // count.
                    plen = readPosList(lineString, pts);
                    line.parts[i] = plen;
                }
            }
            line.points = pts.toArray(new Point2D[pts.size()]);
        }
        return line;
    }

    private static Geometry decodeLineString(org.w3c.dom.Node node) {
        Geometry line = new Geometry();
        line.type = GeometryType.LINE;
        int plen = 0;
        String id = XMLTool.getAttribute(node, gmlPrefix + "id");
        if (id != null && id.split("\\.").length > 1) {
            line.id = Integer.parseInt(id.split("\\.")[1]);
        }
        List<Point2D> pts = new ArrayList<Point2D>();
        plen = readPosList(node, pts);
        line.parts = new int[] {
            plen
        };
        line.points = pts.toArray(new Point2D[pts.size()]);
        return line;
    }

    private static Geometry decodeCircle(org.w3c.dom.Node node) {
        GeoCircle circle = new GeoCircle();
        circle.type = GeometryType.CIRCLE;
        String id = XMLTool.getAttribute(node, gmlPrefix + "id");
        if (id != null && id.split("\\.").length > 1) {
            circle.id = Integer.parseInt(id.split("\\.")[1]);
        }
        org.w3c.dom.Node segments = XMLTool.getChildNode(node, "segments");
        org.w3c.dom.Node circleNode = XMLTool.getChildNode(segments, "Circle");
        List<Point2D> pts3 = new ArrayList<Point2D>();
        readPosList(circleNode, pts3);
        // Exactly three points are required; any other count gives null. The encoded circle
        // (5,20),(15,20),(10,25) yields center (10,20), and the distance to (5,20) gives radius 5.
        // Collinear points make getCenter throw IllegalArgumentException.
        if (pts3.size() == 3) {
            circle.center = getCenter(pts3.get(0), pts3.get(1), pts3.get(2));
            circle.radius = distance(circle.center, pts3.get(0));
        } else {
            return null;
        }

        return circle;
    }

    private static Geometry decodeRegion(org.w3c.dom.Node node) {
        org.w3c.dom.Node surface = XMLTool.getChildNode(node, "Surface");
        org.w3c.dom.Node patches = XMLTool.getChildNode(surface, "patches");
        org.w3c.dom.Node polygonPatch = XMLTool.getChildNode(patches, "PolygonPatch");
        org.w3c.dom.Node exterior = XMLTool.getChildNode(polygonPatch, "exterior");
        org.w3c.dom.Node linearRing = XMLTool.getChildNode(exterior, "LinearRing");
        Geometry pline = null;
        int plen = 0;
        // Only the exterior LinearRing is read, matching the encoder, so the region has one part.
        if (surface != null) {
            pline = new Geometry();
            pline.type = GeometryType.REGION;
            String id = XMLTool.getAttribute(surface, gmlPrefix + "id");
            if (id != null && id.split("\\.").length > 1) {
                pline.id = Integer.parseInt(id.split("\\.")[1]);
            }
            List<Point2D> pts = new ArrayList<Point2D>();
            plen = readPosList(linearRing, pts);
            pline.parts = new int[] {
                plen
            };
            pline.points = pts.toArray(new Point2D[pts.size()]);
        }
        return pline;
    }

    private static Geometry decodeMultiRegion(org.w3c.dom.Node node) {
        org.w3c.dom.Node[] members = XMLTool.getChildNodes(node, "gml:surfaceMember");
        Geometry pline = null;
        int plen = 0;
        if (members != null && members.length > 0) {
            pline = new Geometry();
            pline.type = GeometryType.REGION;
            pline.parts = new int[members.length];
            String id = XMLTool.getAttribute(node, gmlPrefix + "id");
            if (id != null && id.split("\\.").length > 1) {
                pline.id = Integer.parseInt(id.split("\\.")[1]);
            }
            List<Point2D> pts = new ArrayList<Point2D>();
            for (int i = 0; i < members.length; i++) {
                org.w3c.dom.Node surface = XMLTool.getChildNode(members[i], "Surface");
                org.w3c.dom.Node patches = XMLTool.getChildNode(surface, "patches");
                org.w3c.dom.Node polygonPatch = XMLTool.getChildNode(patches, "PolygonPatch");
                org.w3c.dom.Node exterior = XMLTool.getChildNode(polygonPatch, "exterior");
                org.w3c.dom.Node linearRing = XMLTool.getChildNode(exterior, "LinearRing");
                // A member without a Surface leaves its parts entry at 0 and adds no points.
                if (surface != null) {
                    plen = readPosList(linearRing, pts);
                    pline.parts[i] = plen;
                }
            }
            pline.points = pts.toArray(new Point2D[pts.size()]);
        }
        return pline;
    }

    private static int readPosList(org.w3c.dom.Node node, List<Point2D> pts) {
        org.w3c.dom.Node lineString = node;
        org.w3c.dom.Node posList = XMLTool.getChildNode(lineString, "posList");
        // The text is trimmed so that leading or trailing whitespace does not create empty tokens;
        // the parsed points are appended to pts.
        String posStr = XMLTool.getNodeText(posList).trim();
        return parsePoints(posStr, pts);

    }

    private static int parsePoints(String posStr, List<Point2D> pts) {
        if (null == posStr || posStr.length() == 0) {
            return 0;
        }

        // Splits on single spaces and pairs the tokens as x,y. count is the token count divided by
        // 2, rounded down, so "1 2 3" gives the single point (1,2) and drops the 3. Consecutive
        // spaces produce empty tokens, which Double.parseDouble rejects with
        // NumberFormatException.
        String[] posArray = posStr.split(" ");
        int count = posArray.length / 2;
        for (int i = 0; i < count; ++i) {
            pts.add(new Point2D(Double.parseDouble(posArray[i * 2 + 0]), Double
                    .parseDouble(posArray[i * 2 + 1])));
        }

        return count;
    }

    /**
     * Retrieve the center of a circle from three points in planar coordinates.
     *
     * @param p1 The first of three points.
     * @param p2 The second of three points.
     * @param p3 The third of three points.
     * @return Point Center of circle or arc described by the three points.
     * @throws IllegalArgumentException for invalid input points, such as collinear points.
     */
    public static Point2D getCenter(Point2D p1, Point2D p2, Point2D p3)
            throws IllegalArgumentException {
        // The center is where the perpendicular bisectors of chords P1P2 and P2P3 cross; each
        // bisector passes through the chord midpoint computed below.
        Point2D center = new Point2D();
        Point2D midpointOfP1P2 = new Point2D();
        Point2D midpointOfP2P3 = new Point2D();

        // First, find midpoints of P1P2 and P2P3 line segments.
        midpointOfP1P2.x = (p1.x + p2.x) / 2;
        midpointOfP1P2.y = (p1.y + p2.y) / 2;

        midpointOfP2P3.x = (p2.x + p3.x) / 2;
        midpointOfP2P3.y = (p2.y + p3.y) / 2;

        // Identify slopes that define perpendicular lines.
        // Use rule that perpendicular slope is the
        // negative reciprocal of the main slope.
        // This will help build the simultaneous
        // linear equations.

        // Did we make 0 divide by 0?
        if (p2.y - p1.y == 0) {

            // Two points are either identical
            // or collinear on horizontal line.
            if (p3.y - p2.y == 0) {
                // All three y values are equal, so the points lie on one horizontal line or
                // coincide; the message comes from resourceManager.
                throw new IllegalArgumentException(
                        resourceManager.getMessage(OGCResource.IVALIDPOINTS));
            }

            // P1P2 is horizontal.
            // Calculate perpendicular slope for P2P3.
            double slopeP2P3 = -1 * (p3.x - p2.x) / (p3.y - p2.y);

            // Calculate center point coordinates.
            // Use midpoint of P1P2 as center x value,
            // since perpendicular slope is undefined.
            center.x = midpointOfP1P2.x;

            // Solve for y given midpoint of P2P3 and its slope.
            center.y = (slopeP2P3) * (center.x - midpointOfP2P3.x) + midpointOfP2P3.y;
        } else {

            // P1P2 is not horizontal.
            double slopeP1P2 = -1 * (p2.x - p1.x) / (p2.y - p1.y);

            // Did we make 0 divide by 0?
            if (p3.y - p2.y == 0) {
                // P2P3 is horizontal.
                // Calculate center point coordinates.
                // Use midpoint of P2P3 as center x value,
                // since perpendicular slope is undefined.
                center.x = midpointOfP2P3.x;

                // Solve for y given midpoint of P1P2 and its slope.
                center.y = slopeP1P2 * (center.x - midpointOfP1P2.x) + midpointOfP1P2.y;
            } else {
                // P2P3 is not horizontal.

                // Calculate perpendicular slope for P2P3.
                double slopeP2P3 = -1 * (p3.x - p2.x) / (p3.y - p2.y);

                // Check that slopes are not equal.
                // This would produce divide by 0 error in next step.

                if (Math.abs(slopeP1P2 - slopeP2P3) < 1e-10) {
                    // Near-equal bisector slopes mean the chords are nearly parallel, so the
                    // points are collinear or close to it. The 1e-10 tolerance rejects these
                    // before dividing by the slope difference.
                    throw new IllegalArgumentException(
                            resourceManager.getMessage(OGCResource.IVALIDPOINTS));
                }

                // Calculate center point coordinates.

                // Algebraic solution of simultaneous equations
                // of form y = ax +b.
                center.x = (midpointOfP2P3.y - midpointOfP1P2.y + slopeP1P2 * midpointOfP1P2.x
                        - slopeP2P3 * midpointOfP2P3.x)
                        / (slopeP1P2 - slopeP2P3);

                // Solve for y value of center given midpoint of P1P2 and its slope.
                center.y = slopeP1P2 * (center.x - midpointOfP1P2.x) + midpointOfP1P2.y;
            }
        }
        // Example: p1 (0,1), p2 (1,0), p3 (0,-1) give slopeP1P2 = 1, slopeP2P3 = -1, and midpoints
        // (0.5,0.5) and (0.5,-0.5). Then center.x = (-0.5 - 0.5 + 0.5 + 0.5) / 2 = 0 and center.y
        // = 1 * (0 - 0.5) + 0.5 = 0, so the center is (0,0).
        return center;
    }

    private static double distance(Point2D p1, Point2D p2) {
        double dx = p1.x - p2.x;
        double dy = p1.y - p2.y;
        // Euclidean distance; decodeCircle uses it from the recovered center to the first point as
        // the radius.
        return Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
    }

}
