/*
 * Turns WFS 1.0.0 results into XML text: capabilities, DescribeFeatureType schemas, GetFeature
 * collections, transaction responses and exception reports. Each encode method builds a Node tree
 * with XMLWriter, starting from createDocument, and returns its text. The feature-collection
 * encoder instead writes the root's head, each member and the closing tag in turn into a Writer
 * taken from a per-thread slot that setWriter fills. The provider URL and schema locations placed
 * in attributes and links come from setParam, so setParam must be called before encoding or they
 * are null. Geometry properties become GML Point, MultiLineString or MultiPolygon elements, and
 * per-part point counts slice one shared point array.
 */
package com.torrerio.services.wfs.impl;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.Node;
import com.torrerio.services.OGCException;
import com.torrerio.services.XMLWriter;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.protocols.wfs.FeatureCollection;
import com.torrerio.services.protocols.wfs.FeatureMember;
import com.torrerio.services.protocols.wfs.FeatureType;
import com.torrerio.services.protocols.wfs.InsertResult;
import com.torrerio.services.protocols.wfs.Property;
import com.torrerio.services.protocols.wfs.TransactionResponse;
import com.torrerio.services.protocols.wfs.TransactionResult;
import com.torrerio.services.protocols.wfs.WFSCapabilities;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

import javax.xml.namespace.QName;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * Configuration set by setParam lives in plain fields shared by every caller and thread; only the
 * Writer used by the feature-collection encoder is kept per thread.
 */
public class WFSXMLEncoder100 implements WFSXMLEncoder {
    /**
     * WFS服务的地址
     */
    private String providerUrl;
    /**
     * 版本号
     */
    private String version;
    /**
     * 当前线程持有的Writer
     */
    private ThreadLocal<Writer> writerHolder = new ThreadLocal<Writer>();
    // 配置信息
    private String exceptionXsd;
    /**
     * Follows the WFS namespace as the first pair in the schemaLocation of a feature collection.
     */
    private String getFeatureXsd;
    /**
     * Paired with the WFS namespace to form the only schemaLocation pair on the capabilities root.
     */
    private String capabilitiesXsd;
    /**
     * Used as the schemaLocation of the GML import in a DescribeFeatureType schema whose types
     * share one prefix.
     */
    private String featureTypeXsd;
    // ----------------------------
    // 命名空间
    // ----------------------------
    private static final String WFS_NAMESPACE = "http://www.opengis.net/wfs";
    private static final String GML_NAMESPACE = "http://www.opengis.net/gml";
    private static final String XSI_NAMESPACE = "http://www.w3.org/2001/XMLSchema-instance";
    private static final String OGC_NAMESPACE = "http://www.opengis.net/ogc";
    private static final String XSD_NAMESPACE = "http://www.w3.org/2001/XMLSchema";
    // ----------------------------
    // 属性名和节点名称
    // ----------------------------
    private static final String NAME_VALUE = "Name";
    private static final String TITLE_VALUE = "Title";
    private static final String ONLINE_RESOURCE = "OnlineResource";
    private static final String DCP_TYPE = "DCPType";
    private static final String HTTP_VALUE = "HTTP";
    private static final String POST_VALUE = "Post";
    private static final String GET_VALUE = "Get";
    private static final String GML_PREFIX = "gml:";
    private static final String XMLNS_ATTRIBUTE = "xmlns";
    private static final String XMLNS_XSI_ATTRIBUTE = "xmlns:xsi";
    private static final String XSI_SCHEMA_LOCATION = "xsi:schemaLocation";
    private static final String DEFAULT_VERSION = "1.0";
    private static final String UTF8_ENCODING = "UTF-8";
    private static final String VERSION_ATTRIBUTE = "version";
    private static final String ONLINE_RESOURCE_ATTRIBUTE = "onlineResource";
    /**
     * The order matches the four values written for each feature type: leftBottom.x, leftBottom.y,
     * rightTop.x, rightTop.y.
     */
    private static final String[] BOUNDING_BOX_ATTRIBUTES = { "minx", "miny", "maxx", "maxy" };
    /**
     * These are for top-level schema element declarations, and the matching values are the type's
     * local name, its prefixed "_Type" name and gml:_Feature.
     */
    private static final String[] ELEMENT_ATTRIBUTES = { "name", "type", "substitutionGroup" };
    /**
     * The map is keyed by namespace URI. Each value already ends in a colon, so it is prepended
     * directly to a property type's local part in the schema, giving for example "xs:" plus a
     * local part.
     */
    private static final Map<String, String> NAMESPACE_PREFIXES;
    private IMessageConveyor messageConveyor;
    private LocLoggerFactory loggerFactory;
    /**
     * The logger is package-private. It writes the full transaction response and any feature
     * member whose write failed at debug level.
     */
    LocLogger logger;

    /**
     * Paired with the WFS namespace in the transaction response's schemaLocation.
     */
    private String transactionXsd;
    static {
        NAMESPACE_PREFIXES = new HashMap<String, String>();
        NAMESPACE_PREFIXES.put(XSD_NAMESPACE, "xs:");
        NAMESPACE_PREFIXES.put(GML_NAMESPACE, GML_PREFIX);
    }

