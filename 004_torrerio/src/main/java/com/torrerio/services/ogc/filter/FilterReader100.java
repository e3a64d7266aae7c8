/*
 * Builds an in-memory Filter tree from an OGC Filter 1.0.0 DOM element. read is the entry point:
 * it unwraps a Filter element, joins several top-level children with nested Or filters, and passes
 * a single expression to readNodeFilter. readNodeFilter picks a reader by the node's local name:
 * comparison, logical, between, like, null, feature id, distance or spatial. Logical and Not
 * readers call back into read for their children. Spatial and distance readers pair a PropertyName
 * with a geometry that the nested GmlReader builds from gml:coordinates or gml:coord children. The
 * reader keeps no per-instance state; only the static resource manager and logger are shared, for
 * messages.
 */
package com.torrerio.services.ogc.filter;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.XMLTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang3.EnumUtils;
import org.slf4j.cal10n.LocLogger;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *  读取过滤条件器, 根据 ({@link Element}) 对象构建 {@link Filter} 对象。
 */
public class FilterReader100 implements FilterReader {

    /**
     * Passed to checkNotNull as the argument name shown in the null-argument message, not as an
     * element name to match.
     */
    private static final String NODE_TAG = "node";
    private static final String PROPERTY_NAME_TAG = "PropertyName";
    /**
     * Message key used when a spatial or distance filter lacks its PropertyName or geometry; the
     * filter name fills the placeholder.
     */
    private static final String READ_FILTER_EXCEPTION_KEY = "FilterReader100.readFilter.exception";
    /**
     * Message key used when an operator has the wrong number of operand elements; the operator
     * name and expected count fill the placeholders.
     */
    private static final String READ_NODE_ILLEGAL_NUMBER_KEY = "FilterReader100.readNode.number.illegal";

    /**
     * Compared case-insensitively with each geometry and coordinate node's namespace URI. Geometry
     * elements in any other namespace make readGeometry return null, which the spatial and
     * distance readers then reject.
     */
    private static final String GML_NAMESPACE = "http://www.opengis.net/gml";
    private static final String FILTER_VERSION = "1.0.0";

    /**
     * Supplies localized exception texts for this reader and feeds the localized logger below.
     */
    private static ResourceManager RESOURCE_MANAGER = new ResourceManager("com.torrerio.services.protocols.protocolsWfs");
    private static LocLogger LOGGER = LogUtil.getLocLogger(FilterReader100.class, RESOURCE_MANAGER);

    /**
     * 根据 Filter 节点信息构建 Filter 对象实例。
     *
     * @param filterElement 需要读取的 Filter 节点
     * @return 与节点对应的 Filter 对象实例
     */
    @Override
    public Filter read(Element filterElement) throws OGCException {
        // A null element fails here with the shared null-argument message before any DOM access.
        checkNotNull(filterElement, "element");
        // After the scan this holds the last element child seen. That value is only used when
        // there is at most one child, so then it is the sole child.
        Node firstGeometryNode = null;
        // 传入的是 Filter 节点时, 取其子元素节点进行构建; 否则直接以传入节点构建
        if ("Filter".equalsIgnoreCase(getLocalNameOf(filterElement))) {
            // 这里调用一下normalize, 否则filterElemnet中相邻的文本节点有可能不合并
            // 从而导致下面（childNode.getNodeType() == Node.ELEMENT_NODE）不能正确反映出filterElemnet的子element的个数
            filterElement.normalize();
            // Child nodes include text and comment nodes, so each item's type is checked below
            // before it is counted.
            NodeList childNodes = filterElement.getChildNodes();
            int size = 0;
            int len = childNodes.getLength();
            // 收集 Filter 节点下的所有子元素节点
            List<Node> nodes = new ArrayList<Node>();
            for (int i = 0; i < len; i++) {
                if (childNodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
                    // 找到子数据节点
                    firstGeometryNode = childNodes.item(i);
                    nodes.add(firstGeometryNode);
                    size++;
                }
            }
            // Several children fold left into nested Or filters. For children A, B and C the
            // result is Or(Or(A, B), C). Each child goes through read, so a child not named Filter
            // is read directly as one expression.
            if (size > 1) {
                // filter 下面有多个子节点时, 用 Or 逐个关联
                Filter or = new Or(read((Element) nodes.get(0)), read((Element) nodes.get(1)));
                for (int i = 2; i < nodes.size(); i++) {
                    or = new Or(or, read((Element) nodes.get(i)));
                }
                return or;
            }
        } else {
            // Any element other than Filter is itself taken as the single expression to read.
            firstGeometryNode = filterElement;
        }
        //得到的子节点应该不为空
        if (firstGeometryNode == null) {
            throw new OGCException(RESOURCE_MANAGER.getMessage("FilterReader100.read.Filter.subNode.null"));
        }
        // Exactly one expression remains at this point, and it is handed to the name-based
        // dispatcher.
        return readNodeFilter(firstGeometryNode);
    }

    @Override
    public String getVersion() {
        // Reports the Filter encoding version this reader handles.
        return FILTER_VERSION;
    }


    /**
     * GML 格式数据读取器。
     */
    static class GmlReader {

        /**
         * Holds static GML parsing helpers only, so no instances are created.
         */
        private GmlReader() {
        }

        /**
         * 解析 GML Box 对象信息。
         *
         * @param boxNode 传入的 gml:Box 对象
         * @return 解析获取的 Geometry 对象
         */
        static Geometry parseBoxGeometry(Node boxNode) throws OGCException {
            // Only the first element child (gml:coordinates or gml:coord) is used. Its points, at
            // least two tuples, are reduced to their bounding rectangle. If the box has no element
            // child, null is returned and the caller treats the geometry as missing.
            Geometry geometry = null;
            NodeList childNodes = boxNode.getChildNodes();
            int length = childNodes.getLength();
            for (int i = 0; i < length; i++) {
                if (childNodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
                    geometry = Geometry.fromRect2D(new Rectangle2D(computeBounds(childNodes.item(i))));
                    break;
                }
            }
            return geometry;
        }

