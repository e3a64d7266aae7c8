/*
 * Turns a delivery region description into one REGION-style Geometry. The static resove entry
 * point checks the region's declared type together with its concrete class and builds the matching
 * Resolver for a KML file, XML file, JSON file or rectangle. It returns what that resolver
 * produces, or null when no pairing matches. The file-based resolvers read the file named by the
 * region info and refuse input that describes more than one geometry. KML coordinates are treated
 * as WGS 1984 and converted when a target projection is given, XML and JSON geometries are
 * converted from their own prjCoordSys, and the rectangle keeps the coordinates of its bounds.
 */
package com.torrerio.services.geocdn.tiledelivery.impl;

import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.geocdn.tiledelivery.DeliveryRegionInfo;
import com.torrerio.services.rest.util.FastJsonUtils;
import com.torrerio.services.util.CoordinateConversionTool;
import com.torrerio.services.util.PrjCoordSysConversionTool;
import com.torrerio.services.util.XMLTool;
import com.torrerio.services.util.XMLTransformUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 解析DeliveryRegionInfo，生成一个Geometry
 */
public class DeliveryRegionResolver {
    /**
     * One strategy per region type: each implementation gets its input at construction and builds
     * the geometry in a single resove call.
     */
    private static interface Resolver {
        public Geometry resove();
    }

    /**
     * Reads a KML file and joins the ring of every Polygon element into one REGION geometry, one
     * part per polygon.
     */
    private static class KMLFileResolver implements Resolver {
        private DeliveryRegionInfo.KMLFileInfo regionInfo;
        private PrjCoordSys targetPrj;

        public KMLFileResolver(DeliveryRegionInfo.KMLFileInfo regionInfo, PrjCoordSys targetPrj) {
            this.regionInfo = regionInfo;
            this.targetPrj = targetPrj;
        }

        @Override
        public Geometry resove() {
            File file = new File(regionInfo.getFilePath());
            // A missing file, or a file that XMLTool.parse returns null for, is rejected with
            // IllegalArgumentException naming the path.
            if (!file.exists()) {
                throw new IllegalArgumentException(String.format("File %s is not exists", regionInfo.getFilePath()));
            }
            Document doc = XMLTool.parse(file);
            if (doc == null) {
                throw new IllegalArgumentException(String.format(" %s is not a valid xml file", regionInfo.getFilePath()));
            }
            // Only two or more MultiGeometry elements are refused. Polygons are then collected
            // from anywhere in the document, so polygons inside a single MultiGeometry still
            // become parts of one region.
            NodeList multiGeometry = doc.getElementsByTagName("MultiGeometry");
            if (multiGeometry.getLength() > 1) {
                throw new IllegalArgumentException("TileDelivery not support Multi Geometry");
            }

            NodeList polygon = doc.getElementsByTagName("Polygon");
            List<Point2D> pointList = new ArrayList<>();
            // Sized to the polygon count and indexed by polygon position, so a polygon skipped
            // below keeps a vertex count of 0 in its slot.
            int[] ringVertexCounts = new int[polygon.getLength()];
            for (int i = 0; i < polygon.getLength(); i++) {
                Node node = polygon.item(i);
                // The outer ring is used. innerBoundaryIs is read only when the polygon has no
                // outerBoundaryIs, so a polygon with both contributes just its outer ring.
                NodeList outerBoundaryIs = ((Element) node).getElementsByTagName("outerBoundaryIs");
                if (outerBoundaryIs == null || outerBoundaryIs.getLength() == 0) {
                    outerBoundaryIs = ((Element) node).getElementsByTagName("innerBoundaryIs");
                }
                if (outerBoundaryIs == null || outerBoundaryIs.getLength() == 0) {
                    continue;
                }

                // A boundary list with several entries is refused as multi-geometry, and so is a
                // ring holding several coordinates elements.
                if (outerBoundaryIs.getLength() > 1) {
                    throw new IllegalArgumentException("TileDelivery not support Multi Geometry");
                }

                NodeList coordinates = ((Element) (outerBoundaryIs.item(0)))
                        .getElementsByTagName("coordinates");

                if (coordinates == null || coordinates.getLength() == 0) {
                    continue;
                }

                if (coordinates.getLength() > 1) {
                    throw new IllegalArgumentException("TileDelivery not support Multi Geometry");
                }
                List<Point2D> list = parseCoordinates(coordinates.item(0));
                pointList.addAll(list);

                ringVertexCounts[i] = list.size();
            }

            // Points of all polygons are concatenated in document order, and ringVertexCounts
            // marks where each part ends: rings of 5 and 4 points give 9 points with counts {5,
            // 4}.
            Geometry geo = Geometry.fromPoint2Ds(pointList.toArray(new Point2D[pointList.size()]), GeometryType.REGION, ringVertexCounts);
            if (targetPrj != null) {
                // Without a target projection the geometry stays in the file's longitude and
                // latitude values.
                geo = CoordinateConversionTool.convert(geo, PrjCoordSysConversionTool.getWGS1984(), targetPrj);
            }
            return geo;
        }