    /**
     * The logger's messages are localised through a conveyor for the JVM's default locale. The
     * version is fixed at "1.0.0", and it is what getVersion returns into the capabilities root
     * and the multi-prefix schema root.
     */
    public WFSXMLEncoder100() {
        // 初始化属性
        this.messageConveyor = new MessageConveyor(Locale.getDefault());
        this.loggerFactory = new LocLoggerFactory(this.messageConveyor);
        this.logger = this.loggerFactory.getLocLogger(this.getClass());
        this.version = "1.0.0";
    }

    /**
     * Root attributes are gathered in two index-aligned lists rather than written at once.
     * writeFeatureTypeList appends one xmlns declaration per feature-type prefix while it writes
     * the type list, so the attributes can only be set after that call. The result's top-level
     * order is Service, Capability, FeatureTypeList, then Filter_Capabilities.
     */
    @Override
    public String encode(WFSCapabilities capabilities) {
        // 写文档头
        Node document = XMLWriter.createDocument(DEFAULT_VERSION, UTF8_ENCODING);
        Node root = XMLWriter.writeChildNode(document, "WFS_Capabilities");

        // 服务信息
        Node serviceElement = XMLWriter.writeChildNode(root, "Service");

        // 以下为非必须信息
        XMLWriter.writeChildNode(serviceElement, NAME_VALUE, "SuperMap Web Feature Service");
        XMLWriter.writeChildNode(serviceElement, TITLE_VALUE, "SuperMap WFS");
        XMLWriter.writeChildNode(serviceElement, "Abstract", "This is SuperMap Web Feature Service.");
        XMLWriter.writeChildNode(serviceElement, ONLINE_RESOURCE, this.providerUrl);
        XMLWriter.writeChildNode(serviceElement, "Fees", "none");
        XMLWriter.writeChildNode(serviceElement, "AccessConstraints", "none");
        // 能力信息
        Node capabilityElement = XMLWriter.writeChildNode(root, "Capability");

        // 请求信息
        Node requestElement = XMLWriter.writeChildNode(capabilityElement, "Request");
        Node getCapabilitiesElement = XMLWriter.writeChildNode(requestElement, "GetCapabilities");
        // Passing null as the POST URL makes writeDcpType emit only a Get endpoint for this
        // operation.
        this.writeDcpType(getCapabilitiesElement, this.providerUrl + "?REQUEST=GetCapabilities", null);

        Node describeFeatureTypeElement = XMLWriter.writeChildNode(requestElement, "DescribeFeatureType");
        Node schemaDescriptionLanguageElement = XMLWriter.writeChildNode(describeFeatureTypeElement,
                "SchemaDescriptionLanguage");
        XMLWriter.writeChildNode(schemaDescriptionLanguageElement, "XMLSCHEMA");
        this.writeDcpType(describeFeatureTypeElement, this.providerUrl + "?REQUEST=DescribeFeatureType", null);
        Node getFeatureElement = XMLWriter.writeChildNode(requestElement, "GetFeature");

        Node resultFormatElement = XMLWriter.writeChildNode(getFeatureElement, "ResultFormat");
        XMLWriter.writeChildNode(resultFormatElement, "GML2");
        this.writeDcpType(getFeatureElement, this.providerUrl + "?REQUEST=GetFeature", null);

        Node transactionElement = XMLWriter.writeChildNode(requestElement, "Transaction");
        // Transaction is advertised only through POST, so the GET URL is null.
        this.writeDcpType(transactionElement, null, this.providerUrl + "?request=Transaction");

        // FeaturetypeList,只有一个可实现的操作为Query
        Node featureTypeListElement = XMLWriter.writeChildNode(root, "FeatureTypeList");
        Node operationsElement = XMLWriter.writeChildNode(featureTypeListElement, "Operations");
        XMLWriter.writeChildNode(operationsElement, "Query");

        // Each name added here has its value added at the same index below; writeFeatureTypeList
        // keeps that pairing when it appends.
        List<String> names = new ArrayList<String>();
        List<String> values = new ArrayList<String>();
        names.add(VERSION_ATTRIBUTE);
        names.add(XMLNS_ATTRIBUTE);

        names.add("xmlns:ogc");

        names.add(XMLNS_XSI_ATTRIBUTE);

        values.add(this.getVersion());
        values.add(WFS_NAMESPACE);
        values.add(OGC_NAMESPACE);
        values.add(XSI_NAMESPACE);
        // 这里设置命名空间。
        StringBuffer capabilitiesXsds = new StringBuffer(); // 设置schema的值
        capabilitiesXsds.append(WFS_NAMESPACE).append(' ').append(this.capabilitiesXsd);
        // 以下为必须信息。
        this.writeFeatureTypeList(featureTypeListElement, capabilities, names, values);

        // schemaLocation is appended after all namespace declarations, so it is the last root
        // attribute.
        names.add(XSI_SCHEMA_LOCATION);
        values.add(capabilitiesXsds.toString());

        String[] attributeNames = new String[names.size()];
        String[] attributeValues = new String[values.size()];
        names.toArray(attributeNames);
        values.toArray(attributeValues);
        // The lists are copied into presized arrays because writeAttributes takes parallel String
        // arrays.
        XMLWriter.writeAttributes(root, attributeNames, attributeValues);

        // fliter
        Node filterElement = XMLWriter.writeChildNode(root, "ogc:Filter_Capabilities");
        Node spatialCapabilities = XMLWriter.writeChildNode(filterElement, "ogc:Spatial_Capabilities");
        Node spatialOperatorsElement = XMLWriter.writeChildNode(spatialCapabilities, "ogc:Spatial_Operators");
        XMLWriter.writeChildNode(spatialOperatorsElement, "ogc:BBOX");
        XMLWriter.writeChildNode(spatialOperatorsElement, "ogc:Within");
        XMLWriter.writeChildNode(spatialOperatorsElement, "ogc:Equals");
        XMLWriter.writeChildNode(spatialOperatorsElement, "ogc:Disjoint");
        XMLWriter.writeChildNode(spatialOperatorsElement, "ogc:Touches");
        XMLWriter.writeChildNode(spatialOperatorsElement, "ogc:Overlaps");
        XMLWriter.writeChildNode(spatialOperatorsElement, "ogc:Crosses");
        XMLWriter.writeChildNode(spatialOperatorsElement, "ogc:Intersect");
        XMLWriter.writeChildNode(spatialOperatorsElement, "ogc:Contains");
        Node scalarCapabilitiesElement = XMLWriter.writeChildNode(filterElement, "ogc:Scalar_Capabilities");
        XMLWriter.writeChildNode(scalarCapabilitiesElement, "ogc:Logical_Operators");
        Node comparisonOperatorsElement = XMLWriter.writeChildNode(scalarCapabilitiesElement,
                "ogc:Comparison_Operators");
        XMLWriter.writeChildNode(comparisonOperatorsElement, "ogc:Simple_Comparisons");
        Node arithmeticOperatorsElement = XMLWriter.writeChildNode(scalarCapabilitiesElement,
                "ogc:Arithmetic_Operators");
        XMLWriter.writeChildNode(arithmeticOperatorsElement, "ogc:Simple_Arithmetic");

        return document.toString();
    }