        /**
         * 解析 GML Point 对象信息。
         *
         * @param pointNode 传入的 gml:Point 对象
         * @return 解析获取的 Geometry 对象
         */
        static Geometry parsePointGeometry(Node pointNode) throws OGCException {
            // Only the first element child is read, and only the first point it yields is kept. An
            // element with no element child gives null.
            Geometry geometry = null;
            NodeList childNodes = pointNode.getChildNodes();
            int length = childNodes.getLength();
            for (int i = 0; i < length; i++) {
                if (childNodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
                    geometry = Geometry.fromPoint2D(parseFirstPoint(childNodes.item(i)));
                    break;
                }
            }
            return geometry;
        }

        /**
         * 解析 GML LinearRing 对象信息。
         *
         * @param linearringNode 传入的 gml:LinearRing 对象
         * @return 解析获取的 Geometry 对象
         */
        static Geometry parseLinearRingGeometry(Node linearringNode) throws OGCException {
            // The first coordinate child must hold at least four tuples. The ring is stored as a
            // LINE-type geometry, not as a region.
            Geometry geometry = null;
            NodeList childNodes = linearringNode.getChildNodes();
            int length = childNodes.getLength();
            for (int i = 0; i < length; i++) {
                if (childNodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
                    geometry = Geometry.fromPoint2Ds(parseCoordinates(childNodes.item(i), 4), GeometryType.LINE);
                    break;
                }
            }
            return geometry;
        }

        /**
         * 解析 GML LineString 对象信息。
         *
         * @param linearringNode 传入的 gml:LineString 对象
         * @return 解析获取的 Geometry 对象
         */
        static Geometry parseLineStringGeometry(Node linearringNode) throws OGCException {
            // The first coordinate child must hold at least two tuples. The points become a
            // LINE-type geometry in document order.
            Geometry geometry = null;
            NodeList childNodes = linearringNode.getChildNodes();
            int length = childNodes.getLength();
            for (int i = 0; i < length; i++) {
                if (childNodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
                    geometry = Geometry.fromPoint2Ds(parseCoordinates(childNodes.item(i), 2), GeometryType.LINE);
                    break;
                }
            }
            return geometry;
        }

        /**
         * 解析 GML Polygon 对象信息。
         *
         * @param polygonNode 传入的 gml:Polygon 对象
         * @return 解析获取的 Geometry 对象
         */
        static Geometry parsePolygonGeometry(Node polygonNode) throws OGCException {
            // collectPolygons adds exactly one geometry per call, so the single-element branch is
            // the one taken. Only the outer boundary ring contributes points.
            Geometry[] polygonGeometry = parseGeometries(polygonNode);
            if (polygonGeometry.length == 0) {
                return null;
            } else if (polygonGeometry.length == 1) {
                return polygonGeometry[0];
            }
            return null;
        }

        /**
         * 解析 GML MultiPolygon 对象信息。
         *
         * @param multiPolygonNode 传入的 gml:MultiPolygon 对象
         * @return 解析获取的 Geometry 对象
         */
        static Geometry parseMultiPolygonGeometry(Node multiPolygonNode) throws OGCException {
            // Merges every gml:Polygon inside gml:polygonMember children into one REGION geometry.
            return parseMemberGeometry(multiPolygonNode, "polygonMember", "Polygon");
        }

        /**
         * 解析 GML MultiPoint 对象信息。
         *
         * @param multiPointNode 传入的 gml:MultiPoint 对象
         * @return 解析获取的 Geometry 对象
         */
        static Geometry parseMultiPointGeometry(Node multiPointNode) throws OGCException {
            // Merges every gml:Point inside gml:pointMember children into one POINT geometry.
            return parseMemberGeometry(multiPointNode, "pointMember", "Point");
        }

        /**
         * 解析 GML MultiLineString 对象信息。
         *
         * @param multiLineStringNode 传入的 gml:MultiLineString 对象
         * @return 解析获取的 Geometry 对象
         */
        static Geometry parseMultiLineStringGeometry(Node multiLineStringNode) throws OGCException {
            // Merges every gml:LineString inside gml:lineStringMember children into one LINE
            // geometry.
            return parseMemberGeometry(multiLineStringNode, "lineStringMember", "LineString");
        }

        /**
         * memberName alone decides the geometry type. Each member's geometries are parsed by the
         * matching single-geometry reader, and their points and parts are concatenated in document
         * order into one geometry.
         */
        private static Geometry parseMemberGeometry(Node node, String memberName, String geoName) throws OGCException {
            List<Node> memberNodes = findChildElements(node, memberName);
            List<Integer> parts = new ArrayList<Integer>();
            List<Point2D> geoPoints = new ArrayList<Point2D>();
            GeometryType type = null;
            if ("pointMember".equals(memberName)) {
                type = GeometryType.POINT;
            } else if ("lineStringMember".equals(memberName)) {
                type = GeometryType.LINE;
            } else if ("polygonMember".equals(memberName)) {
                type = GeometryType.REGION;
            }
            // Only direct children of the multi-geometry and of each member are searched. Names
            // must match exactly, including case.
            for (Node memberNode : memberNodes) {
                List<Node> geoNodes = findChildElements(memberNode, geoName);
                for (Node geoNode : geoNodes) {
                    if (GeometryType.POINT.equals(type)) {
                        // A null result, such as a Point with no coordinate child, adds nothing
                        // because appendGeometry returns early.
                        appendGeometry(parts, geoPoints, parsePointGeometry(geoNode));
                    } else if (GeometryType.LINE.equals(type)) {
                        appendGeometry(parts, geoPoints, parseLineStringGeometry(geoNode));
                    } else if (GeometryType.REGION.equals(type)) {
                        appendGeometry(parts, geoPoints, parsePolygonGeometry(geoNode));
                    }
                }
            }
            // Lists become the arrays the Geometry factory expects. With no matching members, both
            // arrays are empty.
            Point2D[] points = new Point2D[geoPoints.size()];
            geoPoints.toArray(points);
            int[] iparts = new int[parts.size()];
            for (int i = 0; i < iparts.length; i++) {
                iparts[i] = parts.get(i);
            }
            return Geometry.fromPoint2Ds(points, type, iparts);
        }

