/*
 * Turns an OGC filter given as a DOM element into a tree of Filter objects, reading spatial,
 * comparison, logical, arithmetic and feature-id operators. The public read accepts either a
 * Filter wrapper or a bare operator element. buildFilter then dispatches on the element's local
 * name to one reader per operator. Logical readers call read again for each child. Comparison and
 * arithmetic readers evaluate their operands through readExpression, and spatial readers parse
 * their geometry through readGeometry and the nested GmlReader. The class keeps no per-instance
 * state; only static message resources, a logger and constant strings are shared, so no call order
 * is required.
 */
package com.torrerio.services.csw;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.ogc.filter.Add;
import com.torrerio.services.ogc.filter.And;
import com.torrerio.services.ogc.filter.BBOX;
import com.torrerio.services.ogc.filter.Contains;
import com.torrerio.services.ogc.filter.Crosses;
import com.torrerio.services.ogc.filter.Disjoint;
import com.torrerio.services.ogc.filter.Div;
import com.torrerio.services.ogc.filter.Equals;
import com.torrerio.services.ogc.filter.FeatureID;
import com.torrerio.services.ogc.filter.Filter;
import com.torrerio.services.ogc.filter.FilterReader;
import com.torrerio.services.ogc.filter.Intersects;
import com.torrerio.services.ogc.filter.Literal;
import com.torrerio.services.ogc.filter.Mul;
import com.torrerio.services.ogc.filter.Not;
import com.torrerio.services.ogc.filter.Or;
import com.torrerio.services.ogc.filter.Overlaps;
import com.torrerio.services.ogc.filter.PropertyIsBetween;
import com.torrerio.services.ogc.filter.PropertyIsEqualTo;
import com.torrerio.services.ogc.filter.PropertyIsGreaterThan;
import com.torrerio.services.ogc.filter.PropertyIsGreaterThanOrEqualTo;
import com.torrerio.services.ogc.filter.PropertyIsLessThan;
import com.torrerio.services.ogc.filter.PropertyIsLessThanOrEqualTo;
import com.torrerio.services.ogc.filter.PropertyIsLike;
import com.torrerio.services.ogc.filter.PropertyIsNotEqualTo;
import com.torrerio.services.ogc.filter.PropertyIsNull;
import com.torrerio.services.ogc.filter.PropertyName;
import com.torrerio.services.ogc.filter.Sub;
import com.torrerio.services.ogc.filter.Touches;
import com.torrerio.services.ogc.filter.Within;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.XMLTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Implements the FilterReader contract for catalogue requests; getVersion reports the fixed
 * catalogue version, and read is the only entry point that builds filters.
 */
public class FilterReaderCSW implements FilterReader
{
    /**
     * Exception code set when the Filter element declares an ogc namespace prefix bound to any URI
     * other than the OGC filter namespace.
     */
    private static final String parsingError = "ParsingError";

    /**
     * Exception code set when a PropertyIsEqualTo operand cannot be read as an expression.
     */
    private static final String invalidParameterValue = "InvalidParameterValue";

    private final static String cswVersion = "1.0.0";