    /**
     * 写入DcpType
     *
     * @param parent
     * @param getUrl
     * @param postUrl
     */
    private void writeDcpType(Node parent, String getUrl, String postUrl) {
        if (null != getUrl) {
            Node dcpTypeElement = XMLWriter.writeChildNode(parent, DCP_TYPE);
            Node httpElement = XMLWriter.writeChildNode(dcpTypeElement, HTTP_VALUE);
            XMLWriter.writeChildNode(httpElement, GET_VALUE, new String[] { ONLINE_RESOURCE_ATTRIBUTE },
                    new String[] { getUrl });
        }
        if (null != postUrl) {
            Node dcpTypeElement = XMLWriter.writeChildNode(parent, DCP_TYPE);
            Node httpElement = XMLWriter.writeChildNode(dcpTypeElement, HTTP_VALUE);
            XMLWriter.writeChildNode(httpElement, POST_VALUE, new String[] { ONLINE_RESOURCE_ATTRIBUTE },
                    new String[] { postUrl });
        }
    }

    /**
     * When every type shares one prefix, the complex types and elements are written inline under a
     * targetNamespace. Otherwise one xs:import per prefix points back at a DescribeFeatureType
     * request. For example, a:roads and a:rivers give an inline schema, while a:roads and
     * b:parcels give two imports. An empty array makes an empty map, so it takes the import branch
     * and writes no imports.
     */
    @Override
    public String encode(FeatureType[] types) {
        Node document = XMLWriter.createDocument(DEFAULT_VERSION, UTF8_ENCODING);
        Node root = XMLWriter.writeChildNode(document, "xs:schema");
        Map<String, List<FeatureType>> featureTypes = this.groupTypesByPrefix(types);

        if (featureTypes.size() == 1) {
            // With a single group, every type shares types[0]'s prefix, so its namespace stands
            // for all of them. The prefix is declared with the target URI so that type references
            // such as prefix:roads_Type resolve.
            String typeNameSpace = types[0].name.getNamespaceURI();
            XMLWriter.writeAttributes(root, new String[] { "targetNamespace", "xmlns:" + types[0].name.getPrefix(),
                    "xmlns:gml", "xmlns:xs", "elementFormDefault", "attributeFormDefault", "version" }, new String[] {
                    typeNameSpace, typeNameSpace, GML_NAMESPACE, XSD_NAMESPACE, "qualified", "unqualified", "0.1" });
            this.writeFeatureTypeSchema(root, types);
        } else {
            XMLWriter.writeAttributes(root, new String[] { "xmlns:xs", "elementFormDefault", "attributeFormDefault",
                    "version" }, new String[] { XSD_NAMESPACE, "qualified", "unqualified", this.getVersion() });
            this.writeImports(root, featureTypes);
        }

        return document.toString();

    }

    /**
     * 按前缀为每组featureType写入xs:import，schemaLocation指向DescribeFeatureType请求
     */
    private void writeImports(Node root, Map<String, List<FeatureType>> featureTypes) {
        for (Entry<String, List<FeatureType>> entry : featureTypes.entrySet()) {
            String prefix = entry.getKey();
            List<FeatureType> ftList = entry.getValue();
            StringBuffer location = new StringBuffer(this.providerUrl);
            location.append('?').append("SERVICE=WFS&REQUEST=DescribeFeatureType&VERSION=1.0.0&TYPENAME=");
            // The first name goes in without a separator and later ones with a leading comma, so
            // the list has no trailing comma. Each group is non-empty because groupTypesByPrefix
            // only creates a list when it adds to it.
            location.append(prefix).append(':').append(ftList.get(0).name.getLocalPart());
            for (int i = 1; i < ftList.size(); i++) {
                location.append(',').append(prefix).append(':').append(ftList.get(i).name.getLocalPart());
            }
            String typeNameSpace = ftList.get(0).name.getNamespaceURI();
            XMLWriter.writeChildNode(root, "xs:import", new String[] { "namespace", "schemaLocation" }, new String[] {
                    typeNameSpace, location.toString() });
        }
    }