        /**
         * Copies a part geometry's parts entries and points onto the running lists, keeping their
         * order. Null input is ignored.
         */
        private static void appendGeometry(List<Integer> parts, List<Point2D> geoPoints, Geometry g) {
            if (g == null) {
                return;
            }
            for (int i = 0; i < g.parts.length; i++) {
                parts.add(g.parts[i]);
            }
            geoPoints.addAll(Arrays.asList(g.points));
        }

        /**
         * Returns the direct element children whose namespace-aware local name equals localName
         * exactly. In a DOM built without namespace support, local names are null and nothing
         * matches.
         */
        private static List<Node> findChildElements(Node parentNode, String localName) {
            List<Node> foundNodes = new ArrayList<Node>();
            Node child = null;
            NodeList childNodes = parentNode.getChildNodes();
            for (int i = 0; i < childNodes.getLength(); i++) {
                child = childNodes.item(i);
                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    if (localName.equals(child.getLocalName())) {
                        foundNodes.add(child);
                    }
                }
            }
            return foundNodes;
        }

        /**
         * Wraps collectPolygons so callers get an array. With the current collectPolygons the
         * array always has length one.
         */
        private static Geometry[] parseGeometries(Node polygonNode) throws OGCException {
            List<Geometry> geometries = new ArrayList<Geometry>();
            collectPolygons(polygonNode, geometries);
            return geometries.toArray(new Geometry[geometries.size()]);
        }

        /**
         * Scans every parsed point for the extremes. The initial values make the first point set
         * all four bounds. For example, points (3,1) and (1,4) give min (1,1) and max (3,4).
         */
        private static Rectangle2D computeBounds(Node boxNode) throws OGCException {
            Point2D[] points = parseCoordinates(boxNode, 2);
            double minX = Double.MAX_VALUE;
            double minY = Double.MAX_VALUE;
            double maxX = -Double.MAX_VALUE;
            double maxY = -Double.MAX_VALUE;
            for (Point2D point : points) {
                if (point.x < minX) {
                    minX = point.x;
                }
                if (point.y < minY) {
                    minY = point.y;
                }
                if (point.x > maxX) {
                    maxX = point.x;
                }
                if (point.y > maxY) {
                    maxY = point.y;
                }
            }
            return new Rectangle2D(minX, minY, maxX, maxY);
        }

        /**
         * Uses the first element child of the ring and requires at least four coordinate tuples.
         * It returns null when the ring has no element child.
         */
        private static Point2D[] parseRingPoints(Node linearRingNode) throws OGCException {
            Point2D[] result = null;
            NodeList nodeList = linearRingNode.getChildNodes();
            int len = nodeList.getLength();
            for (int i = 0; i < len; i++) {
                if (nodeList.item(i).getNodeType() == Node.ELEMENT_NODE) {
                    result = parseCoordinates(nodeList.item(i), 4);
                    // 找到之后，就不用再进行无用的遍历了
                    break;
                }
            }
            return result;
        }

        /**
         * Reads the X and Y child elements, matching names without regard to case. A missing axis
         * stays 0. Non-numeric text throws NumberFormatException, which is not caught here.
         */
        private static Point2D parseXYPoint(Node pxyNode) {
            double x = 0;
            double y = 0;
            NodeList childNodes = pxyNode.getChildNodes();
            int length = childNodes.getLength();
            for (int i = 0; i < length; i++) {
                Node item = childNodes.item(i);
                if (item.getNodeType() == Node.ELEMENT_NODE) {
                    if ("X".equalsIgnoreCase(item.getLocalName())) {
                        x = Double.parseDouble(item.getTextContent());
                    } else if ("Y".equalsIgnoreCase(item.getLocalName())) {
                        y = Double.parseDouble(item.getTextContent());
                    }
                }
            }
            return new Point2D(x, y);
        }

        /**
         * The minimum of one tuple is checked against the raw token count before parsing; index 0
         * is the first successfully parsed point.
         */
        private static Point2D parseFirstPoint(Node pointNode) throws OGCException {
            return parseCoordinates(pointNode, 1)[0];
        }

        /**
         * Accepts either a gml:coordinates element of separated text or one gml:coord element.
         * Both are returned as Point2D values in document order, and minCount sets how many tuples
         * must be present.
         */
        private static Point2D[] parseCoordinates(Node ccNode, int minCount) throws OGCException {
            Point2D[] points = null;
            if (ccNode == null) {
                throw new OGCException("");
            }
            if ("coordinates".equalsIgnoreCase(ccNode.getLocalName())
                    && GML_NAMESPACE.equalsIgnoreCase(ccNode.getNamespaceURI())) {
                // GML defaults apply: '.' as the decimal mark, ',' between the values of a tuple
                // and a space between tuples. Each matching attribute replaces its default with
                // its first character.
                char decimal = '.';
                char cs = ',';
                char ts = ' ';
                NamedNodeMap attributes = ccNode.getAttributes();
                int length = attributes.getLength();
                for (int i = 0; i < length; i++) {
                    Node item = attributes.item(i);
                    if ("decimal".equalsIgnoreCase(item.getNodeName())) {
                        decimal = item.getNodeValue().charAt(0);
                    }
                    if ("cs".equalsIgnoreCase(item.getNodeName())) {
                        cs = item.getNodeValue().charAt(0);
                    }
                    if ("ts".equalsIgnoreCase(item.getNodeName())) {
                        ts = item.getNodeValue().charAt(0);
                    }
                }
                // The tuple separator is passed to String.split as a regular expression. With the
                // default single space, "1,2  3,4" also yields an empty token between the tuples;
                // that token is counted below but later skipped.
                String[] coords = ccNode.getTextContent().split(String.valueOf(ts));
                // The count is of raw tokens, before any are parsed. For example, a LineString
                // text "5,5" has one token, below two, and throws.
                if (coords.length < minCount) {
                    throw new OGCException(RESOURCE_MANAGER.getMessage(
                            "FilterReader100.parseCoordinatesTypeContainer.points.notEnough",
                            String.valueOf(minCount)));
                }
                List<Point2D> result = new ArrayList<Point2D>();
                for (String coord : coords) {
                    // The decimal mark is replaced only after splitting on cs. With decimal ','
                    // and cs ';', the token "1,5;2" splits into "1,5" and "2", which become 1.5
                    // and 2.
                    String[] nums = coord.split(String.valueOf(cs));
                    // Tokens with fewer than two values are skipped silently. A third value, such
                    // as a Z coordinate, is ignored.
                    if (nums.length >= 2) {
                        nums[0] = nums[0].replace(decimal, '.');
                        nums[1] = nums[1].replace(decimal, '.');
                        double x = 0;
                        double y = 0;
                        try {
                            x = Double.parseDouble(nums[0]);
                            y = Double.parseDouble(nums[1]);
                        } catch (NumberFormatException e) {
                            // 无法解析的坐标仅记录警告并跳过
                            LOGGER.warn(e.getMessage());
                            continue;
                        }
                        result.add(new Point2D(x, y));
                    }
                }
                points = result.toArray(new Point2D[result.size()]);
            } else if ("coord".equalsIgnoreCase(ccNode.getLocalName())
                    && GML_NAMESPACE.equalsIgnoreCase(ccNode.getNamespaceURI())) {
                // One gml:coord is enough to reach this branch, and all sibling elements under its
                // parent are then read as points. The minimum check counts every child node of the
                // parent, not only coord elements.
                Node coordinatesNode = ccNode.getParentNode();
                List<Point2D> result = new ArrayList<Point2D>();
                NodeList childNodes = coordinatesNode.getChildNodes();
                int length = childNodes.getLength();
                if (length < minCount) {
                    throw new OGCException(RESOURCE_MANAGER.getMessage(
                            "FilterReader100.parseCoordinatesTypeContainer.points.notEnough",
                            String.valueOf(minCount)));
                }
                for (int i = 0; i < length; i++) {
                    if (childNodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
                        // Sibling elements without X or Y children still produce a point, at
                        // (0,0).
                        result.add(parseXYPoint(childNodes.item(i)));
                    }
                }
                points = new Point2D[result.size()];
                points = result.toArray(points);
            } else {
                // Any other element name or namespace is rejected; the message names both.
                throw new OGCException(RESOURCE_MANAGER.getMessage(
                        "FilterReader100.parseCoordinatesTypeContainer.node.error",
                        new Object[]{ccNode.getNamespaceURI(), ccNode.getLocalName()}));
            }
            return points;
        }