    /**
     * Message bundle used to build the localized text of most exceptions thrown while reading;
     * message keys are passed with their arguments.
     */
    private static ResourceManager resources = new ResourceManager("com.torrerio.services.protocols.protocolsWfs");

    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());

    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);

    /**
     * Used only to warn about coordinate pairs that cannot be parsed as numbers; those pairs are
     * skipped rather than failing the request.
     */
    private static LocLogger logger = loggerFactory.getLocLogger(FilterReaderCSW.class);

    /**
     * GML namespace that every geometry element except Envelope must carry; comparisons against it
     * ignore case.
     */
    private static String gmlNamespace = "http://www.opengis.net/gml";

    @Override
    public String getVersion()
    {
        return cswVersion;
    }

    private static final String nodeLabel = "node";

    /**
     * Local name matched case-insensitively to tell a property reference apart from a geometry,
     * literal or other operand.
     */
    private static final String propertyNameTag = "PropertyName";

    private static final String readFilterErrorKey = "FilterReader100.readFilter.exception";

    private static final String readNodeNumberIllegalKey = "FilterReader100.readNode.number.illegal";

    /**
     * The map keys below let shared helpers return two values at once; each caller reads them back
     * under the same key and casts to the expected type.
     */
    private static final String propertyNameKey = "propertyName";

    private static final String geometryKey = "geometry";

    private static final String firstFilterKey = "firstFilter";

    private static final String secondFilterKey = "secondFilter";

    /**
     * Throws an OGCException whose message comes from the common-types bundle and names the
     * offending argument, so a null is reported as a filter error.
     */
    private void checkNotNull(Object obj, String label) throws OGCException
    {
        if (null == obj)
        {
            throw new OGCException(ResourceManager.getCommontypesResource().getMessage("CommonUtil.checkArgument.null",
                    label));
        }
    }

    /**
     * Returns the filter built from a Filter wrapper, or from a bare operator element passed
     * directly, which is how nested operators re-enter this method.
     */
    @Override
    public Filter read(Element element) throws OGCException
    {
        // A null element fails here with a labelled message instead of a NullPointerException
        // further down.
        checkNotNull(element, "element");
        Node subNode = null;

        // element有可能是Filter节点或者是逻辑运算符／空间运算／二元运算节点
        if ("Filter".equalsIgnoreCase(getLocalName2(element)))
        {

            // Only an explicit xmlns:ogc declaration on this element is checked; an element
            // without that attribute passes, and the URI comparison ignores case.
            if (element.hasAttribute("xmlns:ogc")
                    && !"http://www.opengis.net/ogc".equalsIgnoreCase(element.getAttribute("xmlns:ogc")))
            {
                OGCException e = new OGCException("xmlns:ogc url is invalid");
                e.setCode(parsingError);
                throw e;
            }
            // Normalizing merges adjacent text nodes, so the child list scanned below holds fewer
            // stray text fragments around the operator elements.
            element.normalize();

            // 取出Filter的最外一层子节点
            NodeList fcNodeList = element.getChildNodes();
            int nodeNum = 0;
            int length = fcNodeList.getLength();
            // 验证Filter节点的子节点是一个独立的运算符节点
            List<Node> nodes = new ArrayList<>();
            // Only element children count as operators; whitespace and comment nodes are skipped,
            // and subNode ends up as the last element seen.
            for (int i = 0; i < length; i++)
            {
                if (fcNodeList.item(i).getNodeType() == Node.ELEMENT_NODE)
                {
                    subNode = fcNodeList.item(i);
                    nodes.add(subNode);
                    nodeNum++;
                }
            }

            // 当有多个子节点时，则需要在多个节点之间添加Or运算符。如果只有一个则读那个子节点。
            if (nodeNum > 1)
            {
                // Several top-level operators are joined left-nested, so children A, B and C
                // become Or(Or(A, B), C), and each child goes through read separately.
                Or rootFilter = new Or(read((Element) nodes.get(0)), read((Element) nodes.get(1)));
                for (int i = 2; i < nodes.size(); i++)
                {
                    rootFilter = new Or(rootFilter, read((Element) nodes.get(i)));
                }
                return rootFilter;
            }

        }
        else
        {
            // A bare operator element is read as the root itself, with no wrapper handling.
            subNode = element;
        }

        // This is reached for a Filter wrapper with no element children, which has nothing to
        // read.
        if (subNode == null)
        {
            throw new OGCException(resources.getMessage("FilterReader100.read.Filter.subNode.null"));
        }

        // 构造得到root node的Filter
        return buildFilter(subNode);
    }

    /**
     * Dispatches one operator element to its reader by local name, compared without regard to
     * case; a name matching no branch raises an exception that reports both the namespace URI and
     * the local name.
     */
    private Filter buildFilter(Node subNode) throws OGCException
    {
        Filter fc;
        String localName = getLocalName2(subNode);
        if ("BBOX".equalsIgnoreCase(localName))
        {
            fc = readBbox(subNode);
        }
        else if ("Contains".equalsIgnoreCase(localName))
        {
            fc = readContains(subNode);
        }
        else if ("Crosses".equalsIgnoreCase(localName))
        {
            fc = readCrosses(subNode);
        }
        else if ("Disjoint".equalsIgnoreCase(localName))
        {
            fc = readDisjoint(subNode);
        }
        else if ("Equals".equalsIgnoreCase(localName))
        {
            fc = readEquals(subNode);
        }
        else if ("Intersects".equalsIgnoreCase(localName))
        {
            fc = readIntersects(subNode);
        }
        else if ("Overlaps".equalsIgnoreCase(localName))
        {
            fc = readOverlaps(subNode);
        }
        else if ("Touches".equalsIgnoreCase(localName))
        {
            fc = readTouches(subNode);
        }
        else if ("Within".equalsIgnoreCase(localName))
        {
            fc = readWithin(subNode);
        }
        else if ("PropertyIsBetween".equalsIgnoreCase(localName))
        {
            fc = readPropertyIsBetween(subNode);
        }
        else if ("PropertyIsEqualTo".equalsIgnoreCase(localName))
        {
            fc = readPropertyIsEqualTo(subNode);
        }
        else if ("PropertyIsGreaterThan".equalsIgnoreCase(localName))
        {
            fc = readPropertyIsGreaterThan(subNode);
        }
        else if ("PropertyIsGreaterThanOrEqualTo".equalsIgnoreCase(localName))
        {
            fc = readPropertyIsGreaterThanOrEqualTo(subNode);
        }
        else if ("PropertyIsLessThan".equalsIgnoreCase(localName))
        {
            fc = readPropertyIsLessThan(subNode);
        }
        else if ("PropertyIsLessThanOrEqualTo".equalsIgnoreCase(localName))
        {
            fc = readPropertyIsLessThanOrEqualTo(subNode);
        }
        else if ("PropertyIsLike".equalsIgnoreCase(localName))
        {
            fc = readPropertyIsLike(subNode);
        }
        else if ("PropertyIsNotEqualTo".equalsIgnoreCase(localName))
        {
            fc = readPropertyIsNotEqualTo(subNode);
        }
        else if ("PropertyIsNull".equalsIgnoreCase(localName))
        {
            fc = readPropertyIsNull(subNode);
        }
        else if ("And".equalsIgnoreCase(localName))
        {
            fc = readAnd(subNode);
        }
        else if ("Or".equalsIgnoreCase(localName))
        {
            fc = readOr(subNode);
        }
        else if ("Not".equalsIgnoreCase(localName))
        {
            fc = readNot(subNode);
        }
        else if ("FeatureId".equalsIgnoreCase(localName))
        {
            fc = readFeatureId(subNode);
        }
        else if ("Filter".equals(localName) && subNode instanceof Element)
        {
            fc = read((Element) subNode);
        }
        else
        {
            throw new OGCException(resources.getMessage("FilterReader100.read.Filter.unsupportedType",
                    subNode.getNamespaceURI(), localName));
        }
        return fc;
    }

    /**
     * Returns the local part of a node's name, stripping the prefix from the qualified name when
     * the DOM has no local name, for example on nodes from a parser that is not namespace-aware:
     * "ogc:PropertyName" becomes "PropertyName".
     */
    private String getLocalName2(Node node)
    {
        String name = node.getLocalName();
        if (name == null)
        {
            name = node.getNodeName();
            if (name != null && !name.isEmpty())
            {
                int i = name.indexOf(':');
                // A name without a colon is returned whole, and an empty or null node name is
                // returned unchanged.
                if (i != -1)
                {
                    name = name.substring(i + 1);
                }
            }
        }
        return name;
    }

    /**
     * Builds a feature-id filter from the fid attribute alone; child content of the element is not
     * read.
     */
    private Filter readFeatureId(Node node)
    {
        return new FeatureID(XMLTool.getAttribute(node, "fid"));
    }

    /**
     * Wraps the operand of a Not element; each element child is read, but only the one read last
     * is kept, and with no element child the Not wraps null.
     */
    private Filter readNot(Node node) throws OGCException
    {
        checkNotNull(node, "node");
        Filter subFC = null;
        NodeList childNodes = node.getChildNodes();
        int length = childNodes.getLength();
        // 获取not的第一级子节点并递归调用read()读取
        for (int i = 0; i < length; i++)
        {
            if (childNodes.item(i).getNodeType() == Node.ELEMENT_NODE)
            {
                subFC = read((Element) childNodes.item(i));
            }
        }
        return new Not(subFC);
    }

    /**
     * Gathers the property reference and the geometry of a spatial operator into a map under
     * propertyNameKey and geometryKey; the operator name is used only in the error message.
     */
    private Map<String, Object> readPropertyAndGeometry(Node node, String functionName) throws OGCException
    {
        checkNotNull(node, "node");
        NodeList childNodes = node.getChildNodes();
        PropertyName propertyName = null;
        int length = childNodes.getLength();
        Geometry geometry = null;
        for (int i = 0; i < length; i++)
        {
            if (childNodes.item(i).getNodeType() == Node.ELEMENT_NODE)
            {
                Node subNode = childNodes.item(i);
                // Every element that is not a PropertyName is treated as the geometry, and a later
                // element of either kind replaces an earlier one.
                if (propertyNameTag.equalsIgnoreCase(getLocalName2(subNode)))
                {
                    propertyName = readPropertyName(childNodes.item(i));
                }
                else
                {
                    geometry = readGeometry(subNode);
                }
            }
        }
        // A geometry element this reader does not recognise comes back as null from readGeometry,
        // so it ends up in this same error as a missing operand.
        if (propertyName == null || geometry == null)
        {
            throw new OGCException(resources.getMessage(readFilterErrorKey, functionName));
        }
        Map<String, Object> map = new HashMap<>();
        map.put(propertyNameKey, propertyName);
        map.put(geometryKey, geometry);
        return map;
    }

    private BBOX readBbox(Node node) throws OGCException
    {
        Map<String, Object> map = readPropertyAndGeometry(node, "BBox");
        PropertyName propertyName = (PropertyName) map.get(propertyNameKey);
        Geometry geometry = (Geometry) map.get(geometryKey);
        return new BBOX(propertyName, geometry);
    }

    /**
     * Reads the operands inline with the same rules as readPropertyAndGeometry: a later element
     * replaces an earlier one, and a missing or unrecognised operand raises the Intersects error.
     */
    private Intersects readIntersects(Node node) throws OGCException
    {
        checkNotNull(node, "node");
        NodeList childNodes = node.getChildNodes();
        PropertyName propertyName = null;
        int length = childNodes.getLength();
        Geometry geometry = null;
        for (int i = 0; i < length; i++)
        {
            if (childNodes.item(i).getNodeType() == Node.ELEMENT_NODE)
            {
                if (propertyNameTag.equalsIgnoreCase(getLocalName2(childNodes.item(i))))
                {
                    propertyName = readPropertyName(childNodes.item(i));
                }
                else
                {
                    geometry = readGeometry(childNodes.item(i));
                }
            }
        }
        if (propertyName == null || geometry == null)
        {
            throw new OGCException(resources.getMessage(readFilterErrorKey, "Intersects"));
        }
        return new Intersects(propertyName, geometry);
    }

    private Equals readEquals(Node node) throws OGCException
    {
        Map<String, Object> map = readPropertyAndGeometry(node, "Equals");
        PropertyName propertyName = (PropertyName) map.get(propertyNameKey);
        Geometry geometry = (Geometry) map.get(geometryKey);
        return new Equals(propertyName, geometry);
    }

    private Contains readContains(Node node) throws OGCException
    {
        Map<String, Object> map = readPropertyAndGeometry(node, "Contains");
        PropertyName propertyName = (PropertyName) map.get(propertyNameKey);
        Geometry geometry = (Geometry) map.get(geometryKey);

        return new Contains(propertyName, geometry);
    }

    private Crosses readCrosses(Node node) throws OGCException
    {
        Map<String, Object> map = readPropertyAndGeometry(node, "Crosses");
        PropertyName propertyName = (PropertyName) map.get(propertyNameKey);
        Geometry geometry = (Geometry) map.get(geometryKey);
        return new Crosses(propertyName, geometry);
    }

    private Overlaps readOverlaps(Node node) throws OGCException
    {
        Map<String, Object> map = readPropertyAndGeometry(node, "Overlaps");
        PropertyName propertyName = (PropertyName) map.get(propertyNameKey);
        Geometry geometry = (Geometry) map.get(geometryKey);
        return new Overlaps(propertyName, geometry);
    }

    private Disjoint readDisjoint(Node node) throws OGCException
    {
        Map<String, Object> map = readPropertyAndGeometry(node, "Disjoint");
        PropertyName propertyName = (PropertyName) map.get(propertyNameKey);
        Geometry geometry = (Geometry) map.get(geometryKey);
        return new Disjoint(propertyName, geometry);
    }

    private Touches readTouches(Node node) throws OGCException
    {
        Map<String, Object> map = readPropertyAndGeometry(node, "Touches");
        PropertyName propertyName = (PropertyName) map.get(propertyNameKey);
        Geometry geometry = (Geometry) map.get(geometryKey);
        return new Touches(propertyName, geometry);
    }

    /**
     * Same inline operand reading as readIntersects, producing a Within filter and naming Within
     * in its error.
     */
    private Within readWithin(Node node) throws OGCException
    {
        checkNotNull(node, "node");
        NodeList childNodes = node.getChildNodes();
        PropertyName propertyName = null;
        int length = childNodes.getLength();
        Geometry geometry = null;
        for (int i = 0; i < length; i++)
        {
            if (childNodes.item(i).getNodeType() == Node.ELEMENT_NODE)
            {
                if (propertyNameTag.equalsIgnoreCase(getLocalName2(childNodes.item(i))))
                {
                    propertyName = readPropertyName(childNodes.item(i));
                }
                else
                {
                    geometry = readGeometry(childNodes.item(i));
                }
            }
        }
        if (propertyName == null || geometry == null)
        {
            throw new OGCException(resources.getMessage(readFilterErrorKey, "Within"));
        }
        return new Within(propertyName, geometry);
    }

    /**
     * Maps a geometry element to a Geometry. Envelope is accepted in any namespace, while the
     * other shapes must be in the GML namespace; any other element yields null, leaving the caller
     * to report it.
     */
    private Geometry readGeometry(Node node) throws OGCException
    {
        checkNotNull(node, "node");
        Geometry geometry;

        // ogc:SpatialOps过滤器下的几何节点有可能是ogc命名空间，也有可能是GML命名空间
        // gml: Box、Envelope、Point、 Polygon、line、LinearRing、MultiGeometry、
        // MultiPoint、MultiPolygon、MultiLineString

        String nodeName = getLocalName2(node);
        String url = node.getNamespaceURI();
        // Envelope 转化为Rectangle
        if ("Envelope".equalsIgnoreCase(nodeName))
        {
            // A missing lowerCorner or upperCorner leaves its two bounds at zero rather than
            // failing.
            double minLon = 0;
            double minLat = 0;
            double maxLon = 0;
            double maxLat = 0;
            NodeList nodes = node.getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++)
            {
                Node subNode = nodes.item(i);
                String subName = getLocalName2(subNode);
                if ("lowerCorner".equalsIgnoreCase(subName))
                {
                    // Each corner is "x y" split on single spaces; lowerCorner "10 20" gives
                    // minLon 10 and minLat 20, and fewer than two values or a non-numeric value
                    // throws an unchecked exception.
                    String[] corners = subNode.getTextContent().trim().split(" ");
                    minLon = Double.parseDouble(corners[0].trim());
                    minLat = Double.parseDouble(corners[1].trim());
                }
                else if ("upperCorner".equalsIgnoreCase(subName))
                {
                    String[] corners = subNode.getTextContent().trim().split(" ");
                    maxLon = Double.parseDouble(corners[0].trim());
                    maxLat = Double.parseDouble(corners[1].trim());
                }
            }
            geometry = Geometry.fromRect2D(new Rectangle2D(minLon, minLat, maxLon, maxLat));
        }
        else if ("Box".equalsIgnoreCase(nodeName) && gmlNamespace.equalsIgnoreCase(url))
        {
            geometry = GmlReader.readBox(node);
        }
        else if ("Point".equalsIgnoreCase(nodeName) && gmlNamespace.equalsIgnoreCase(url))
        {
            geometry = GmlReader.readPoint(node);
        }
        else if ("LineString".equalsIgnoreCase(nodeName) && gmlNamespace.equalsIgnoreCase(url))
        {
            geometry = GmlReader.readLineString(node);
        }
        else if ("LinearRing".equalsIgnoreCase(nodeName) && gmlNamespace.equalsIgnoreCase(url))
        {
            geometry = GmlReader.readLinearRing(node);
        }
        else if ("Polygon".equalsIgnoreCase(nodeName) && gmlNamespace.equalsIgnoreCase(url))
        {
            geometry = GmlReader.readPolygon(node);
        }
        else if ("MultiLineString".equalsIgnoreCase(nodeName) && gmlNamespace.equalsIgnoreCase(url))
        {
            geometry = GmlReader.readMultiLineString(node);
        }
        else if ("MultiPoint".equalsIgnoreCase(nodeName) && gmlNamespace.equalsIgnoreCase(url))
        {
            geometry = GmlReader.readMultiPoint(node);
        }
        else if ("MultiPolygon".equalsIgnoreCase(nodeName) && gmlNamespace.equalsIgnoreCase(url))
        {
            geometry = GmlReader.readMultiPolygon(node);
        }
        else
        {
            geometry = null;
        }
        return geometry;
    }

    /**
     * Evaluates a comparison or arithmetic operand. Arithmetic elements recurse through
     * readBinaryOperands, and Literal and PropertyName are the leaves. An element matching no
     * branch returns null, which callers other than PropertyIsEqualTo pass on unchecked.
     */
    private Filter readExpression(Node node) throws OGCException
    {
        checkNotNull(node, "node");
        Filter fc = null;
        // 获取算术运算表达式的根节点
        String localName = getLocalName2(node);
        if ("Add".equalsIgnoreCase(localName))
        {
            fc = readAdd(node);
        }
        else if ("Div".equalsIgnoreCase(localName))
        {
            fc = readDiv(node);
        }
        else if ("Mul".equalsIgnoreCase(localName))
        {
            fc = readMul(node);
        }
        else if ("Literal".equalsIgnoreCase(localName))
        {
            fc = readLiteral(node);
        }
        else if (propertyNameTag.equalsIgnoreCase(localName))
        {
            fc = readPropertyName(node);
        }
        else if ("Sub".equalsIgnoreCase(localName))
        {
            fc = readSub(node);
        }
        else if ("LowerBoundary".equalsIgnoreCase(localName))
        {
            // A boundary wrapper is unwrapped to its first element child; if there is none,
            // getChildElement returns null and the recursive call fails in checkNotNull.
            fc = readExpression(getChildElement(node, 0));
        }
        else if ("UpperBoundary".equalsIgnoreCase(localName))
        {
            fc = readExpression(getChildElement(node, 0));
        }
        return fc;
    }

    /**
     * Reads exactly two operand expressions, in document order, into a map under firstFilterKey
     * and secondFilterKey; the label goes only into the error message.
     */
    private Map<String, Object> readBinaryOperands(Node node, String nodeLabel) throws OGCException
    {
        checkNotNull(node, "node");
        List<Node> childNodes = new ArrayList<>();
        NodeList nodeList = node.getChildNodes();
        int length = nodeList.getLength();
        for (int i = 0; i < length; i++)
        {
            if (nodeList.item(i).getNodeType() == Node.ELEMENT_NODE)
            {
                childNodes.add(nodeList.item(i));
            }
        }
        // 取得第一个儿子节点，并调用readExpression()方法；再取得第二个儿子节点，
        // 并调用readExpression()方法
        if (childNodes.size() != 2)
        {
            throw new OGCException(resources.getMessage(readNodeNumberIllegalKey, nodeLabel, "2"));
        }
        Filter f1 = readExpression(childNodes.get(0));
        Filter f2 = readExpression(childNodes.get(1));
        Map<String, Object> map = new HashMap<>();
        map.put(firstFilterKey, f1);
        map.put(secondFilterKey, f2);
        return map;
    }

    private Add readAdd(Node node) throws OGCException
    {
        Map<String, Object> map = readBinaryOperands(node, "Add");
        Filter f1 = (Filter) map.get(firstFilterKey);
        Filter f2 = (Filter) map.get(secondFilterKey);
        return new Add(f1, f2);
    }

    private Sub readSub(Node node) throws OGCException
    {
        Map<String, Object> map = readBinaryOperands(node, "Sub");
        Filter f1 = (Filter) map.get(firstFilterKey);
        Filter f2 = (Filter) map.get(secondFilterKey);
        return new Sub(f1, f2);
    }

    private Div readDiv(Node node) throws OGCException
    {
        Map<String, Object> map = readBinaryOperands(node, "Div");
        Filter f1 = (Filter) map.get(firstFilterKey);
        Filter f2 = (Filter) map.get(secondFilterKey);
        return new Div(f1, f2);
    }

    private Mul readMul(Node node) throws OGCException
    {
        Map<String, Object> map = readBinaryOperands(node, "Mul");
        Filter f1 = (Filter) map.get(firstFilterKey);
        Filter f2 = (Filter) map.get(secondFilterKey);
        return new Mul(f1, f2);
    }

    /**
     * Each element child is read through read, so an operand may be any operator or a nested
     * Filter; with no element children the And gets an empty list.
     */
    private And readAnd(Node node) throws OGCException
    {
        checkNotNull(node, "node");
        List<Filter> childFilters = new ArrayList<>();
        NodeList childNodes = node.getChildNodes();
        int length = childNodes.getLength();
        // 取得每个儿子节点，调用read()方法
        for (int i = 0; i < length; i++)
        {
            if (childNodes.item(i).getNodeType() == Node.ELEMENT_NODE)
            {
                Filter filter = read((Element) childNodes.item(i));
                childFilters.add(filter);
            }
        }
        return new And(childFilters);
    }

    /**
     * Same per-child reading as readAnd, collected into a list-based Or rather than the
     * left-nested pairs read builds for top-level operators.
     */
    private Or readOr(Node node) throws OGCException
    {
        checkNotNull(node, "node");
        List<Filter> childFilters = new ArrayList<>();
        NodeList childNodes = node.getChildNodes();
        int length = childNodes.getLength();
        // 取得每个儿子节点，调用read()方法
        for (int i = 0; i < length; i++)
        {
            if (childNodes.item(i).getNodeType() == Node.ELEMENT_NODE)
            {
                Filter filter = read((Element) childNodes.item(i));
                childFilters.add(filter);
            }
        }
        return new Or(childFilters);
    }

    /**
     * Builds a between filter from exactly one property expression and one each of LowerBoundary
     * and UpperBoundary, in any order; a duplicate of any slot or a missing slot raises an
     * exception.
     */
    private PropertyIsBetween readPropertyIsBetween(Node node) throws OGCException
    {
        checkNotNull(node, "node");
        Filter propertyName = null;
        Filter lowerBoundary = null;
        Filter upperBoundary = null;
        NodeList childNodes = node.getChildNodes();
        int length = childNodes.getLength();
        // 验证PropertyName、LowerBoundary以及UpperBoundary三个节点的存在性
        boolean[] b = new boolean[] { false, false, false };
        for (int i = 0; i < length; i++)
        {
            Node subNode = childNodes.item(i);
            if (subNode.getNodeType() != Node.ELEMENT_NODE)
            {
                continue;
            }
            // 验证PropertyName、LowerBoundary以及UpperBoundary三个节点的存在性
            String name = getLocalName2(subNode);
            if ("LowerBoundary".equalsIgnoreCase(name))
            {
                if (b[1])
                {
                    throw new OGCException("");
                }
                b[1] = true;
                // The boundary's value is its first child element.
                Node n = getChildElement(subNode, 0);
                if (null == n)
                {
                    throw new OGCException(resources.getMessage(
                            "FilterReader100.readPropertyIsBetween.node.readError", "LowerBoundary"));
                }
                lowerBoundary = readExpression(n);
            }
            else if ("UpperBoundary".equalsIgnoreCase(name))
            {
                if (b[2])
                {
                    throw new OGCException("");
                }
                b[2] = true;
                Node n = getChildElement(subNode, 0);
                if (null == n)
                {
                    throw new OGCException(resources.getMessage(
                            "FilterReader100.readPropertyIsBetween.node.readError", "UpperBoundary"));
                }
                upperBoundary = readExpression(n);
            }
            else
            {
                if (b[0])
                {
                    throw new OGCException("");
                }
                b[0] = true;
                // 取得PropertyName节点，并调用readExpression()方法
                propertyName = readExpression(subNode);
            }
        }

        // 如果PropertyName、LowerBoundary以及UpperBoundary三个节点任一不存在
        if (!b[0] || !b[1] || !b[2])
        {
            throw new OGCException("");
        }

        return new PropertyIsBetween(propertyName, lowerBoundary, upperBoundary);
    }

    /**
     * Returns the element child at the given zero-based position, ignoring text and comment nodes,
     * or null when there are not that many; with children text, A, text, B and index 1, the result
     * is B.
     */
    private Node getChildElement(Node n, int index)
    {
        NodeList nodelist = n.getChildNodes();
        int length = nodelist.getLength();
        int count = 0;
        Node n1 = null;
        // The loop stops as soon as a match is stored in n1, so later children are not visited.
        for (int i = 0; i < length && n1 == null; i++)
        {
            Node n2 = nodelist.item(i);
            if (n2.getNodeType() == Node.ELEMENT_NODE)
            {
                if (count < index)
                {
                    count++;
                }
                else
                {
                    n1 = n2;
                }
            }
        }
        return n1;
    }

    /**
     * Reads the two operands and, unlike the other comparison readers, rejects an operand that
     * readExpression could not recognise, tagging the error with the invalid-parameter code.
     */
    private PropertyIsEqualTo readPropertyIsEqualTo(Node node) throws OGCException
    {
        Map<String, Object> map = readBinaryOperands(node, "PropertyIsEqualTo");
        Filter firstFilter = (Filter) map.get(firstFilterKey);
        Filter secondFilter = (Filter) map.get(secondFilterKey);
        if (firstFilter == null || secondFilter == null)
        {
            OGCException ex = new OGCException("PropertyIsEqualTo syntax error");
            ex.setCode(invalidParameterValue);
            throw ex;
        }
        return new PropertyIsEqualTo(firstFilter, secondFilter);
    }

    /**
     * Operands are taken in document order, so the first element is the left side of the
     * comparison.
     */
    private PropertyIsGreaterThan readPropertyIsGreaterThan(Node node) throws OGCException
    {
        Map<String, Object> map = readBinaryOperands(node, "PropertyIsGreaterThan");
        Filter firstFilter = (Filter) map.get(firstFilterKey);
        Filter secondFilter = (Filter) map.get(secondFilterKey);
        return new PropertyIsGreaterThan(firstFilter, secondFilter);
    }

    private PropertyIsGreaterThanOrEqualTo readPropertyIsGreaterThanOrEqualTo(Node node) throws OGCException
    {
        Map<String, Object> map = readBinaryOperands(node, "PropertyIsGreaterThanOrEqualTo");
        Filter firstFilter = (Filter) map.get(firstFilterKey);
        Filter secondFilter = (Filter) map.get(secondFilterKey);
        return new PropertyIsGreaterThanOrEqualTo(firstFilter, secondFilter);
    }

    private PropertyIsLessThan readPropertyIsLessThan(Node node) throws OGCException
    {
        Map<String, Object> map = readBinaryOperands(node, "PropertyIsLessThan");
        Filter firstFilter = (Filter) map.get(firstFilterKey);
        Filter secondFilter = (Filter) map.get(secondFilterKey);
        return new PropertyIsLessThan(firstFilter, secondFilter);
    }

    private PropertyIsLessThanOrEqualTo readPropertyIsLessThanOrEqualTo(Node node) throws OGCException
    {
        Map<String, Object> map = readBinaryOperands(node, "PropertyIsLessThanOrEqualTo");
        Filter firstFilter = (Filter) map.get(firstFilterKey);
        Filter secondFilter = (Filter) map.get(secondFilterKey);
        return new PropertyIsLessThanOrEqualTo(firstFilter, secondFilter);
    }

    /**
     * Builds a pattern-match filter from the wildCard, singleChar and escapeChar attributes and
     * the PropertyName and Literal children; missing attributes stay empty strings and missing
     * children stay null.
     */
    private PropertyIsLike readPropertyIsLike(Node node) throws OGCException
    {
        checkNotNull(node, "node");
        String wildCard = "";
        String singleChar = "";
        String escapeChar = "";
        NamedNodeMap attrs = node.getAttributes();
        int numAttrs = attrs.getLength();
        for (int i = 0; i < numAttrs; i++)
        {
            Node n = attrs.item(i);
            // Attribute names are compared on the full node name ignoring case, so a prefixed
            // attribute such as one written with a namespace prefix does not match.
            if ("wildCard".equalsIgnoreCase(n.getNodeName()))
            {
                wildCard = n.getNodeValue();
            }
            else if ("singleChar".equalsIgnoreCase(n.getNodeName()))
            {
                singleChar = n.getNodeValue();
            }
            else if ("escapeChar".equalsIgnoreCase(n.getNodeName()))
            {
                escapeChar = n.getNodeValue();
            }
        }
        Literal literal = null;
        PropertyName propertyName = null;
        NodeList childNodes = node.getChildNodes();
        int length = childNodes.getLength();
        // All child nodes are scanned, but text nodes never match because their names are not
        // element names; a repeated PropertyName or Literal replaces the earlier one.
        for (int i = 0; i < length; i++)
        {
            String name = getLocalName2(childNodes.item(i));
            if (propertyNameTag.equalsIgnoreCase(name))
            {
                propertyName = readPropertyName(childNodes.item(i));
            }
            else if ("Literal".equalsIgnoreCase(name))
            {
                literal = readLiteral(childNodes.item(i));
            }
        }
        return new PropertyIsLike(wildCard, singleChar, escapeChar, propertyName, literal);
    }

    private PropertyIsNotEqualTo readPropertyIsNotEqualTo(Node node) throws OGCException
    {
        Map<String, Object> map = readBinaryOperands(node, "PropertyIsNotEqualTo");
        Filter firstFilter = (Filter) map.get(firstFilterKey);
        Filter secondFilter = (Filter) map.get(secondFilterKey);
        return new PropertyIsNotEqualTo(firstFilter, secondFilter);
    }

    /**
     * Builds a null test over exactly one element child, read as a PropertyName or, for any other
     * name, as a Literal.
     */
    private PropertyIsNull readPropertyIsNull(Node node) throws OGCException
    {
        checkNotNull(node, "node");
        XPath xpath = XPathFactory.newInstance().newXPath();
        PropertyIsNull rootFilter = null;
        NodeList childNodes = null;
        try
        {
            // The XPath expression "*" selects only the element children, so surrounding
            // whitespace does not count toward the single-child rule.
            childNodes = (NodeList) xpath.evaluate("*", node, XPathConstants.NODESET);
        }
        catch (XPathExpressionException e)
        {
            // If XPath evaluation fails, all child nodes are used instead, and any whitespace text
            // node then counts toward the length checked below.
            childNodes = node.getChildNodes();
        }

        int length = childNodes.getLength();
        // 如果PropertyIsNull节点的子节点有且只有一个（PropertyName或Literal节点）
        if (length != 1)
        {
            throw new OGCException(resources.getMessage(readNodeNumberIllegalKey, "PropertyIsNull", "1"));
        }
        // 如果为PropertyName节点，new PropertyName并调用readPropertyName方法；
        // 否则为Literal节点，new Literal并调用readLiteral方法
        if (propertyNameTag.equalsIgnoreCase(getLocalName2(childNodes.item(0))))
        {
            rootFilter = new PropertyIsNull(readPropertyName(childNodes.item(0)));
        }
        else
        {
            rootFilter = new PropertyIsNull(readLiteral(childNodes.item(0)));
        }

        return rootFilter;
    }

    /**
     * Builds a PropertyName from the element's text, which may hold at most one step before the
     * name, and may end in an index that must be zero. The namespace comes from the prefix of the
     * element's own tag, not from a prefix inside the text.
     */
    private PropertyName readPropertyName(Node node) throws OGCException
    {
        checkNotNull(node, "node");
        // PropertyName node namespace url is empty.
        // Namespace url assign default ogc url
        String path = node.getNodeName();
        String[] p = node.getTextContent().split("/");
        // A text of "app/road" gives two parts and passes; "a/b/c" gives three parts and is
        // rejected.
        if (p.length > 2)
        {
            throw new OGCException(resources.getMessage("FilterReader100.readPropertyName.length.illegal"));
        }
        String name = p[p.length - 1];
        // A trailing index is removed only when it is [0]: "road[0]" becomes "road", while
        // "road[2]" raises an exception, and a non-numeric index raises NumberFormatException.
        if (name.endsWith("]"))
        {
            int s = name.lastIndexOf('[');
            int index = Integer.parseInt(name.substring(s + 1, name.indexOf(']', s + 1)));
            if (index != 0)
            {
                throw new OGCException(resources.getMessage("FilterReader.MissingIndexForPropertyName"));
            }
            name = name.substring(0, s);
        }
        String url;
        // With a tag such as ogc:PropertyName, the prefix is resolved in scope through the DOM
        // lookup; without a prefix, the node's own namespace URI is used.
        int k = path.indexOf(':');
        if (k != -1)
        {
            url = node.lookupNamespaceURI(path.substring(0, k));
        }
        else
        {
            url = node.getNamespaceURI();
        }
        int index = name.indexOf(":");
        // A prefix inside the text is dropped, so "app:road" keeps only "road", and the namespace
        // chosen above is kept.
        String localName = index == -1 ? name : name.substring(index + 1);
        // When no namespace is found, the OGC filter namespace is used as the default.
        return new PropertyName(url == null ? "http://www.opengis.net/ogc" : url, localName);
    }

    /**
     * The whole text content is kept as the literal value without trimming, so surrounding
     * whitespace stays part of the value.
     */
    private Literal readLiteral(Node node) throws OGCException
    {
        checkNotNull(node, "node");
        String content = node.getTextContent();
        return new Literal(content);
    }

    // 解析Gml
    static class GmlReader
    {

        private GmlReader()
        {
        }

        /**
         * Builds a rectangle from the first element child, which must be a GML coordinates or
         * coord element with at least two entries; a Box with no element child returns null.
         */
        static Geometry readBox(Node box) throws OGCException
        {
            Geometry geometry = null;
            NodeList childNodes = box.getChildNodes();
            int length = childNodes.getLength();
            for (int i = 0; i < length; i++)
            {
                // 取第一个Node节点boxProperty
                if (childNodes.item(i).getNodeType() == Node.ELEMENT_NODE)
                {
                    // 执行parse解析boxProperty
                    Rectangle2D r = readBoxProperty(childNodes.item(i));
                    geometry = Geometry.fromRect2D(r);
                    // 有且只有一个Node类型节点
                    break;
                }
            }
            return geometry;
        }

        /**
         * Reads one coordinate from the first element child; a Point with no element child returns
         * null.
         */
        static Geometry readPoint(Node point) throws OGCException
        {
            Geometry geometry = null;
            NodeList childNodes = point.getChildNodes();
            int length = childNodes.getLength();
            for (int i = 0; i < length; i++)
            {
                if (childNodes.item(i).getNodeType() == Node.ELEMENT_NODE)
                {
                    // 执行解析
                    Point2D p = readSinglePoint(childNodes.item(i));
                    geometry = Geometry.fromPoint2D(p);
                    break;
                }
            }
            return geometry;
        }

        /**
         * A ring needs at least four coordinate entries and is returned as a LINE geometry; with
         * no element child the result is null.
         */
        static Geometry readLinearRing(Node linearRing) throws OGCException
        {
            Point2D[] points = null;
            Geometry geometry = null;
            NodeList childNodes = linearRing.getChildNodes();
            int length = childNodes.getLength();
            // 遍历第一个Node类型的节点coordinatesProperty
            for (int i = 0; i < length; i++)
            {
                if (childNodes.item(i).getNodeType() == Node.ELEMENT_NODE)
                {
                    points = parseCoordinates(childNodes.item(i), 4);
                    geometry = Geometry.fromPoint2Ds(points, com.torrerio.services.components.commontypes.GeometryType.LINE);
                    break;
                }
            }
            return geometry;
        }

        /**
         * A line string needs at least two coordinate entries; only the first element child is
         * read.
         */
        static Geometry readLineString(Node lineString) throws OGCException
        {
            Point2D[] points;
            Geometry geometry = null;
            NodeList childNodes = lineString.getChildNodes();
            int length = childNodes.getLength();
            for (int i = 0; i < length; i++)
            {
                if (childNodes.item(i).getNodeType() == Node.ELEMENT_NODE)
                {
                    // 执行解析Property
                    points = parseCoordinates(childNodes.item(i), 2);
                    geometry = Geometry.fromPoint2Ds(points, com.torrerio.services.components.commontypes.GeometryType.LINE);
                    break;
                }
            }
            return geometry;
        }

        /**
         * readOuterBoundary adds exactly one geometry per call, so the array here holds the single
         * region built from the outer boundary.
         */
        static Geometry readPolygon(Node polygon) throws OGCException
        {
            Geometry[] geometries = null;
            Geometry geometry = null;
            geometries = readPolygonGeometries(polygon);
            if (geometries.length == 0)
            {
                geometry = null;
            }
            else if (geometries.length == 1)
            {
                geometry = geometries[0];
            }
            else
            {
                geometry = null;
            }
            return geometry;
        }

        /**
         * Each of these three readers passes the member element name and the geometry element name
         * that readMultiGeometry searches for.
         */
        static Geometry readMultiPolygon(Node multiPolygon) throws OGCException
        {
            return readMultiGeometry(multiPolygon, "polygonMember", "Polygon");
        }

        static Geometry readMultiPoint(Node multiPoint) throws OGCException
        {
            return readMultiGeometry(multiPoint, "pointMember", "Point");
        }

        static Geometry readMultiLineString(Node multiLineString) throws OGCException
        {
            return readMultiGeometry(multiLineString, "lineStringMember", "LineString");
        }

        /**
         * Concatenates every member geometry into one composite: the member tag is found among
         * root's children, the geometry tag inside each member, and each geometry is read with the
         * matching single-geometry reader and appended in document order.
         */
        private static Geometry readMultiGeometry(Node root, String memberName, String type) throws OGCException
        {
            List<Node> members = getChildrenByLocalName(root, memberName);
            List<Integer> partList = new ArrayList<>();
            List<Point2D> pointList = new ArrayList<>();

            // 确定geometry类型
            GeometryType gttouse = null;
            // The geometry type is derived from the member tag, so pointMember yields POINT,
            // lineStringMember yields LINE and polygonMember yields REGION.
            if ("pointMember".equals(memberName))
            {
                gttouse = GeometryType.POINT;
            }
            else if ("lineStringMember".equals(memberName))
            {
                gttouse = GeometryType.LINE;
            }
            else if ("polygonMember".equals(memberName))
            {
                gttouse = GeometryType.REGION;
            }
            for (int i = 0; i < members.size(); i++)
            {
                // Only children whose local name equals the type exactly are read, so a member
                // holding a differently named geometry contributes nothing.
                List<Node> polygons = getChildrenByLocalName(members.get(i), type);
                for (int j = 0; j < polygons.size(); j++)
                {
                    Node code = polygons.get(j);
                    if (GeometryType.POINT.equals(gttouse))
                    {
                        appendGeometry(partList, pointList, readPoint(code));
                        continue;
                    }
                    if (GeometryType.LINE.equals(gttouse))
                    {
                        appendGeometry(partList, pointList, readLineString(code));
                        continue;
                    }
                    if (GeometryType.REGION.equals(gttouse))
                    {
                        appendGeometry(partList, pointList, readPolygon(code));
                    }
                }

            }
            Geometry geometry = null;
            Point2D[] points = new Point2D[pointList.size()];
            pointList.toArray(points);
            // 汇总所有成员的子对象，构造成一个复合几何对象
            int[] parts = new int[partList.size()];
            for (int j = 0; j < parts.length; j++)
            {
                parts[j] = partList.get(j).intValue();
            }
            geometry = Geometry.fromPoint2Ds(points, gttouse, parts);
            return geometry;
        }

        /**
         * Copies each parts entry of the geometry in order and appends all of its points, so the
         * composite keeps every member's part entries in sequence with their points.
         */
        private static void appendGeometry(List<Integer> partList, List<Point2D> pointList, Geometry geometry)
        {
            for (int i = 0; i < geometry.parts.length; i++)
            {
                partList.add(Integer.valueOf(geometry.parts[i]));
            }
            pointList.addAll(Arrays.asList(geometry.points));
        }

        /**
         * Returns the element children whose local name matches exactly, comparing with case; a
         * node without a local name never matches.
         */
        private static List<Node> getChildrenByLocalName(Node polygon, String name)
        {
            List<Node> polygonList = new ArrayList<>();
            NodeList childNodes = polygon.getChildNodes();
            for (int i = 0; i < childNodes.getLength(); i++)
            {
                Node linearRing = childNodes.item(i);
                // 过滤非节点
                if (linearRing.getNodeType() != Node.ELEMENT_NODE)
                {
                    continue;
                }

                // 在Polygon子节点类型中，寻找name类型匹配的子节点
                if (name.equals(linearRing.getLocalName()))
                {
                    polygonList.add(linearRing);
                }
            }
            return polygonList;
        }

        private static Geometry[] readPolygonGeometries(Node polygon) throws OGCException
        {
            List<Geometry> geometryList = new ArrayList<>();
            readOuterBoundary(polygon, geometryList);
            return geometryList.toArray(new Geometry[geometryList.size()]);
        }

        /**
         * Computes the bounding rectangle of all coordinates: the points (3,1) and (1,4) give a
         * minimum of (1,1) and a maximum of (3,4). The extremes start at opposite infinities so
         * that the first point sets them.
         */
        private static Rectangle2D readBoxProperty(Node boxProperty) throws OGCException
        {
            Point2D[] points = parseCoordinates(boxProperty, 2);
            double minLon = Double.MAX_VALUE;
            double minLat = Double.MAX_VALUE;
            double maxLon = -Double.MAX_VALUE;
            double maxLat = -Double.MAX_VALUE;
            for (Point2D point : points)
            {
                if (point.x < minLon)
                {
                    minLon = point.x;
                }
                if (point.y < minLat)
                {
                    minLat = point.y;
                }
                if (point.x > maxLon)
                {
                    maxLon = point.x;
                }
                if (point.y > maxLat)
                {
                    maxLat = point.y;
                }
            }
            return new Rectangle2D(minLon, minLat, maxLon, maxLat);
        }

        /**
         * Reads the first element child of a LinearRing as a coordinate list of at least four
         * entries; with no element child the result is null.
         */
        private static Point2D[] readRingPoints(Node ring) throws OGCException
        {
            Point2D[] points = null;
            NodeList childNodes = ring.getChildNodes();
            int length = childNodes.getLength();
            for (int i = 0; i < length; i++)
            {
                if (childNodes.item(i).getNodeType() == Node.ELEMENT_NODE)
                {
                    points = parseCoordinates(childNodes.item(i), 4);
                    break;
                }
            }
            return points;
        }

        /**
         * Reads the X and Y child elements without regard to case; a missing axis stays zero, and
         * non-numeric text throws NumberFormatException.
         */
        private static Point2D readCoord(Node coord)
        {
            double x = 0, y = 0;
            NodeList childNodes = coord.getChildNodes();
            int length = childNodes.getLength();
            // 查找coord中、类型为x和y的节点
            for (int i = 0; i < length; i++)
            {
                Node childNode = childNodes.item(i);
                if (childNode.getNodeType() != Node.ELEMENT_NODE)
                {
                    continue;
                }
                if ("X".equalsIgnoreCase(childNode.getLocalName()))
                {
                    x = Double.parseDouble(childNode.getTextContent());
                }
                else if ("Y".equalsIgnoreCase(childNode.getLocalName()))
                {
                    y = Double.parseDouble(childNode.getTextContent());
                }
            }
            return new Point2D(x, y);
        }

        /**
         * Takes the first parsed coordinate; if the coordinates text yields no valid pair,
         * indexing the empty array throws.
         */
        private static Point2D readSinglePoint(Node node) throws OGCException
        {
            return parseCoordinates(node, 1)[0];
        }

        // 取得并解析这个属性
        // coordinates/coord在x、y两个维度上没有可以区别的范围，规则只能是可能的这个值范围内的第一个值为x，第二个值为y
        private static Point2D[] parseCoordinates(Node coordinatesCandidate, int leastLength) throws OGCException
        {
            Point2D[] points = null;
            if (coordinatesCandidate == null)
            {
                throw new OGCException("");
            }
            // 解析coordinates
            else if ("coordinates".equalsIgnoreCase(coordinatesCandidate.getLocalName())
                    && gmlNamespace.equalsIgnoreCase(coordinatesCandidate.getNamespaceURI()))
            {
                // 默认定义自己的分割符
                char d = '.';
                char c = ',';
                char t = ' ';
                NamedNodeMap attrs = coordinatesCandidate.getAttributes();
                int numAttrs = attrs.getLength();
                for (int i = 0; i < numAttrs; i++)
                {
                    Node n = attrs.item(i);
                    if ("decimal".equalsIgnoreCase(n.getNodeName()))
                    {
                        d = n.getNodeValue().charAt(0);
                    }
                    if ("cs".equalsIgnoreCase(n.getNodeName()))
                    {
                        c = n.getNodeValue().charAt(0);
                    }
                    if ("ts".equalsIgnoreCase(n.getNodeName()))
                    {
                        t = n.getNodeValue().charAt(0);
                    }
                }
                // 分割并分别转换
                String[] coors = coordinatesCandidate.getTextContent().split(String.valueOf(t));
                if (coors.length < leastLength)
                {
                    throw new OGCException(resources.getMessage("FilterReader100.parseCoordinatesTypeContainer.points.notEnough",
                            String.valueOf(leastLength)));
                }
                List<Point2D> pointList = new ArrayList<>();
                for (int i = 0; i < coors.length; i++)
                {
                    // With cs ',' and the default dot, "1.5,2" gives x 1.5 and y 2; a piece with
                    // fewer than two values is skipped, and any value after the second is ignored.
                    String[] coor = coors[i].split(String.valueOf(c));
                    if (coor.length < 2)
                    {
                        continue;
                    }
                    // A custom decimal character is turned into a dot before parsing, so with
                    // decimal ',' and cs ';' the tuple "1,5;2" gives x 1.5.
                    String fx = coor[0].replace(d, '.');
                    String fy = coor[1].replace(d, '.');
                    double x = 0, y = 0;
                    try
                    {
                        x = Double.parseDouble(fx);
                        y = Double.parseDouble(fy);
                    }
                    catch (NumberFormatException e)
                    {
                        logger.warn(e.getMessage());
                        continue;
                    }
                    pointList.add(new Point2D(x, y));
                }
                points = pointList.toArray(new Point2D[pointList.size()]);
            }
            // 判断是否为coord
            else if ("coord".equalsIgnoreCase(coordinatesCandidate.getLocalName())
                    && gmlNamespace.equalsIgnoreCase(coordinatesCandidate.getNamespaceURI()))
            {
                // 取得父节点，coordinates 或者coord的父节点
                Node coordinates = coordinatesCandidate.getParentNode();
                List<Point2D> pointList = new ArrayList<>();
                NodeList nodeList = coordinates.getChildNodes();
                int length = nodeList.getLength();
                // This count includes text nodes, so whitespace between coord elements counts
                // toward the minimum.
                if (length < leastLength)
                {
                    throw new OGCException(resources.getMessage("FilterReader100.parseCoordinatesTypeContainer.points.notEnough",
                            String.valueOf(leastLength)));
                }
                // 遍历coordinates的子节点
                for (int i = 0; i < length; i++)
                {
                    Node coord = nodeList.item(i);
                    if (coord.getNodeType() != Node.ELEMENT_NODE)
                    {
                        continue;
                    }
                    pointList.add(readCoord(coord));
                }
                points = pointList.toArray(new Point2D[pointList.size()]);
            }
            else
            {
                throw new OGCException(resources.getMessage("FilterReader100.parseCoordinatesTypeContainer.node.error",
                        coordinatesCandidate.getNamespaceURI(), coordinatesCandidate.getLocalName()));
            }
            return points;
        }

        /**
         * Adds exactly one REGION to the list, built from the LinearRing inside outerBoundaryIs
         * (matched without regard to case); other children of the polygon are not read.
         */
        private static void readOuterBoundary(Node polygon, List<Geometry> geometryList) throws OGCException
        {
            NodeList childNodes = polygon.getChildNodes();
            int length = childNodes.getLength();
            Point2D[] points = null;
            for (int i = 0; i < length; i++)
            {
                // 遍历Polygon的所有子节点,查找出子节点名称匹配"outerboundaryIs"的标签
                if (!"outerboundaryIs".equalsIgnoreCase(childNodes.item(i).getLocalName()))
                {
                    continue;
                }
                // 获取"outerboundaryIs"标签的儿子
                NodeList nodes = childNodes.item(i).getChildNodes();
                int nodeNum = nodes.getLength();
                // 遍历"outerboundaryIs"子节点，查找类型名称为"LinearRing"的节点
                for (int j = 0; j < nodeNum; j++)
                {
                    // When several LinearRing elements are present, the last one read supplies the
                    // points.
                    if ("LinearRing".equalsIgnoreCase(nodes.item(j).getLocalName()))
                    {
                        points = readRingPoints(nodes.item(j));
                    }
                }
            }
            // If no outer boundary or ring was found, points is still null and is passed on as it
            // is.
            geometryList.add(Geometry.fromPoint2Ds(points, GeometryType.REGION));
        }
    }

}