    /**
     * 写入各featureType的complexType及element定义
     */
    private void writeFeatureTypeSchema(Node root, FeatureType[] ftArray) {
        // 写入gml namespace的导入
        XMLWriter.writeChildNode(root, "xs:import", new String[] { "namespace", "schemaLocation" }, new String[] {
                GML_NAMESPACE, this.featureTypeXsd });
        // 写入complexType
        String[] attributeNames = { "name" };
        // This single slot is refilled with each type's complexType name.
        String[] attributeValues = new String[1];
        Node complexTypeNode;
        Node sequenceNode;
        String[] attributeNames2 = { "base" };
        String[] attributeValues2 = { "gml:AbstractFeatureType" };
        String[] elementAttributes = { "name", "type", "nillable", "minOccurs" };
        // These are placeholder defaults; each property overwrites all four slots before its
        // element is written.
        String[] elementAttrValues = { "", "", "true", "0" };
        for (int i = 0; i < ftArray.length; i++) {
            attributeValues[0] = ftArray[i].name.getLocalPart() + "_Type";
            complexTypeNode = XMLWriter.writeChildNode(root, "xs:complexType", attributeNames, attributeValues);
            complexTypeNode = XMLWriter.writeChildNode(complexTypeNode, "xs:complexContent");
            complexTypeNode = XMLWriter.writeChildNode(complexTypeNode, "xs:extension", attributeNames2, attributeValues2);
            sequenceNode = XMLWriter.writeChildNode(complexTypeNode, "xs:sequence");
            // 写入element属性
            elementAttrValues[2] = "true";
            elementAttrValues[3] = "0";
            for (int j = 0; j < ftArray[i].propertyList.size(); j++) {
                Property property = ftArray[i].propertyList.get(j);
                elementAttrValues[0] = property.name.getLocalPart();
                QName elementType = property.type;
                // The type attribute is built as the prefix mapped from the property type's
                // namespace plus its local part, for example an XML Schema string type becomes
                // "xs:string".
                elementAttrValues[1] = NAMESPACE_PREFIXES.get(elementType.getNamespaceURI()) + elementType.getLocalPart();
                elementAttrValues[2] = property.nillable ? "true" : "false";
                // minOccurs is written as the decimal text of the property's value, for example 0
                // becomes "0".
                elementAttrValues[3] = String.valueOf(property.minOccurs);
                // The element is created with empty text first, and its four attributes are then
                // set from the refilled arrays.
                Node elementNode = XMLWriter.writeChildNode(sequenceNode, "xs:element", "");
                XMLWriter.writeAttributes(elementNode, elementAttributes, elementAttrValues);
            }
        }
        // 写入element属性
        String[] elementAttrValues2 = new String[3];
        // For example, a:roads yields name="roads", type="a:roads_Type" and
        // substitutionGroup="gml:_Feature", which ties the element to the complexType written
        // above.
        for (int j = 0; j < ftArray.length; j++) {
            elementAttrValues2[0] = ftArray[j].name.getLocalPart();
            elementAttrValues2[1] = ftArray[j].name.getPrefix() + ":" + ftArray[j].name.getLocalPart() + "_Type";
            elementAttrValues2[2] = GML_PREFIX + "_Feature";
            XMLWriter.writeChildNode(root, "xs:element", ELEMENT_ATTRIBUTES, elementAttrValues2);
        }
    }

    /**
     * 按命名空间前缀对featureType分组
     */
    private Map<String, List<FeatureType>> groupTypesByPrefix(FeatureType[] ftArray) {
        Map<String, List<FeatureType>> result = new HashMap<String, List<FeatureType>>();
        List<FeatureType> list;
        for (int i = 0; i < ftArray.length; i++) {
            list = result.get(ftArray[i].name.getPrefix());
            if (list == null) {
                list = new ArrayList<FeatureType>();
                result.put(ftArray[i].name.getPrefix(), list);
            }
            list.add(ftArray[i]);
        }

        return result;
    }