        private List<Point2D> parseCoordinates(Node node) {
            // KML tuples are whitespace-separated "x,y[,z]" strings. Text that begins with
            // whitespace splits into an empty first token, which the blank check skips.
            String[] coordinates = node.getTextContent().split("\\s+");
            List<Point2D> retValue = new ArrayList<>(coordinates.length);
            for (String coordinate : coordinates) {
                if (StringUtils.isBlank(coordinate)) {
                    continue;
                }
                // Only the first two values are kept, so altitude is dropped: "116.3,39.9,0"
                // becomes (116.3, 39.9). A tuple without a comma is skipped, and a non-numeric
                // value makes Double.valueOf throw NumberFormatException.
                String[] points = coordinate.split(",");
                if (points.length < 2) {
                    continue;
                }
                Point2D point = new Point2D(Double.valueOf(points[0]), Double.valueOf(points[1]));
                retValue.add(point);
            }

            return retValue;

        }
    }

    /**
     * Reads an XML file holding one serialized Geometry and converts it from its own prjCoordSys
     * to the target one.
     */
    private static class XMLFileResolver implements Resolver {
        private DeliveryRegionInfo.XMLFileInfo regionInfo;
        private PrjCoordSys targetPrj;

        public XMLFileResolver(DeliveryRegionInfo.XMLFileInfo regionInfo, PrjCoordSys targetPrj) {
            this.regionInfo = regionInfo;
            this.targetPrj = targetPrj;
        }

        @Override
        public Geometry resove() {
            File file = new File(regionInfo.getFilePath());
            if (!file.exists()) {
                throw new IllegalArgumentException(String.format("File %s is not exists", regionInfo.getFilePath()));
            }
            Document doc = XMLTool.parse(file);
            if (doc == null) {
                throw new IllegalArgumentException(String.format(" %s is not a valid xml file", regionInfo.getFilePath()));
            }

            // No candidate node means the file holds no recognisable geometry, and more than one
            // candidate is refused like a multi-geometry.
            List<Node> nodes = findGeometryNodes(doc);
            if (nodes.size() == 0) {
                throw new IllegalArgumentException("Geometry format is Invalid!");
            }

            if (nodes.size() > 1) {
                throw new IllegalArgumentException("TileDelivery not support Multi Geometry");
            }

            // The found node's own element name is mapped to Geometry and Point2D elements to
            // Point2D, so the geometry element may carry any tag name.
            Geometry geometry = (Geometry) XMLTransformUtils.fromNode(nodes.get(0),
                    new String[]{nodes.get(0).getNodeName(), "Point2D"},
                    new Class<?>[]{Geometry.class, Point2D.class});
            if (geometry != null) {
                return CoordinateConversionTool.convert(geometry, geometry.prjCoordSys, targetPrj);
            } else {
                return null;
            }
        }

        /**
         * A geometry is found through its points child: the parent of each points element is a
         * candidate, kept only when isGeometryNode accepts it.
         */
        private List<Node> findGeometryNodes(Document doc) {
            List<Node> retList = new ArrayList<>();
            NodeList pointsList = doc.getElementsByTagName("points");
            for (int i = 0; i < pointsList.getLength(); i++) {
                Node geoNode = pointsList.item(i).getParentNode();
                if (geoNode == null) {
                    continue;
                }
                if (isGeometryNode(geoNode)) {
                    retList.add(geoNode);
                }
            }

            return retList;
        }

        /**
         * The candidate also needs id, parts and type children, so a points element under any
         * other parent is ignored.
         */
        private boolean isGeometryNode(Node node) {
            Node idNode = XMLTool.getChildNode(node, "id");
            if (idNode == null) {
                return false;
            }
            Node partsNode = XMLTool.getChildNode(node, "parts");
            if (partsNode == null) {
                return false;
            }
            Node typeNode = XMLTool.getChildNode(node, "type");
            if (typeNode == null) {
                return false;
            }

            return true;
        }
    }