        /**
         * Looks only at direct children named outerBoundaryIs (any case), and at their LinearRing
         * children. If several rings are present, the last one read wins. One REGION geometry is
         * always added, built from those points, or from null if no ring was found.
         */
        private static void collectPolygons(Node polygonNode, List<Geometry> geometries) throws OGCException {

            NodeList childNodes = polygonNode.getChildNodes();
            int length = childNodes.getLength();
            Point2D[] exterior = null;
            for (int i = 0; i < length; i++) {
                if ("outerboundaryIs".equalsIgnoreCase(childNodes.item(i).getLocalName())) {
                    NodeList boundaryChildren = childNodes.item(i).getChildNodes();
                    int boundaryChildCount = boundaryChildren.getLength();
                    for (int j = 0; j < boundaryChildCount; j++) {
                        if ("LinearRing".equalsIgnoreCase(boundaryChildren.item(j).getLocalName())) {
                            exterior = parseRingPoints(boundaryChildren.item(j));
                        }
                    }
                }
            }
            geometries.add(Geometry.fromPoint2Ds(exterior, GeometryType.REGION));
        }
    }

    /**
     * 检查参数节点是否非空。
     *
     * @param refNode 参数对象
     * @param errName 错误提示中引用的参数名称
     * @throws OGCException 参数为空时抛出
     */
    private void checkNotNull(Object refNode, String errName) throws OGCException {
        // Message text comes from the shared common-types bundle, with errName filled into the
        // placeholder.
        if (refNode == null) {
            throw new OGCException(ResourceManager.getCommontypesResource()
                    .getMessage("CommonUtil.checkArgument.null", errName));
        }
    }

    /**
     * 将 <code>node</code> 节点解析为 Filter 对象。
     */
    private Filter readNodeFilter(Node node) throws OGCException {
        // Most names match without regard to case. "Filter" must match exactly and be an Element,
        // so that read can take it. Names matched by no branch fall through to readSpatialFilter,
        // and its null result becomes an unsupported-type error naming the namespace and name.
        Filter filter;
        // Goes through getLocalNameOf so that nodes from a non-namespace-aware DOM still give a
        // usable name.
        String name = this.getLocalNameOf(node);

        if ("PropertyIsBetween".equalsIgnoreCase(name)) {
            filter = readPropertyIsBetween(node);
        } else if ("PropertyIsLike".equalsIgnoreCase(name)) {
            filter = readPropertyIsLike(node);
        } else if ("PropertyIsNull".equalsIgnoreCase(name)) {
            filter = readPropertyIsNull(node);
        } else if ("FeatureId".equalsIgnoreCase(name)) {
            filter = readFeatureId(node);
        } else if ("Filter".equals(name) && node instanceof Element) {
            filter = read((Element) node);
        } else if ("DWithin".equalsIgnoreCase(name) || "Beyond".equalsIgnoreCase(name)) {
            // The name is passed on so the distance reader can choose between its two result
            // types.
            filter = readDistanceFilter(node, name);
        } else if ("And".equalsIgnoreCase(name) || "Or".equalsIgnoreCase(name)
                || "Not".equalsIgnoreCase(name)) {
            filter = readLogicalFilter(node, name);
        } else if ("PropertyIsEqualTo".equalsIgnoreCase(name)) {
            // All six comparison names share one reader, which also checks the name against
            // FilterType.
            filter = readComparisonFilter(node, name);
        } else if ("PropertyIsGreaterThan".equalsIgnoreCase(name)) {
            filter = readComparisonFilter(node, name);
        } else if ("PropertyIsGreaterThanOrEqualTo".equalsIgnoreCase(name)) {
            filter = readComparisonFilter(node, name);
        } else if ("PropertyIsLessThan".equalsIgnoreCase(name)) {
            filter = readComparisonFilter(node, name);
        } else if ("PropertyIsLessThanOrEqualTo".equalsIgnoreCase(name)) {
            filter = readComparisonFilter(node, name);
        } else if ("PropertyIsNotEqualTo".equalsIgnoreCase(name)) {
            filter = readComparisonFilter(node, name);
        } else {
            // Spatial operators and unknown names both arrive here; readSpatialFilter tells them
            // apart with the FilterType enum.
            filter = readSpatialFilter(node, name);
            if (filter == null) {
                throw new OGCException(RESOURCE_MANAGER.getMessage("FilterReader100.read.Filter.unsupportedType",
                        new Object[]{node.getNamespaceURI(), name}));
            }
        }

        return filter;
    }

    private String getLocalNameOf(Node node) {
        // getLocalName is null for nodes created without namespace support. The fallback strips
        // any prefix from the qualified name, so "ogc:PropertyIsLike" becomes "PropertyIsLike".
        // Text nodes give "#text", which matches no filter name.
        String name = node.getLocalName();
        if (name == null) {
            name = node.getNodeName();
            if (name != null && !name.isEmpty()) {
                int index = name.indexOf(':');
                if (index != -1) {
                    name = name.substring(index + 1);
                }
            }
        }
        return name;
    }

    /**
     * 读取ID过滤对象。
     *
     * @param node 要读取的XML节点
     * @return 返回的ID过滤对象
     */
    private Filter readFeatureId(Node node) {
        // The feature id is taken from the fid attribute through XMLTool; no child content is
        // read.
        return new FeatureID(XMLTool.getAttribute(node, "fid"));
    }

    /**
     * 读取 Not 过滤器对象。
     *
     * @param node 要解析的 Not 过滤 XML 节点对象（该节点应存在过滤方式子节点）
     * @return 返回的 Not 过滤对象
     */
    private Filter readNotFilter(Node node) throws OGCException {
        // Each element child is read through read, and each one overwrites the previous result, so
        // only the last child ends up wrapped in Not.
        checkNotNull(node, NODE_TAG);
        Filter childFilter = null;
        NodeList childNodes = node.getChildNodes();
        int number = childNodes.getLength();
        for (int j = 0; j < number; j++) {
            if (childNodes.item(j).getNodeType() == Node.ELEMENT_NODE) {
                childFilter = this.read((Element) childNodes.item(j));
            }
        }
        return new Not(childFilter);
    }

    /**
     * 读取包含时空几何信息的空间几何信息过滤器对象。
     *
     * @param node       要读取的XML节点
     * @param filterName 要读取的空间几何过滤对象类型
     * @return 与指定过滤条件及过滤类型对应的空间过滤器对象
     */
    private Filter readSpatialFilter(Node node, String filterName) throws OGCException {
        // EnumUtils.isValidEnum needs an exact, case-sensitive match with a FilterType constant
        // name. When it does not match, null is returned so that readNodeFilter can report the
        // type as unsupported.
        if (!EnumUtils.isValidEnum(FilterType.class, filterName)) {
            return null;
        }

        Filter result = null;
        checkNotNull(node, NODE_TAG);

        NodeList nodeList = node.getChildNodes();
        PropertyName propertyName = null;
        Geometry geometry = null;
        int number = nodeList.getLength();
        // The PropertyName child is recognized by name, and any other element child is taken as
        // the geometry. A later child of either kind replaces an earlier one.
        for (int j = 0; j < number; j++) {
            if (nodeList.item(j).getNodeType() == Node.ELEMENT_NODE) {
                if (PROPERTY_NAME_TAG.equalsIgnoreCase(nodeList.item(j).getLocalName())) {
                    propertyName = readPropertyName(nodeList.item(j));
                } else {
                    // 其他子节点按 GML 几何对象读取
                    geometry = readGeometry(nodeList.item(j));
                }
            }
        }
        // Both parts are needed. A geometry element outside the GML namespace reads as null and so
        // leads to the exception below.
        if (propertyName != null && geometry != null) {
            // Operator names are matched without regard to case to pick the concrete spatial
            // filter class.
            if ("BBOX".equalsIgnoreCase(filterName)) {
                result = new BBOX(propertyName, geometry);
            } else if ("Contains".equalsIgnoreCase(filterName)) {
                result = new Contains(propertyName, geometry);
            } else if ("Crosses".equalsIgnoreCase(filterName)) {
                result = new Crosses(propertyName, geometry);
            } else if ("Disjoint".equalsIgnoreCase(filterName)) {
                result = new Disjoint(propertyName, geometry);
            } else if ("Intersects".equalsIgnoreCase(filterName)) {
                result = new Intersects(propertyName, geometry);
            } else if ("Overlaps".equalsIgnoreCase(filterName)) {
                result = new Overlaps(propertyName, geometry);
            } else if ("Touches".equalsIgnoreCase(filterName)) {
                result = new Touches(propertyName, geometry);
            } else if ("Within".equalsIgnoreCase(filterName)) {
                result = new Within(propertyName, geometry);
            } else if ("Equals".equalsIgnoreCase(filterName)) {
                result = new Equals(propertyName, geometry);
            }
        } else {
            throw new OGCException(RESOURCE_MANAGER.getMessage(READ_FILTER_EXCEPTION_KEY, filterName));
        }
        return result;
    }

    /**
     * 读取距离过滤器对象。
     *
     * @param node       要读取的XML节点
     * @param filterName 要读取的距离过滤对象类型
     * @return 与指定过滤条件及对应的过滤类型对应的距离过滤对象
     */
    private SpatialFilter readDistanceFilter(Node node, String filterName) throws OGCException {
        // The Distance object starts with its default value. A Distance child replaces that value
        // with its parsed text.
        checkNotNull(node, NODE_TAG);
        Distance distance = new Distance();

        NodeList nodeList = node.getChildNodes();
        PropertyName propertyName = null;
        Geometry geometry = null;
        int number = nodeList.getLength();
        for (int j = 0; j < number; j++) {
            if (nodeList.item(j).getNodeType() == Node.ELEMENT_NODE) {
                if (PROPERTY_NAME_TAG.equalsIgnoreCase(nodeList.item(j).getLocalName())) {
                    propertyName = readPropertyName(nodeList.item(j));
                } else if ("Distance".equalsIgnoreCase(nodeList.item(j).getLocalName())) {
                    String distanceStr = nodeList.item(j).getTextContent();
                    // Double.valueOf throws an unchecked NumberFormatException for non-numeric
                    // text, and it propagates to the caller unchanged.
                    double dis = Double.valueOf(distanceStr);
                    distance.distance = dis;
                } else {
                    // 其他子节点按 GML 几何对象读取
                    geometry = readGeometry(nodeList.item(j));
                }
            }
        }
        if (propertyName != null && geometry != null) {
            // Any name other than DWithin gives Beyond. readNodeFilter only routes those two names
            // here.
            if ("DWithin".equalsIgnoreCase(filterName)) {
                return new DWithin(propertyName, geometry, distance);
            } else {
                return new Beyond(propertyName, geometry, distance);
            }
        } else {
            throw new OGCException(RESOURCE_MANAGER.getMessage(READ_FILTER_EXCEPTION_KEY, filterName));
        }
    }

    /**
     * 根据 GML 节点信息构建 Geometry 空间几何对象。
     *
     * @param node 空间几何信息 XML 节点信息。
     * @return 与节点对应的 Geometry 空间几何对象
     */
    private Geometry readGeometry(Node node) throws OGCException {
        // The geometry is chosen from the local name (any case) and the GML namespace together.
        // Unmatched elements leave the result null for the caller to reject.
        checkNotNull(node, NODE_TAG);

        Geometry geometry = null;
        String geometryName = node.getLocalName();
        String namespaceURI = node.getNamespaceURI();
        if ("Box".equalsIgnoreCase(geometryName) && GML_NAMESPACE.equalsIgnoreCase(namespaceURI)) {
            geometry = GmlReader.parseBoxGeometry(node);
        } else if ("Point".equalsIgnoreCase(geometryName) && GML_NAMESPACE.equalsIgnoreCase(namespaceURI)) {
            geometry = GmlReader.parsePointGeometry(node);
        } else if ("LineString".equalsIgnoreCase(geometryName) && GML_NAMESPACE.equalsIgnoreCase(namespaceURI)) {
            geometry = GmlReader.parseLineStringGeometry(node);
        } else if ("LinearRing".equalsIgnoreCase(geometryName) && GML_NAMESPACE.equalsIgnoreCase(namespaceURI)) {
            geometry = GmlReader.parseLinearRingGeometry(node);
        } else if ("Polygon".equalsIgnoreCase(geometryName) && GML_NAMESPACE.equalsIgnoreCase(namespaceURI)) {
            geometry = GmlReader.parsePolygonGeometry(node);
        } else if ("MultiLineString".equalsIgnoreCase(geometryName) && GML_NAMESPACE.equalsIgnoreCase(namespaceURI)) {
            geometry = GmlReader.parseMultiLineStringGeometry(node);
        } else if ("MultiPoint".equalsIgnoreCase(geometryName) && GML_NAMESPACE.equalsIgnoreCase(namespaceURI)) {
            geometry = GmlReader.parseMultiPointGeometry(node);
        } else if ("MultiPolygon".equalsIgnoreCase(geometryName) && GML_NAMESPACE.equalsIgnoreCase(namespaceURI)) {
            geometry = GmlReader.parseMultiPolygonGeometry(node);
        }

        return geometry;
    }

    /**
     * 根据过滤对象可能包含的参数类过滤器对象信息构建参数类过滤器对象, 如 Filter 中可能包含 Literal、PropertyName 等对象。
     *
     * @param operatorNode 要读取的参数类操作对象节点对象
     * @return 与 operatorNode 对应的参数类过滤器对象
     * @throws OGCException 节点解析失败时抛出
     */
    private Filter readOperand(Node operatorNode) throws OGCException {
        // Literal and PropertyName are read as values. Boundary wrappers are unwrapped to their
        // first element child. Any other name is read as a nested comparison or arithmetic
        // operator, so an expression like PropertyIsGreaterThan(Add(PropertyName, Literal),
        // Literal) nests through readComparisonFilter.
        checkNotNull(operatorNode, NODE_TAG);
        Filter result;
        String nodeName = operatorNode.getLocalName();

        if ("Literal".equalsIgnoreCase(nodeName)) {
            result = readLiteral(operatorNode);
        } else if (PROPERTY_NAME_TAG.equalsIgnoreCase(nodeName)) {
            result = readPropertyName(operatorNode);
        } else if ("LowerBoundary".equalsIgnoreCase(nodeName)) {
            // A boundary with no element child makes getChildElement return null, which
            // checkNotNull in the recursive call turns into an exception.
            result = readOperand(getChildElement(operatorNode, 0));
        } else if ("UpperBoundary".equalsIgnoreCase(nodeName)) {
            result = readOperand(getChildElement(operatorNode, 0));
        } else {
            result = readComparisonFilter(operatorNode, nodeName);
        }

        return result;
    }

    /**
     * 读取比较类过滤器对象。
     *
     * @param node           要读取的XML节点
     * @param comparisonName 要读取的比较过滤对象类型
     * @return 返回 XML对应的比较类 Filter 对象
     */
    private Filter readComparisonFilter(Node node, String comparisonName) throws OGCException {
        // The operator name must exactly equal a FilterType constant name; otherwise null is
        // returned without reading the children.
        if (!EnumUtils.isValidEnum(FilterType.class, comparisonName)) {
            return null;
        }
        checkNotNull(node, NODE_TAG);

        List<Node> operands = new ArrayList<Node>();
        NodeList nodeList = node.getChildNodes();
        Filter operand1 = null;
        Filter operand2 = null;
        int number = nodeList.getLength();
        for (int j = 0; j < number; j++) {
            if (nodeList.item(j).getNodeType() == Node.ELEMENT_NODE) {
                operands.add(nodeList.item(j));
            }
        }
        // Operands are the element children only. Text and comments are skipped, and exactly two
        // elements must remain.
        if (operands.size() != 2) {
            throw new OGCException(RESOURCE_MANAGER.getMessage(READ_NODE_ILLEGAL_NUMBER_KEY, new Object[]{comparisonName, "2"}));
        }
        // Operands are read left to right in document order. That order becomes the first and
        // second constructor argument of the result.
        operand1 = readOperand(operands.get(0));
        operand2 = readOperand(operands.get(1));

        if ("PropertyIsEqualTo".equalsIgnoreCase(comparisonName)) {
            return new PropertyIsEqualTo(operand1, operand2);
        } else if ("PropertyIsGreaterThan".equalsIgnoreCase(comparisonName)) {
            return new PropertyIsGreaterThan(operand1, operand2);
        } else if ("PropertyIsGreaterThanOrEqualTo".equalsIgnoreCase(comparisonName)) {
            return new PropertyIsGreaterThanOrEqualTo(operand1, operand2);
        } else if ("PropertyIsLessThan".equalsIgnoreCase(comparisonName)) {
            return new PropertyIsLessThan(operand1, operand2);
        } else if ("PropertyIsLessThanOrEqualTo".equalsIgnoreCase(comparisonName)) {
            return new PropertyIsLessThanOrEqualTo(operand1, operand2);
        } else if ("PropertyIsNotEqualTo".equalsIgnoreCase(comparisonName)) {
            return new PropertyIsNotEqualTo(operand1, operand2);
        } else if ("Add".equalsIgnoreCase(node.getLocalName())) {
            return new Add(operand1, operand2);
        } else if ("Div".equalsIgnoreCase(node.getLocalName())) {
            return new Div(operand1, operand2);
        } else if ("Mul".equalsIgnoreCase(node.getLocalName())) {
            return new Mul(operand1, operand2);
        } else if ("Sub".equalsIgnoreCase(node.getLocalName())) {
            return new Sub(operand1, operand2);
        }
        return null;
    }

    /**
     * 读取复合语句过滤 Filter 对象。
     *
     * @param node               要读取的XML节点
     * @param logicalFilterScope 要读取的复合语句过滤对象类型[And, Or, Not]
     * @return 与 logicalFilterScope 对应的 Filter 对象
     */
    private Filter readLogicalFilter(Node node, String logicalFilterScope) throws OGCException {
        // Every element child becomes a sub-filter through read, so a nested Filter element is
        // unwrapped the same way as at the top. No count is enforced, and all children go into the
        // And, Or or Not list.
        checkNotNull(node, NODE_TAG);
        List<Filter> filters = new ArrayList<Filter>();
        NodeList nodeList = node.getChildNodes();
        int number = nodeList.getLength();

        for (int j = 0; j < number; j++) {
            if (nodeList.item(j).getNodeType() == Node.ELEMENT_NODE) {
                filters.add(read((Element) nodeList.item(j)));
            }
        }

        if ("And".equalsIgnoreCase(logicalFilterScope)) {
            return new And(filters);
        } else if ("Or".equalsIgnoreCase(logicalFilterScope)) {
            return new Or(filters);
        } else {
            // Any scope other than And or Or builds Not. readNodeFilter only routes the three
            // logical names here.
            return new Not(filters);
        }
    }

    /**
     * 读取区间范围过滤器对象。
     *
     * @param node 要读取的XML节点
     * @return 与指定过滤条件及对应的过滤类型对应的区间范围过滤对象
     */
    private PropertyIsBetween readPropertyIsBetween(Node node) throws OGCException {
        // Slots 0, 1 and 2 of flags record the expression, the LowerBoundary and the
        // UpperBoundary. Each must appear exactly once and in any order; a repeat or a missing one
        // throws.
        checkNotNull(node, NODE_TAG);
        boolean[] flags = new boolean[3];
        boolean found;
        Filter expression = null;
        Filter upperBound = null;
        Filter lowerBound = null;

        NodeList nodeList = node.getChildNodes();

        int number = nodeList.getLength();
        for (int j = 0; j < number; j++) {
            Node item = nodeList.item(j);
            if (item.getNodeType() == Node.ELEMENT_NODE) {
                // 检查是不是LowerBoundary和UpperBoundary
                if ("LowerBoundary".equalsIgnoreCase(item.getLocalName())) {
                    if (flags[1]) {
                        throw new OGCException("");
                    }
                    flags[1] = true;
                    // The bound value is the first element child of the boundary wrapper, read as
                    // a Literal, a PropertyName or a nested expression.
                    Node childElement = getChildElement(item, 0);
                    if (childElement == null) {
                        throw new OGCException(RESOURCE_MANAGER.getMessage(
                                "FilterReader100.readPropertyIsBetween.node.readError",
                                "LowerBoundary"));
                    }
                    lowerBound = readOperand(childElement);
                } else if ("UpperBoundary".equalsIgnoreCase(item.getLocalName())) {
                    if (flags[2]) {
                        throw new OGCException("");
                    }
                    flags[2] = true;
                    Node childElement = getChildElement(item, 0);
                    if (childElement == null) {
                        throw new OGCException(RESOURCE_MANAGER.getMessage(
                                "FilterReader100.readPropertyIsBetween.node.readError",
                                "UpperBoundary"));
                    }
                    upperBound = readOperand(childElement);
                } else {
                    // Any element that is neither boundary counts as the tested expression, so a
                    // second such element counts as a repeat.
                    if (flags[0]) {
                        throw new OGCException("");
                    }
                    flags[0] = true;
                    expression = readOperand(item);
                }
            }
        }
        found = flags[0] && flags[1] && flags[2];
        if (found) {

            return new PropertyIsBetween(expression, lowerBound, upperBound);
        } else {
            throw new OGCException("");
        }
    }

    /**
     * 获取父节点下第 index 个（从 0 开始）子元素节点，不存在时返回 null。
     */
    private Node getChildElement(Node parentNode, int index) {
        // Counts element children only, skipping text and comments. For example, index 1 on
        // children [text, A, text, B] skips A and returns B; it returns null when fewer elements
        // exist.
        Node result = null;
        NodeList childNodes = parentNode.getChildNodes();
        int length = childNodes.getLength();
        int element = 0;
        for (int i = 0; i < length; i++) {
            if (result != null) {
                break;
            } else {
                Node item = childNodes.item(i);
                if (item.getNodeType() == Node.ELEMENT_NODE) {
                    if (element < index) {
                        element++;
                    } else {
                        result = item;
                    }
                }
            }
        }
        return result;
    }

    /**
     * 读取类似过滤 Filter 对象。
     *
     * @param node 要读取的XML节点
     * @return 与指定过滤条件及对应的过滤类型对应的模糊匹配过滤对象
     */
    private PropertyIsLike readPropertyIsLike(Node node) throws OGCException {
        // Attributes that are absent keep the empty string; their names are matched without regard
        // to case.
        checkNotNull(node, NODE_TAG);
        // 获取 attribute 值
        NamedNodeMap attributes = node.getAttributes();
        int number = attributes.getLength();
        String wildCard = "";
        String singleChar = "";
        String eChar = "";
        for (int j = 0; j < number; j++) {
            Node item = attributes.item(j);
            if ("wildCard".equalsIgnoreCase(item.getNodeName())) {
                wildCard = item.getNodeValue();
            } else if ("singleChar".equalsIgnoreCase(item.getNodeName())) {
                singleChar = item.getNodeValue();
            } else if ("escapeChar".equalsIgnoreCase(item.getNodeName())) {
                eChar = item.getNodeValue();
            }
        }

        NodeList nodeList = node.getChildNodes();
        number = nodeList.getLength();
        PropertyName propertyName = null;
        Literal literal = null;
        // All child nodes are checked. getLocalNameOf gives "#text" for text nodes, so only
        // PropertyName and Literal elements are read. If one is absent, null is passed on to
        // PropertyIsLike.
        for (int j = 0; j < number; j++) {
            String nodeName = getLocalNameOf(nodeList.item(j));
            if (PROPERTY_NAME_TAG.equalsIgnoreCase(nodeName)) {
                propertyName = readPropertyName(nodeList.item(j));
            } else if ("Literal".equalsIgnoreCase(nodeName)) {
                literal = readLiteral(nodeList.item(j));
            }
        }

        return new PropertyIsLike(wildCard, singleChar, eChar, propertyName, literal);
    }

    /**
     * 读取查询空值过滤器对象。
     *
     * @param node 要读取的XML节点
     * @return 与指定过滤条件及对应的过滤类型对应的空值过滤对象
     */
    private PropertyIsNull readPropertyIsNull(Node node) throws OGCException {
        checkNotNull(node, NODE_TAG);
        PropertyIsNull propertyIsNull;

        NodeList nl = null;
        // The XPath "*" selects element children only, so whitespace text between tags does not
        // count toward the single operand required below.
        XPathFactory factory = XPathFactory.newInstance();
        XPath xpath = factory.newXPath();
        try {
            nl = (NodeList) xpath.evaluate("*", node, XPathConstants.NODESET);
        } catch (XPathExpressionException e) {
            // If the XPath cannot be evaluated, all child nodes are used instead, text nodes
            // included, for the count check.
            nl = node.getChildNodes();
        }
        if (nl.getLength() != 1) {
            throw new OGCException(RESOURCE_MANAGER.getMessage(READ_NODE_ILLEGAL_NUMBER_KEY, new Object[]{
                    "PropertyIsNull", "1"}));
        }

        // A PropertyName child is read as a property. Any other single element is taken as a
        // literal value.
        if (PROPERTY_NAME_TAG.equalsIgnoreCase(getLocalNameOf(nl.item(0)))) {
            propertyIsNull = new PropertyIsNull(readPropertyName(nl.item(0)));
        } else {
            propertyIsNull = new PropertyIsNull(readLiteral(nl.item(0)));
        }
        return propertyIsNull;
    }

    /**
     * 读取字段属性过滤器对象。
     *
     * @param node 要读取的XML节点
     * @return 与指定过滤条件及对应的过滤类型对应的字段属性过滤对象
     */
    private PropertyName readPropertyName(Node node) throws OGCException {
        checkNotNull(node, NODE_TAG);
        // The qualified element name (with any prefix) is kept to resolve the namespace later; the
        // property path itself comes from the text content.
        String fullName = node.getNodeName();
        String name;
        String namespace;
        // The text is split into path steps on '/'. At most two steps are allowed, and with two
        // steps the first must carry a prefix that resolves from this node.
        String[] splits = node.getTextContent().split("/");
        if (splits.length > 2) {
            throw new OGCException(RESOURCE_MANAGER.getMessage(
                    "FilterReader100.readPropertyName.length.illegal"));
        } else if (splits.length == 2) {
            int indexOfColon = splits[0].indexOf(':');
            if (indexOfColon == -1) {    // 没有前缀
                throw new OGCException("");
            } else {

                String prefix = splits[0].substring(0, indexOfColon);
                String lookupNamespaceURI = node.lookupNamespaceURI(prefix);
                if (lookupNamespaceURI == null) {    // 前缀未声明命名空间
                    throw new OGCException(RESOURCE_MANAGER.getMessage(
                            "FilterReader100.readPropertyName.lookupNamespaceURI.null", "prefix"));
                }
            }

        }

        // The last step is the property name. For text "app:road/width[0]", "app" must resolve and
        // the name becomes "width".
        name = splits[splits.length - 1];
        if (name.endsWith("]")) {
            int leftBracket = name.lastIndexOf('[');
            int rightBracket = name.indexOf(']', leftBracket + 1);
            // Only a trailing index of 0 is accepted, and it is stripped. Non-numeric index text
            // throws NumberFormatException.
            int index = Integer.parseInt(name.substring(leftBracket + 1, rightBracket));
            if (index != 0) {
                throw new OGCException(
                        RESOURCE_MANAGER.getMessage("FilterReader.MissingIndexForPropertyName"));
            } else {
                name = name.substring(0, leftBracket);
            }
        }

        // 获取namespace
        int columnIndex = fullName.indexOf(':');
        // The namespace comes from the element's own prefix or namespace URI, not from prefixes in
        // the text. If it is unresolved, the OGC namespace is used instead.
        if (columnIndex != -1) {
            namespace = node.lookupNamespaceURI(fullName.substring(0, columnIndex));
        } else {
            namespace = node.getNamespaceURI();
        }
        if (namespace == null) {
            namespace = "http://www.opengis.net/ogc";
        }
        return new PropertyName(namespace, name);
    }

    /**
     * 读取值过滤器对象。
     *
     * @param node 要读取的XML节点
     * @return 与其过滤条件及对应的过滤类型对应的值过滤对象
     */
    private Literal readLiteral(Node node) throws OGCException {
        checkNotNull(node, NODE_TAG);
        // getTextContent joins the text of all descendants, so nested markup inside Literal is
        // flattened into one string.
        String value = node.getTextContent();
        return new Literal(value);
    }

}