    /**
     * The head of the document is written first: the root with its namespace and schemaLocation
     * attributes and boundedBy. Each member is then serialized separately, followed by the closing
     * tag. The text is returned only when the Writer is a StringWriter; with a caller-supplied
     * Writer of another kind the result is null and the output exists only in that Writer. The
     * Writer is closed at the end whether or not it was supplied by the caller.
     */
    @Override
    public String encode(FeatureCollection collection) throws IOException {
        // Acquiring the Writer first clears the thread's slot, so a setWriter call applies to
        // exactly one collection encode on that thread.
        Writer writer = acquireWriter();
        Rectangle2D bounds = collection.bounds;
        // 写文档头
        Node document = XMLWriter.createDocument(DEFAULT_VERSION, UTF8_ENCODING);
        Node root = XMLWriter.writeChildNode(document, "wfs:FeatureCollection");
        List<String> namesList = new ArrayList<String>();
        List<String> valuesList = new ArrayList<String>();
        // 命名空间
        namesList.add("xmlns:wfs");
        namesList.add("xmlns:gml");
        namesList.add("xmlns:xsi");
        // 属性
        valuesList.add(WFS_NAMESPACE);
        valuesList.add(GML_NAMESPACE);
        valuesList.add(XSI_NAMESPACE);
        // schema信息
        Collection<String> types = new ArrayList<String>();// 存放featureType
        // schemaLocation starts with the WFS namespace and the configured GetFeature schema.
        // Namespace/URL pairs for the member types follow, each part ending in a space.
        StringBuffer xsds = new StringBuffer(); // 设置schema的值
        xsds.append(WFS_NAMESPACE).append(' ');
        xsds.append(this.getFeatureXsd).append(' ');
        // The map is keyed by namespace URI, so each namespace gets one DescribeFeatureType URL
        // listing all its distinct types. For example, members of a:roads, a:roads and a:rivers
        // give one URL ending TYPENAME=a:roads,a:rivers.
        Map<String, StringBuffer> xsdsMap = new HashMap<String, StringBuffer>();
        for (int i = 0; i < collection.size(); i++) {
            FeatureMember member = collection.get(i);
            if (member != null) {
                String name = member.type.name.getPrefix() + ":" + member.type.name.getLocalPart();
                // Deduplicating on "prefix:local" keeps repeated members of the same type from
                // repeating in the URL.
                if (!types.contains(name)) {
                    types.add(name);
                    StringBuffer xsd = xsdsMap.get(member.type.name.getNamespaceURI());
                    if (xsd == null) {
                        // The xmlns declaration is added only the first time a namespace appears,
                        // using the prefix of that first member.
                        namesList.add("xmlns:" + member.type.name.getPrefix());
                        valuesList.add(member.type.name.getNamespaceURI());
                        xsd = new StringBuffer();
                        xsd.append(this.providerUrl + "?SERVICE=WFS&REQUEST=DESCRIBEFEATURETYPE&VERSION=1.0.0&TYPENAME="
                                + member.type.name.getPrefix() + ':' + member.type.name.getLocalPart());
                        xsdsMap.put(member.type.name.getNamespaceURI(), xsd);
                    } else {
                        xsd.append(',').append(member.type.name.getPrefix()).append(':')
                                .append(member.type.name.getLocalPart());
                    }
                }
            }
        }
        // Each entry adds "namespaceURI url " to the schemaLocation list.
        Iterator<Entry<String, StringBuffer>> iterator = xsdsMap.entrySet().iterator();
        Entry<String, StringBuffer> entry;
        while (iterator.hasNext()) {
            entry = iterator.next();
            xsds.append(entry.getKey()).append(' ');
            xsds.append(entry.getValue()).append(' ');
        }
        // 移除最后的空格。
        namesList.add(XSI_SCHEMA_LOCATION);
        // A trailing space always exists here, because the getFeatureXsd part above already ends
        // with one.
        xsds.deleteCharAt(xsds.length() - 1);
        valuesList.add(xsds.toString());
        // The default namespace of the root is set to GML and is written last among the root
        // attributes.
        namesList.add(XMLNS_ATTRIBUTE);
        valuesList.add(GML_NAMESPACE);
        // 设置root下的属性
        String[] names = new String[namesList.size()];
        String[] values = new String[valuesList.size()];
        namesList.toArray(names);
        valuesList.toArray(values);
        XMLWriter.writeAttributes(root, names, values);

        // boundedBy gives the root at least one child, so its serialized form carries a separate
        // closing tag for the substring cut below.
        Node boundedBy = XMLWriter.writeChildNode(root, "gml:boundedBy");
        // 要素集的bounds为空或不合法或者要素的个数为零，则置为null。
        if (Boolean.valueOf(bounds == null || (bounds.leftBottom == null || bounds.rightTop == null))
                || !bounds.isValid() || collection.size() == 0) {
            XMLWriter.writeChildNode(boundedBy, "gml:null", "unknown");
        } else {
            // The srsName comes from the first member's feature type.
            Node box = XMLWriter.writeChildNode(boundedBy, "gml:Box", new String[] { "srsName" },
                    new String[] { collection.get(0).type.srs });
            StringBuffer boxBuffer = new StringBuffer();
            // bounds已经判断，不需要再判断null
            boxBuffer.append(bounds.leftBottom.x).append(',').append(bounds.leftBottom.y).append(' ');
            boxBuffer.append(bounds.rightTop.x).append(',').append(bounds.rightTop.y);
            XMLWriter.writeChildNode(box, "gml:coordinates", boxBuffer.toString());
        }

        // The serialized tree ends with the root's closing tag. Cutting at its first occurrence
        // leaves the prolog, the opening root with attributes, and boundedBy, so members can be
        // streamed before the root is closed.
        String headXml = document.toString();
        String closeTag = "</wfs:FeatureCollection>";
        headXml = headXml.substring(0, headXml.indexOf(closeTag));
        writer.write(headXml);

        // 此处直接输出会缺少根节点,将featureMember直接加到root类中是不行的，因为在打印时会自动结束节点。
        for (int i = 0; i < collection.size(); i++) {
            // Each member gets a fresh document so that earlier members are not kept in memory;
            // only the featureMember subtree is written.
            document = XMLWriter.createDocument(DEFAULT_VERSION, UTF8_ENCODING);
            FeatureMember member = collection.get(i);
            // Null members are skipped here, just as they were skipped when collecting schema
            // types.
            if (member != null) {
                Node featureMember = XMLWriter.writeChildNode(document, "gml:featureMember");
                // The "prefix:" string is reused for the type element and every property element,
                // so they stay in the namespace that was declared for the feature type.
                String prefix = member.type.name.getPrefix() + ":";
                Node featureType = XMLWriter.writeChildNode(featureMember,
                        prefix + member.type.name.getLocalPart(), new String[] { "fid" },
                        new String[] { member.id });
                if (member.propertyList != null && member.propertyList.size() > 0) {
                    List<Property> list = member.propertyList;
                    int j = 0;
                    Property property = member.propertyList.get(0);
                    // 处理geometry的属性。
                    if (property.type != null && GML_NAMESPACE.equals(property.type.getNamespaceURI())) {
                        writePropertyGeometry(property, member.type.srs, featureType, prefix);
                        j = 1;
                    }
                    // 如果包含geometry必然从1号索引开始
                    for (; j < member.propertyList.size(); j++) {
                        Object value = list.get(j).value;
                        // Properties with null values are left out entirely rather than written as
                        // empty elements; the others are written as their toString() text.
                        if (null != value) {
                            String content = value.toString();
                            // 为了与返回的featureType的命名空间一致，这里添加prefix
                            XMLWriter.writeChildNode(featureType, prefix + list.get(j).name.getLocalPart(), content);
                        }
                    }
                }
                // If a write fails, the member index and its XML are logged at debug level and the
                // IOException is rethrown. Anything written before the failure stays in the
                // Writer, and the Writer is not closed.
                try {
                    writer.write(featureMember.toString());
                    writer.flush();
                } catch (IOException e) {
                    logger.debug("IOException,member index:" + String.valueOf(i) + "。" + featureMember.toString());
                    throw e;
                }
            }
        }
        // The closing tag is written only after all members. StringWriter.close has no effect, so
        // the buffer can still be read after closing.
        writer.write(closeTag);
        writer.flush();
        writer.close();
        return this.extractContent(writer);
    }