    /**
     * Reads the whole JSON file as one Geometry through FastJsonUtils and converts it from its own
     * prjCoordSys to the target one.
     */
    private static class JSONFileResolver implements Resolver {
        private DeliveryRegionInfo.JSONFileInfo regionInfo;
        private PrjCoordSys targetPrj;

        public JSONFileResolver(DeliveryRegionInfo.JSONFileInfo regionInfo, PrjCoordSys targetPrj) {
            this.regionInfo = regionInfo;
            this.targetPrj = targetPrj;
        }

        @Override
        public Geometry resove() {
            File file = new File(regionInfo.getFilePath());
            if (!file.exists()) {
                throw new IllegalArgumentException(String.format("File %s is not exists", regionInfo.getFilePath()));
            }

            Geometry geometry;
            try {
                String json = FileUtils.readFileToString(file);
                FastJsonUtils fastJsonUtils = new FastJsonUtils();
                geometry = fastJsonUtils.fromJson(json, Geometry.class);
            } catch (IOException e) {
                throw new IllegalArgumentException(String.format("File %s is not exists", regionInfo.getFilePath()), e);
            } catch (JSONException e) {
                throw new IllegalArgumentException(String.format("File %s is not exists", regionInfo.getFilePath()), e);
            }

            // A null parse result is returned as null without conversion.
            if (geometry != null) {
                return CoordinateConversionTool.convert(geometry, geometry.prjCoordSys, targetPrj);
            } else {
                return null;
            }

        }
    }

    /**
     * Builds a closed five-point ring from the bounds. No projection is applied, so the result
     * stays in the coordinates of the bounds.
     */
    private static class RectangleResolver implements Resolver {
        private DeliveryRegionInfo.RectangleInfo regionInfo;

        public RectangleResolver(DeliveryRegionInfo.RectangleInfo regionInfo) {
            this.regionInfo = regionInfo;
        }

        @Override
        public Geometry resove() {
            Rectangle2D bounds = regionInfo.getBounds();
            // The ring walks left-bottom, left-top, right-top, right-bottom and repeats the first
            // point to close: bounds (0,0)-(10,5) give (0,0), (0,5), (10,5), (10,0), (0,0).
            Point2D[] points = new Point2D[5];
            points[0] = new Point2D(bounds.leftBottom);
            points[1] = new Point2D(bounds.leftBottom.x, bounds.rightTop.y);
            points[2] = new Point2D(bounds.rightTop);
            points[3] = new Point2D(bounds.rightTop.x, bounds.leftBottom.y);
            points[4] = new Point2D(bounds.leftBottom);

            return Geometry.fromPoint2Ds(points, GeometryType.REGION, new int[]{5});
        }
    }

    /**
     * Each branch needs both the declared type and the matching subclass, so a region whose type
     * and class disagree falls through to null. regionInfo must not be null, because getType is
     * called on it.
     */
    public static Geometry resove(DeliveryRegionInfo regionInfo, PrjCoordSys targetPrj) {
        Resolver resolver = null;
        if (DeliveryRegionInfo.DeliveryRegionType.KMLFile.equals(regionInfo.getType()) &&
                regionInfo instanceof DeliveryRegionInfo.KMLFileInfo) {
            resolver = new KMLFileResolver((DeliveryRegionInfo.KMLFileInfo) regionInfo, targetPrj);
        }
        if (DeliveryRegionInfo.DeliveryRegionType.XMLFile.equals(regionInfo.getType()) &&
                regionInfo instanceof DeliveryRegionInfo.XMLFileInfo) {
            resolver = new XMLFileResolver((DeliveryRegionInfo.XMLFileInfo) regionInfo, targetPrj);
        }
        if (DeliveryRegionInfo.DeliveryRegionType.JSONFile.equals(regionInfo.getType()) &&
                regionInfo instanceof DeliveryRegionInfo.JSONFileInfo) {
            resolver = new JSONFileResolver((DeliveryRegionInfo.JSONFileInfo) regionInfo, targetPrj);
        }
        if (DeliveryRegionInfo.DeliveryRegionType.Rectangle.equals(regionInfo.getType()) &&
                regionInfo instanceof DeliveryRegionInfo.RectangleInfo) {
            resolver = new RectangleResolver((DeliveryRegionInfo.RectangleInfo) regionInfo);
        }
        // Unsupported or mismatched region info yields null rather than an exception, while errors
        // thrown by the chosen resolver propagate to the caller.
        if (resolver == null) {
            return null;
        }

        return resolver.resove();
    }

}