    /**
     * 获取当前线程的Writer，获取后将清空当前线程对Writer的引用。
     */
    private Writer acquireWriter() {
        try {
            Writer writer = this.writerHolder.get();
            return writer == null ? new StringWriter() : writer;
        } finally {
            this.writerHolder.remove();
        }
    }

    // 从writer中获取content,可能为null
    private String extractContent(Writer writer) {
        if (writer instanceof StringWriter) {
            return ((StringWriter) writer).getBuffer().toString();
        }

        return null;
    }

    /**
     * The root attributes are fixed, with version 1.0.0 and a WFS schemaLocation. There is one
     * InsertResult per entry, each with one ogc:FeatureId per id, followed by a single
     * TransactionResult. Its Status child is named after the status enum constant, so a constant
     * named X becomes wfs:X.
     */
    @Override
    public String encode(TransactionResponse response) {
        // 写文档头
        Node document = XMLWriter.createDocument(DEFAULT_VERSION, UTF8_ENCODING);
        Node root = XMLWriter.writeChildNode(document, "wfs:WFS_TransactionResponse");
        List<String> namesList = new ArrayList<String>();
        List<String> valuesList = new ArrayList<String>();
        // 命名空间
        namesList.add(VERSION_ATTRIBUTE);
        namesList.add("xmlns:wfs");
        namesList.add("xmlns:ogc");
        namesList.add(XMLNS_XSI_ATTRIBUTE);
        namesList.add(XSI_SCHEMA_LOCATION);

        valuesList.add("1.0.0");
        valuesList.add(WFS_NAMESPACE);
        valuesList.add(OGC_NAMESPACE);
        valuesList.add(XSI_NAMESPACE);
        valuesList.add(WFS_NAMESPACE + " " + this.transactionXsd);
        // 设置root下的属性
        String[] names = new String[namesList.size()];
        String[] values = new String[valuesList.size()];
        namesList.toArray(names);
        valuesList.toArray(values);
        XMLWriter.writeAttributes(root, names, values);

        // 插入结果
        InsertResult insertResult;
        // insertResult must be non-null. If it is empty, no InsertResult elements are written.
        int size = response.insertResult.size();
        for (int i = 0; i < size; i++) {
            Node insertResultNode = XMLWriter.writeChildNode(root, "wfs:InsertResult");
            insertResult = response.insertResult.get(i);
            // The handle attribute, written under the name "handler", appears only for a non-empty
            // handle.
            if (insertResult.handle != null && insertResult.handle.length() > 0) {
                XMLWriter.writeAttributes(insertResultNode, new String[] { "handler" },
                        new String[] { insertResult.handle });
            }
            int innerSize = insertResult.featureID.size();
            for (int j = 0; j < innerSize; j++) {
                Node fidNode = XMLWriter.writeChildNode(insertResultNode, "ogc:FeatureId");
                XMLWriter.writeAttributes(fidNode, new String[] { "fid" }, new String[] { insertResult.featureID.get(j) });
            }
        }
        // 事务结果
        TransactionResult transactionResult = response.transactionResult;
        // TransactionResult is always written, so response.transactionResult must be non-null.
        Node transactionResultNode = XMLWriter.writeChildNode(root, "wfs:TransactionResult");
        if (transactionResult.handle != null && transactionResult.handle.length() > 0) {
            XMLWriter.writeAttributes(transactionResultNode, new String[] { "handler" },
                    new String[] { transactionResult.handle });
        }
        Node statusNode = XMLWriter.writeChildNode(transactionResultNode, "wfs:Status");
        XMLWriter.writeChildNode(statusNode, "wfs:" + transactionResult.stauts.name());
        // Locator and Message are each written only when they are non-empty strings.
        if (transactionResult.locator != null && transactionResult.locator.length() > 0) {
            XMLWriter.writeChildNode(transactionResultNode, "wfs:Locator", transactionResult.locator);
        }
        if (transactionResult.message != null && transactionResult.message.length() > 0) {
            XMLWriter.writeChildNode(transactionResultNode, "wfs:Message", transactionResult.message);
        }

        // The document is serialized once for this debug line and again for the return value.
        this.logger.debug("WFS_TransactionResponse:" + document.toString());

        return document.toString();
    }

    /**
     * The report's version is 1.2.0. The xsi namespace and schemaLocation are added only when an
     * exception schema is configured. A null array gives an empty report, and null entries are
     * skipped. The message is the element text. A code attribute appears only when the code is
     * non-null, and a locator attribute appears only together with a code.
     */
    @Override
    public String encode(OGCException[] exceptions) {
        Node document = XMLWriter.createDocument(DEFAULT_VERSION, UTF8_ENCODING);
        String[] names;
        String[] values;

        if (this.exceptionXsd == null) {
            names = new String[] { XMLNS_ATTRIBUTE, VERSION_ATTRIBUTE };
            values = new String[] { OGC_NAMESPACE, "1.2.0" };
        } else {
            names = new String[] { XMLNS_ATTRIBUTE, VERSION_ATTRIBUTE, XMLNS_XSI_ATTRIBUTE, XSI_SCHEMA_LOCATION };
            values = new String[] { OGC_NAMESPACE, "1.2.0", XSI_NAMESPACE, OGC_NAMESPACE + " " + this.exceptionXsd };
        }

        Node root = XMLWriter.writeChildNode(document, "ServiceExceptionReport", names, values);
        Node exceptionElement;
        if (null != exceptions) {
            for (int i = 0; i < exceptions.length; i++) {
                if (null != exceptions[i]) {
                    exceptionElement = XMLWriter.writeChildNode(root, "ServiceException", exceptions[i].getMessage());
                    if (null != exceptions[i].getCode()) {

                        String[] exceptionNames;
                        String[] exceptionValues;

                        if (null == exceptions[i].getLocator()) {
                            exceptionNames = new String[] { "code" };
                            exceptionValues = new String[] { exceptions[i].getCode() };
                        } else {
                            exceptionNames = new String[] { "code", "locator" };
                            exceptionValues = new String[] { exceptions[i].getCode(), exceptions[i].getLocator() };
                        }

                        XMLWriter.writeAttributes(exceptionElement, exceptionNames, exceptionValues);
                    }
                }
            }
        }
        return document.toString();
    }

    @Override
    public void setParam(Map<String, String> params) {
        this.providerUrl = params.get("Provider_Url");
        this.exceptionXsd = params.get("exceptionXSD");
        this.capabilitiesXsd = params.get("capabilitiesXSD");
        this.featureTypeXsd = params.get("featureTypeXSD");
        this.getFeatureXsd = params.get("getFeatureXSD");
        this.transactionXsd = params.get("transactionXSD");
    }

    @Override
    public String getVersion() {
        return this.version;
    }

    /**
     * 写入FeatureTypeList
     *
     * @param parent
     * @param capabilities
     * @param attributeNames
     * @param attributeValues
     */
    private void writeFeatureTypeList(Node parent, WFSCapabilities capabilities, List<String> attributeNames,
            List<String> attributeValues) {
        List<FeatureType> featureTypes = capabilities.featureTypeList;
        Map<String, StringBuffer> xsdsMap = new HashMap<String, StringBuffer>();
        Node featureTypeNode;
        for (int i = 0; i < featureTypes.size(); i++) {
            FeatureType ft = featureTypes.get(i);
            featureTypeNode = XMLWriter.writeChildNode(parent, "FeatureType");
            QName qName = ft.name;
            String prefix = qName.getPrefix();
            // This map is keyed by prefix, unlike the feature-collection encoder, which keys by
            // namespace URI.
            StringBuffer xsd = xsdsMap.get(prefix);
            if (xsd == null) {
                attributeNames.add("xmlns:" + prefix);
                attributeValues.add(qName.getNamespaceURI());
                xsd = new StringBuffer();
                xsd.append(this.providerUrl + "?SERVICE=WFS&REQUEST=DESCRIBEFEATURETYPE&VERSION=1.0.0&TYPENAME=" + prefix
                        + ':' + ft.name);
                xsdsMap.put(prefix, xsd);
            } else {// 如果已经存在，则直接添加本featureType
                xsd.append(',').append(prefix).append(':').append(ft.name);
            }
            XMLWriter.writeChildNode(featureTypeNode, NAME_VALUE, prefix + ":" + qName.getLocalPart());

            // 标题
            String title = ft.title;
            // A null, empty or literal "null" title in any letter case is replaced by the local
            // name; for example, title "NULL" on a:roads becomes "roads".
            if (title == null || title.isEmpty() || title.equalsIgnoreCase("null")) {
                title = ft.name.getLocalPart();
            }
            XMLWriter.writeChildNode(featureTypeNode, TITLE_VALUE, title);
            // 坐标系
            XMLWriter.writeChildNode(featureTypeNode, "SRS", ft.srs);
            // 范围
            Rectangle2D bounds = featureTypes.get(i).bounds;
            // The values are in minx, miny, maxx, maxy order to match BOUNDING_BOX_ATTRIBUTES.
            String[] boundValues = new String[] { String.valueOf(bounds.leftBottom.x),
                    String.valueOf(bounds.leftBottom.y), String.valueOf(bounds.rightTop.x),
                    String.valueOf(bounds.rightTop.y) };
            XMLWriter.writeChildNode(featureTypeNode, "LatLongBoundingBox", BOUNDING_BOX_ATTRIBUTES, boundValues);
        }
    }

    /**
     * 写geometry属性.读取Featuretype的第一个属性并根据其类型判断。
     *
     * @param property
     * @param srsString
     * @param featureType
     * @param prefix
     */
    private void writePropertyGeometry(Property property, String srsString, Node featureType, String prefix) {
        Geometry geometry = (Geometry) property.value;
        if (null == geometry) {
            return;
        }
        Node geometryNode;
        String name = prefix + property.name.getLocalPart(); // 属性名
        GeometryType type = geometry.type;
        switch (type) {
        case LINE:
            geometryNode = XMLWriter.writeChildNode(featureType, name);
            this.writeMultiLineString(geometry, srsString, geometryNode);
            break;
        case POINT:
            geometryNode = XMLWriter.writeChildNode(featureType, name);
            this.writePoint(geometry, srsString, geometryNode);
            break;
        case REGION:
            geometryNode = XMLWriter.writeChildNode(featureType, name);
            this.writeMultiPolygon(geometry, srsString, geometryNode);
            break;
        default:
            break;
        }
    }

    /**
     * 将面对象写为gml:MultiPolygon，每个子对象为一个polygonMember
     */
    private void writeMultiPolygon(Geometry geometry, String srsString, Node featureType) {
        Node multiPolygonNode = XMLWriter.writeChildNode(featureType, GML_PREFIX + "MultiPolygon", new String[] { "srsName" },
                new String[] { srsString });
        Node polygonMemberNode;
        Node polygonNode;
        Node outerBoundaryIsNode;
        Node linearRingNode;
        int offset = 0;
        for (int i = 0; i < geometry.parts.length; i++) {
            polygonMemberNode = XMLWriter.writeChildNode(multiPolygonNode, GML_PREFIX + "polygonMember");
            polygonNode = XMLWriter.writeChildNode(polygonMemberNode, GML_PREFIX + "Polygon");
            outerBoundaryIsNode = XMLWriter.writeChildNode(polygonNode, GML_PREFIX + "outerBoundaryIs");
            linearRingNode = XMLWriter.writeChildNode(outerBoundaryIsNode, GML_PREFIX + "LinearRing");
            this.writeCoordinates(linearRingNode, geometry.points, offset, geometry.parts[i]);
            offset += geometry.parts[i];
        }
    }

    /**
     * 将点对象写为gml:Point，只输出第一个点
     */
    private void writePoint(Geometry geometry, String srsString, Node featureType) {

        // srsName is set on the Point itself.
        Node pointNode = XMLWriter.writeChildNode(featureType, GML_PREFIX + "Point", new String[] { "srsName" },
                new String[] { srsString });
        // 默认为1。防止geometry出现异常时parts未赋值的情况。
        if (geometry.parts == null) {
            geometry.parts = new int[] { 1 };
        }
        this.writeCoordinates(pointNode, geometry.points, 0, 1);
    }

    /**
     * 从start开始写入pointCount个点，格式为"x,y x,y"
     */
    private void writeCoordinates(Node parent, Point2D[] points, int start, int pointCount) {
        StringBuffer buffer = new StringBuffer();
        String content;
        for (int i = start; i < start + pointCount; i++) {
            buffer.append(points[i].x).append(',');
            buffer.append(points[i].y).append(' ');
        }
        // 移除最后一个空格。
        buffer.deleteCharAt(buffer.length() - 1);
        content = buffer.toString();
        XMLWriter.writeChildNode(parent, GML_PREFIX + "coordinates", content);
    }

    /**
     * 将线对象写为gml:MultiLineString，每个子对象为一个lineStringMember
     */
    private void writeMultiLineString(Geometry geometry, String srsString, Node featureType) {

        Node multiNode = XMLWriter.writeChildNode(featureType, GML_PREFIX + "MultiLineString", new String[] { "srsName" },
                new String[] { srsString });
        Node lineStringMemberNode;
        Node lineStringNode;
        int offset = 0;
        for (int i = 0; i < geometry.parts.length; i++) {
            lineStringMemberNode = XMLWriter.writeChildNode(multiNode, GML_PREFIX + "lineStringMember");
            lineStringNode = XMLWriter.writeChildNode(lineStringMemberNode, GML_PREFIX + "LineString");
            this.writeCoordinates(lineStringNode, geometry.points, offset, geometry.parts[i]);
            offset += geometry.parts[i];
        }
    }

    @Override
    public void setWriter(Writer writer) {
        this.writerHolder.set(writer);
    }
}
