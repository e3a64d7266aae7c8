/*
 * Turns WFS 1.0.0 results (capabilities, feature type descriptions, feature collections,
 * transaction responses and exception reports) into XML text by building Node trees through
 * XMLWriter and serializing them. setParam has to run before encoding, because the provider URL,
 * query string and schema locations it sets go into every request URL and schemaLocation
 * attribute. Feature collections are streamed rather than built as one string. The header is
 * written up to the root's closing tag, then each member is written to a per-thread writer given
 * by setWriter, or to a fresh StringWriter when none was set. The geometry helpers write GML
 * Point, MultiLineString and MultiPolygon elements from a flat point array split by per-part point
 * counts.
 */
package com.torrerio.services.wfs.v_1_0_0.impl;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.Node;
import com.torrerio.services.OGCException;
import com.torrerio.services.XMLWriter;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.ogc.ServiceDescription;
import com.torrerio.services.protocols.wfs.commontypes.FeatureType;
import com.torrerio.services.protocols.wfs.commontypes.Property;
import com.torrerio.services.protocols.wfs.v_1_0_0.FeatureCollection;
import com.torrerio.services.protocols.wfs.v_1_0_0.FeatureMember;
import com.torrerio.services.protocols.wfs.InsertResult;
import com.torrerio.services.protocols.wfs.TransactionResponse;
import com.torrerio.services.protocols.wfs.TransactionResult;
import com.torrerio.services.protocols.wfs.v_1_0_0.WFSCapabilities;
import com.torrerio.services.util.Tool;
import com.torrerio.services.wfs.commons.FeatureTypeEncoder;
import com.torrerio.services.wfs.commons.WFSExceptionUtils;
import com.torrerio.services.wfs.v_1_0_0.WFSXMLEncoder;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import org.apache.commons.lang.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * WFS 1.0.0 rest 接口的XML 编码器
 *
 */
public class DefaultWFSXMLEncoder implements WFSXMLEncoder {
    /**
     * Base service URL from setParam, written as the Service OnlineResource and used as the prefix
     * of every generated request URL.
     */
    private String providerUrl;
    private String wfsVersion;
    /**
     * Writer for the next feature collection encoding on this thread; currentWriter removes it
     * when read, so one setWriter call serves only one encode(FeatureCollection) call.
     */
    private ThreadLocal<Writer> writerHolder = new ThreadLocal<Writer>();
    /**
     * When null (setParam not yet called), encode(OGCException[]) writes only xmlns and version on
     * the report root and leaves out the xsi attributes.
     */
    private String exceptionSchemaLocation;
    private String getFeatureSchemaLocation;
    private String capabilitiesSchemaLocation;

    private String featureTypeSchemaLocation;
    private static final String nameTagName = "Name";
    private static final String titleTagName = "Title";
    private static final String onlineResourceTag = "OnlineResource";
    private static final String dcpTypeTag = "DCPType";
    private static final String httpTag = "HTTP";
    private static final String postTag = "Post";
    private static final String getTag = "Get";
    private static final String gmlPrefix = "gml:";
    private static final String xmlnsAttr = "xmlns";
    private static final String xmlnsXsiAttr = "xmlns:xsi";
    private static final String schemaLocationAttr = "xsi:schemaLocation";
    private static final String versionNumber = "1.0";
    private static final String utf8Encoding = "UTF-8";
    private static final String versionAttr = "version";
    private static final String onlineResourceAttr = "onlineResource";

    /**
     * Attribute order matches the values written in writeFeatureTypeList: leftBottom.x,
     * leftBottom.y, rightTop.x, rightTop.y.
     */
    private static final String[] boundingBoxAttrs = {"minx", "miny", "maxx", "maxy"};
    /**
     * Namespace URI to prefix, each prefix with its trailing colon, handed to FeatureTypeEncoder
     * when feature types are described.
     */
    private static final Map<String, String> namespacePrefixMap = new HashMap<>();

    static {
        namespacePrefixMap.put("http://www.w3.org/2001/XMLSchema", "xs:");
        namespacePrefixMap.put("http://www.opengis.net/gml", gmlPrefix);
    }

    private IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private LocLoggerFactory locLoggerFactory = new LocLoggerFactory(messageConveyor);
    LocLogger logger = locLoggerFactory.getLocLogger(getClass());
    private String transactionSchemaLocation;
    /**
     * Extra query text appended after each generated URL and schema location; setParam turns a
     * blank value into "" so the appends add nothing.
     */
    private String queryString;

    public DefaultWFSXMLEncoder() {
        wfsVersion = "1.0.0";
    }

    /**
     * Writes Service, Capability, FeatureTypeList and Filter_Capabilities under WFS_Capabilities.
     * The root attributes are written only after writeFeatureTypeList, because that call adds an
     * xmlns declaration for each feature type prefix to the same name and value lists.
     */
    @Override
    /**
     * 将 WFSCapabilities 编码为 OGC WFS 服务要求的 Xml 格式字符串。
     *
     * @param describe 需要编码的对象。
     *
     * @return 输出的 Xml 字符串。
     *
     * @see WFSCapabilities
     */
    public String encode(WFSCapabilities describe) {
        Node doc = XMLWriter.createDocument(versionNumber, utf8Encoding);
        Node root = XMLWriter.writeChildNode(doc, "WFS_Capabilities");
        {
            Node parent = XMLWriter.writeChildNode(root, "Service");
            // A null service description is swapped for a default instance, so the field reads
            // below do not throw; the child elements then get whatever values that instance holds.
            com.torrerio.services.ogc.ServiceDescription serviceDescription = describe.serviceDescription == null ? new ServiceDescription() : describe.serviceDescription;
            XMLWriter.writeChildNode(parent, nameTagName, serviceDescription.name);
            XMLWriter.writeChildNode(parent, titleTagName, serviceDescription.title);
            XMLWriter.writeChildNode(parent, "Abstract", serviceDescription.serviceAbstract);
            XMLWriter.writeChildNode(parent, onlineResourceTag, providerUrl);
            XMLWriter.writeChildNode(parent, "Fees", serviceDescription.fees);
            XMLWriter.writeChildNode(parent, "AccessConstraints", serviceDescription.accessConstraints);
            /**
             * Capability 节点；
             */
            parent = XMLWriter.writeChildNode(root, "Capability");
            {
                parent = XMLWriter.writeChildNode(parent, "Request");
                Node subParent = XMLWriter.writeChildNode(parent, "GetCapabilities");
                // With provider URL P and query string "&k=v", the GET address becomes
                // "P?REQUEST=GetCapabilities&k=v".
                writeDcpType(subParent, providerUrl + "?REQUEST=GetCapabilities" + queryString, null);

                subParent = XMLWriter.writeChildNode(parent, "DescribeFeatureType");
                XMLWriter.writeChildNode(XMLWriter.writeChildNode(subParent, "SchemaDescriptionLanguage"), "XMLSCHEMA");
                writeDcpType(subParent, providerUrl + "?REQUEST=DescribeFeatureType" + queryString, null);

                subParent = XMLWriter.writeChildNode(parent, "GetFeature");
                XMLWriter.writeChildNode(XMLWriter.writeChildNode(subParent, "ResultFormat"), "GML2");
                // GetFeature lists both a GET address and a POST address; the POST address is the
                // bare provider URL, without the query string.
                writeDcpType(subParent, providerUrl + "?REQUEST=GetFeature" + queryString, providerUrl);

                subParent = XMLWriter.writeChildNode(parent, "Transaction");
                // Passing null as the GET address means Transaction lists only a Post element.
                writeDcpType(subParent, null, providerUrl + "?request=Transaction" + queryString);
            }

            parent = XMLWriter.writeChildNode(root, "FeatureTypeList");
            Node operationsNode = XMLWriter.writeChildNode(parent, "Operations");
            XMLWriter.writeChildNode(operationsNode, "Query");
            XMLWriter.writeChildNode(operationsNode, "Insert");
            XMLWriter.writeChildNode(operationsNode, "Update");
            XMLWriter.writeChildNode(operationsNode, "Delete");

            // These two lists stay index-aligned: each name at position i pairs with the value at
            // position i when they become the root attribute arrays.
            List<String> attrName = new ArrayList<>();
            attrName.add(versionAttr);
            attrName.add(xmlnsAttr);
            attrName.add("xmlns:ogc");
            attrName.add(xmlnsXsiAttr);
            List<String> attrValue = new ArrayList<>();
            attrValue.add(getVersion());
            attrValue.add("http://www.opengis.net/wfs");
            attrValue.add("http://www.opengis.net/ogc");
            attrValue.add("http://www.w3.org/2001/XMLSchema-instance");
            // Must run before the arrays are built, since it appends the xmlns:prefix pairs for
            // the listed feature types.
            writeFeatureTypeList(parent, describe, attrName, attrValue);
            {
                // schemaLocation goes last and pairs the WFS namespace with the capabilities
                // schema location taken from setParam.
                attrName.add(schemaLocationAttr);
                attrValue.add("http://www.opengis.net/wfs" + " " + capabilitiesSchemaLocation);
                String[] attrNameArray = new String[attrName.size()];
                attrName.toArray(attrNameArray);
                String[] attrValueArray = new String[attrValue.size()];
                attrValue.toArray(attrValueArray);
                XMLWriter.writeAttributes(root, attrNameArray, attrValueArray);
            }

            /**
             * Filter_Capabilities 节点；
             */
            parent = XMLWriter.writeChildNode(root, "ogc:Filter_Capabilities");
            {
                // The operator list is fixed and does not depend on the described feature types.
                Node spatialCap = XMLWriter.writeChildNode(parent, "ogc:Spatial_Capabilities");
                {
                    Node spatialOP = XMLWriter.writeChildNode(spatialCap, "ogc:Spatial_Operators");
                    XMLWriter.writeChildNode(spatialOP, "ogc:BBOX");
                    XMLWriter.writeChildNode(spatialOP, "ogc:Within");
                    XMLWriter.writeChildNode(spatialOP, "ogc:Equals");
                    XMLWriter.writeChildNode(spatialOP, "ogc:Disjoint");
                    XMLWriter.writeChildNode(spatialOP, "ogc:Touches");
                    XMLWriter.writeChildNode(spatialOP, "ogc:Overlaps");
                    XMLWriter.writeChildNode(spatialOP, "ogc:Crosses");
                    XMLWriter.writeChildNode(spatialOP, "ogc:Intersect");
                    XMLWriter.writeChildNode(spatialOP, "ogc:Contains");
                }

                Node scalarCap = XMLWriter.writeChildNode(parent, "ogc:Scalar_Capabilities");
                {
                    XMLWriter.writeChildNode(scalarCap, "ogc:Logical_Operators");
                    Node comOP = XMLWriter.writeChildNode(scalarCap, "ogc:Comparison_Operators");
                    XMLWriter.writeChildNode(comOP, "ogc:Simple_Comparisons");
                    Node anthOP = XMLWriter.writeChildNode(scalarCap, "ogc:Arithmetic_Operators");
                    XMLWriter.writeChildNode(anthOP, "ogc:Simple_Arithmetic");
                }
            }
        }

        return doc.toString();
    }

    /**
     * Each non-null URL gets its own DCPType/HTTP wrapper holding a Get or Post element, with the
     * URL in its onlineResource attribute. A null URL skips that wrapper, so two nulls write
     * nothing.
     */
    private void writeDcpType(Node parent, String getUrl, String postUrl) {
        if (getUrl != null) {
            Node dcpTypeNode = XMLWriter.writeChildNode(parent, dcpTypeTag);
            Node httpNode = XMLWriter.writeChildNode(dcpTypeNode, httpTag);
            XMLWriter.writeChildNode(httpNode, getTag, new String[]{onlineResourceAttr}, new String[]{getUrl});
        }

        if (postUrl != null) {
            Node dcpTypeNode = XMLWriter.writeChildNode(parent, dcpTypeTag);
            Node httpNode = XMLWriter.writeChildNode(dcpTypeNode, httpTag);
            XMLWriter.writeChildNode(httpNode, postTag, new String[]{onlineResourceAttr}, new String[]{postUrl});
        }
    }

    /**
     * Builds a fresh FeatureTypeEncoder for each call and sets the WFS version, GML namespace,
     * schema location, root URL, query string and prefix map before delegating, so no encoder
     * state carries over between calls.
     */
    @Override
    public String encode(FeatureType[] wfsFeatureTypes) {
        FeatureTypeEncoder featureTypeEncoder = new FeatureTypeEncoder();
        featureTypeEncoder.setWFSVersion(wfsVersion);
        featureTypeEncoder.setGMLNamespace("http://www.opengis.net/gml");
        featureTypeEncoder.setGMLSchemaLocation(featureTypeSchemaLocation);
        featureTypeEncoder.setWFSRootUrl(providerUrl);
        featureTypeEncoder.setQueryString(queryString);
        featureTypeEncoder.setNameSpaceConfig(null);
        featureTypeEncoder.setPrefixMap(namespacePrefixMap);
        return featureTypeEncoder.encode(wfsFeatureTypes);
    }


    /**
     * Builds the root with namespace and schemaLocation attributes plus a boundedBy element, and
     * writes that serialized text up to the root's closing tag. It then serializes and writes each
     * feature member on its own before the closing tag, and returns the buffered text only when
     * the writer is a StringWriter.
     */
    @Override
    /**
     * 将 WFSFeatureCollection 编码为 OGC WFS 服务要求的 Xml 格式字符串。
     *
     * @param fc 需要编码的对象。
     *
     * @return 输出的 Xml 字符串。
     * @see FeatureCollection
     */
    public String encode(FeatureCollection fc) throws IOException {

        // The writer is taken once, at the start, so a writer set later on this thread applies to
        // the next call.
        Writer writer = currentWriter();
        final String featureCollection = "wfs:FeatureCollection";
        Rectangle2D bounds = fc.bounds;

        Node doc = XMLWriter.createDocument(versionNumber, utf8Encoding);
        Node root = XMLWriter.writeChildNode(doc, featureCollection);

        List<String> attrName = new ArrayList<>();
        attrName.add("xmlns:wfs");
        attrName.add("xmlns:gml");
        attrName.add(xmlnsXsiAttr);
        List<String> attrValue = new ArrayList<>();
        attrValue.add("http://www.opengis.net/wfs");
        attrValue.add("http://www.opengis.net/gml");
        attrValue.add("http://www.w3.org/2001/XMLSchema-instance");

        // Holds the qualified names already handled, so a type repeated across members adds
        // nothing more to the schemaLocation.
        Collection<String> featureTypeSet = new ArrayList<>();
        StringBuilder content = new StringBuilder();
        // The value starts with the WFS namespace and GetFeature schema pair; namespace and
        // DescribeFeatureType URL pairs follow, each ending in a space.
        content.append("http://www.opengis.net/wfs").append(' ').append(getFeatureSchemaLocation).append(' ');
        Map<String, StringBuffer> nameSpaceMap = new HashMap<>();
        String namespaceURI;
        // Each distinct prefix:localPart is handled once. The first type in a namespace declares
        // xmlns:prefix and starts a DescribeFeatureType URL. Later types in the same namespace are
        // appended to that URL's TYPENAME, comma-separated, so the value becomes
        // TYPENAME=a:t1,a:t2, and the query string is added after the whole list.
        for (int i = 0; i < fc.size(); i++) {
            FeatureMember member = fc.get(i);
            if (member != null) {
                String featureTypeQualifiedName = member.type.name.getPrefix() + ":" + member.type.name.getLocalPart();
                if (!featureTypeSet.contains(featureTypeQualifiedName)) {
                    featureTypeSet.add(featureTypeQualifiedName);

                    // Grouping here is by namespace URI, while the capabilities feature type list
                    // groups by prefix.
                    StringBuffer featureTypes = nameSpaceMap.get(member.type.name.getNamespaceURI());
                    if (featureTypes == null) {
                        attrName.add(xmlnsAttr + ":" + member.type.name.getPrefix());
                        attrValue.add(member.type.name.getNamespaceURI());
                        StringBuffer typeUrl = new StringBuffer();
                        typeUrl.append(providerUrl + "?SERVICE=WFS&REQUEST=DESCRIBEFEATURETYPE&VERSION=1.0.0&TYPENAME=")
                                .append(member.type.name.getPrefix()).append(':').append(member.type.name.getLocalPart());
                        nameSpaceMap.put(member.type.name.getNamespaceURI(), typeUrl);
                    } else {
                        //当前featureType 的namespace 已经查询过
                        featureTypes.append(',').append(member.type.name.getPrefix()).append(':').append(member.type.name.getLocalPart());
                    }
                }
            }
        }
        // Entries come from a HashMap, so the order of the namespace pairs in schemaLocation is
        // not fixed.
        Set<Map.Entry<String, StringBuffer>> entrys = nameSpaceMap.entrySet();
        for (Map.Entry<String, StringBuffer> entry : entrys) {
            namespaceURI = entry.getKey();
            content.append(namespaceURI).append(' ');
            StringBuffer typeUrl = entry.getValue();
            // A namespace N holding types a:t1 and a:t2, with query string "&k=v", adds "N
            // P?SERVICE=WFS&REQUEST=DESCRIBEFEATURETYPE&VERSION=1.0.0&TYPENAME=a:t1,a:t2&k=v " to
            // the value.
            content.append(typeUrl).append(queryString).append(' ');
        }

        attrName.add(schemaLocationAttr);
        // Drops the trailing space; with no members this is the space after the GetFeature schema
        // location.
        content.deleteCharAt(content.length() - 1);
        attrValue.add(content.toString());
        // The default namespace is declared as GML, after the per-type prefixes.
        attrName.add(xmlnsAttr);
        attrValue.add("http://www.opengis.net/gml");

        String[] attrNameArray = new String[attrName.size()];
        String[] attrValueArray = new String[attrValue.size()];
        attrName.toArray(attrNameArray);
        attrValue.toArray(attrValueArray);
        XMLWriter.writeAttributes(root, attrNameArray, attrValueArray);

        Node boundNode = XMLWriter.writeChildNode(root, gmlPrefix + "boundedBy");
        boolean emptyBounds = Boolean.valueOf(bounds == null || bounds.leftBottom == null || bounds.rightTop == null);
        // Writes gml:null with "unknown" when the bounds or a corner is missing, the bounds fail
        // isValid, or there are no members.
        if (emptyBounds || !bounds.isValid()
                //没有要素，其bounds 必为空，gml:boundedBy 用null 代替
                || fc.size() == 0) {
            XMLWriter.writeChildNode(boundNode, gmlPrefix + "null", "unknown");
        } else {
            // srsName comes from the first member's type, so this branch reads fc.get(0) and needs
            // it to be non-null.
            Node pointNode = XMLWriter.writeChildNode(boundNode, gmlPrefix + "Box", new String[]{"srsName"}, new String[]{fc.get(0).type.srs});
            content = new StringBuilder();
            // Corners (0, 1) and (10, 20) give the text "0,1 10,20" in the number formatting of
            // StringBuilder.append.
            content.append(bounds.leftBottom.x).append(',').append(bounds.leftBottom.y).append(' ');
            content.append(bounds.rightTop.x).append(',').append(bounds.rightTop.y);
            XMLWriter.writeChildNode(pointNode, gmlPrefix + "coordinates", content.toString());
        }

        // The header is cut just before "</wfs:FeatureCollection>" so that members can be streamed
        // between it and the closing tag. If that text is not found, indexOf gives -1 and
        // substring throws.
        String ret = doc.toString();
        int fcEnd = ret.indexOf("</" + featureCollection + ">");
        writer.write(ret.substring(0, fcEnd));
        for (int i = 0; i < fc.size(); i++) {
            // A new document for each member means only that member's node is serialized; member
            // order is kept and null members write nothing.
            doc = XMLWriter.createDocument(versionNumber, utf8Encoding);
            FeatureMember member = fc.get(i);
            if (member != null) {
                Node featureMemberNode = XMLWriter.writeChildNode(doc, gmlPrefix + "featureMember");
                String prefix = member.type.name.getPrefix() + ":";
                Node featureNode = XMLWriter.writeChildNode(
                        featureMemberNode,
                        prefix + member.type.name.getLocalPart(),
                        new String[]{"fid"},
                        new String[]{member.id});

                if (member.propertyList != null && member.propertyList.size() > 0) {
                    List<Property> propertyList = member.propertyList;

                    int startNum = 0;
                    // Only the first property is checked for the GML namespace and written as
                    // geometry; every later property goes through the text loop below using
                    // toString.
                    if (propertyList.get(0).type != null && "http://www.opengis.net/gml".equals(propertyList.get(0).type.getNamespaceURI())) {
                        startNum = 1;
                        Property property = propertyList.get(0);
                        writeGeometryProperty(property, member.type.srs, featureNode, prefix);
                    }

                    for (int j = startNum; j < member.propertyList.size(); j++) {
                        Object value = propertyList.get(j).value;
                        // Properties with a null value are left out instead of being written as
                        // empty elements.
                        if (value != null) {
                            String valueString = value.toString();
                            XMLWriter.writeChildNode(featureNode, prefix + propertyList.get(j).name.getLocalPart(), valueString);
                        }
                    }
                }

                // Flushing after each member lets a stream writer send output as it goes. On
                // IOException the member index and its XML are logged at debug level and the
                // exception is rethrown, which stops the remaining members.
                try {
                    writer.write(featureMemberNode.toString());
                    writer.flush();
                } catch (IOException e) {
                    logger.debug("IOException,member index:" + i + "。" + featureMemberNode.toString());
                    throw e;
                }
            }
        }
        writer.write("</" + featureCollection + ">");
        writer.flush();
        writer.close();
        // Returns the buffer text when the writer is a StringWriter and null for any other writer,
        // whose output has already gone out through write.
        return getWrittenContent(writer);

    }

    /**
     * Returns the thread's writer if one was set, otherwise a new StringWriter. The finally block
     * clears the thread slot in both cases. Closing a StringWriter has no effect, so the returned
     * one still accepts writes after try-with-resources closes it.
     */
    private Writer currentWriter() throws IOException {
        try (StringWriter sr = new StringWriter()) {
            Writer writer = writerHolder.get();
            return null == writer ? sr : writer;
        } finally {
            writerHolder.remove();
        }
    }

    /**
     * Only StringWriter output can be read back here; any other writer type gives null.
     */
    private String getWrittenContent(Writer writer) {
        String ret = null;
        if (writer instanceof StringWriter) {
            ret = ((StringWriter) writer).getBuffer().toString();
        }

        return ret;
    }

    /**
     * Writes one wfs:InsertResult per insert result, with an ogc:FeatureId child for each feature
     * id, then one wfs:TransactionResult. Its status becomes a child element named after the enum
     * constant, so a constant named X gives wfs:X. The optional handle goes into an attribute
     * named "handler". response.insertResult and response.transactionResult must be non-null.
     */
    @Override
    /**
     * 将 WFSTransactionResponse 编码为 OGC WFS 服务要求的 Xml 格式字符串。
     *
     * @param response 需要编码的对象。
     *
     * @return 输出的 Xml 字符串。
     *
     * @see TransactionResponse
     */
    public String encode(TransactionResponse response) {
        Node doc = XMLWriter.createDocument(versionNumber, utf8Encoding);
        Node root = XMLWriter.writeChildNode(doc, "wfs:WFS_TransactionResponse");
        List<String> attrName = new ArrayList<>();
        attrName.add(versionAttr);
        attrName.add("xmlns:wfs");
        attrName.add("xmlns:ogc");
        attrName.add(xmlnsXsiAttr);
        attrName.add(schemaLocationAttr);

        List<String> attrValue = new ArrayList<>();
        attrValue.add("1.0.0");
        attrValue.add("http://www.opengis.net/wfs");
        attrValue.add("http://www.opengis.net/ogc");
        attrValue.add("http://www.w3.org/2001/XMLSchema-instance");
        attrValue.add("http://www.opengis.net/wfs" + " " + transactionSchemaLocation);

        String[] attrNameArray = new String[attrName.size()];
        String[] attrValueArray = new String[attrValue.size()];
        attrName.toArray(attrNameArray);
        attrValue.toArray(attrValueArray);
        XMLWriter.writeAttributes(root, attrNameArray, attrValueArray);

        Node node;
        int num = response.insertResult.size();
        for (int i = 0; i < num; i++) {
            node = XMLWriter.writeChildNode(root, "wfs:InsertResult");
            InsertResult result = response.insertResult.get(i);
            if (result.handle != null && result.handle.length() > 0) {
                XMLWriter.writeAttributes(node,
                        new String[]{"handler"},
                        new String[]{result.handle});
            }
            int fidNum = result.featureID.size();
            for (int j = 0; j < fidNum; j++) {
                Node fidNode = XMLWriter.writeChildNode(node, "ogc:FeatureId");
                XMLWriter.writeAttributes(fidNode,
                        new String[]{"fid"},
                        new String[]{result.featureID.get(j)});
            }
        }

        TransactionResult txResult = response.transactionResult;
        node = XMLWriter.writeChildNode(root, "wfs:TransactionResult");
        if (txResult.handle != null && txResult.handle.length() > 0) {
            XMLWriter.writeAttributes(node, new String[]{"handler"},
                    new String[]{txResult.handle});
        }
        Node subNode = XMLWriter.writeChildNode(node, "wfs:Status");
        XMLWriter.writeChildNode(subNode, "wfs:" + txResult.stauts.name());

        // Locator and Message are written only when non-null and non-empty.
        if (txResult.locator != null && txResult.locator.length() > 0) {
            XMLWriter.writeChildNode(node, "wfs:Locator", txResult.locator);
        }

        if (txResult.message != null && txResult.message.length() > 0) {
            XMLWriter.writeChildNode(node, "wfs:Message", txResult.message);
        }

        logger.debug("WFS_TransactionResponse" + ":" + doc.toString());

        return doc.toString();
    }

    /**
     * Builds a ServiceExceptionReport with a fixed version attribute. A null array gives an empty
     * report, and null entries are skipped. Each exception's message becomes the element text, and
     * WFSExceptionUtils adds its attributes through a callback that forwards to
     * XMLWriter.writeAttributes.
     */
    @Override
    public String encode(OGCException[] ex) {
        Node doc = XMLWriter.createDocument(versionNumber, utf8Encoding);
        String[] attName;
        String[] attValue;

        if (exceptionSchemaLocation == null) {
            attName = new String[2];
            attName[0] = xmlnsAttr;
            attName[1] = versionAttr;
            attValue = new String[2];
            attValue[0] = "http://www.opengis.net/ogc";
            attValue[1] = "1.2.0";
        } else {
            attName = new String[4];
            attName[0] = xmlnsAttr;
            attName[1] = versionAttr;
            attName[2] = xmlnsXsiAttr;
            attName[3] = schemaLocationAttr;
            attValue = new String[4];
            attValue[0] = "http://www.opengis.net/ogc";
            attValue[1] = "1.2.0";
            attValue[2] = "http://www.w3.org/2001/XMLSchema-instance";
            attValue[3] = "http://www.opengis.net/ogc" + " " + exceptionSchemaLocation;
        }
        Node root = XMLWriter.writeChildNode(doc, "ServiceExceptionReport", attName, attValue);

        if (ex != null) {
            for (OGCException e : ex) {
                if (e == null) {
                    continue;
                }
                Node temp = XMLWriter.writeChildNode(root, "ServiceException", e.getMessage());
                WFSExceptionUtils.writeOGCException(e, temp, new WFSExceptionUtils.WriteAttributeAction() {

                    @Override
                    public void action(Node node, String[] names, String[] values) {
                        XMLWriter.writeAttributes(node, names, values);
                    }
                });
            }
        }
        return doc.toString();
    }

    /**
     * Reads the query string, provider URL and five schema locations from the map, and appends the
     * query string to each location. Java string concatenation turns a missing key into the text
     * "null": with no "exceptionXSD" key and an empty query string, that location is "null".
     */
    @Override
    public void setParam(Map<String, String> paramMap) {
        queryString = paramMap.get("QUERYSTRING");
        if (StringUtils.isBlank(queryString)) {
            queryString = "";
        }
        providerUrl = paramMap.get("Provider_Url");
        exceptionSchemaLocation = paramMap.get("exceptionXSD") + queryString;
        capabilitiesSchemaLocation = paramMap.get("capabilitiesXSD") + queryString;
        featureTypeSchemaLocation = paramMap.get("featureTypeXSD") + queryString;
        getFeatureSchemaLocation = paramMap.get("getFeatureXSD") + queryString;
        transactionSchemaLocation = paramMap.get("transactionXSD") + queryString;
    }

    @Override
    public String getVersion() {
        return wfsVersion;
    }

    /**
     * Writes a FeatureType element for each capability feature type, with its name, title, SRS and
     * LatLongBoundingBox. The first type seen for each prefix adds an xmlns:prefix pair to the
     * caller's attribute lists. A null featureTypeList throws when the loop starts.
     */
    private void writeFeatureTypeList(Node parent, WFSCapabilities describe, List<String> attrName, List<String> attrValue) {
        List<FeatureType> featureTypeList = describe.featureTypeList;
        Map<String, StringBuffer> nameSpaceMap = new HashMap<>();
        StringBuffer urlParam;
        for (FeatureType featureType : featureTypeList) {
            Node parentNode = XMLWriter.writeChildNode(parent, "FeatureType");
            QName name = featureType.name;
            String prefix = name.getPrefix();
            urlParam = nameSpaceMap.get(prefix);
            if (null == urlParam) {
                attrName.add(xmlnsAttr + ":" + prefix);
                String nameSpace = name.getNamespaceURI();
                // When the namespace contains Chinese characters, only the text after the last
                // slash is URL-encoded (URLEncoder.encode(String) uses the platform default
                // charset); the base stays unchanged.
                if (Tool.isContainChinese(nameSpace)) {
                    int index = nameSpace.lastIndexOf("/");
                    String base = nameSpace.substring(0, index + 1);
                    String lastSegment = nameSpace.substring(index + 1);
                    lastSegment = URLEncoder.encode(lastSegment);
                    nameSpace = base + lastSegment;
                }
                attrValue.add(nameSpace);

                StringBuffer content = new StringBuffer();
                content.append(providerUrl + "?SERVICE=WFS&REQUEST=DESCRIBEFEATURETYPE&VERSION=1.0.0&TYPENAME=").
                        append(prefix).append(':').append(featureType.name);
                content.append(queryString);
                nameSpaceMap.put(prefix, content);
            } else {
                urlParam.append(",").append(prefix).append(':').append(featureType.name);
            }
            XMLWriter.writeChildNode(parentNode, nameTagName, prefix + ":" + name.getLocalPart());
            String title = featureType.title;
            // A title that is null, empty, or the literal text "null" in any case falls back to
            // the local part of the type name.
            if (title == null || title.isEmpty() || title.equalsIgnoreCase("null")) {
                title = featureType.name.getLocalPart();
            }
            XMLWriter.writeChildNode(parentNode, titleTagName, title);
            XMLWriter.writeChildNode(parentNode, "SRS", featureType.srs);
            // The bounds and both corners must be non-null here, since all four values are read
            // without a check.
            Rectangle2D bounds = featureType.bounds;

            XMLWriter.writeChildNode(parentNode, "LatLongBoundingBox", boundingBoxAttrs,
                    new String[]{String.valueOf(bounds.leftBottom.x), String.valueOf(bounds.leftBottom.y),
                            String.valueOf(bounds.rightTop.x), String.valueOf(bounds.rightTop.y)});

        }
    }

    /**
     * A null geometry value writes nothing. Point, line and region geometries are wrapped in an
     * element named prefix plus the property's local part. Any other type is logged as a warning
     * and writes no element.
     */
    private void writeGeometryProperty(Property property, String srs, Node node, String prefix) {
        Geometry gv = (Geometry) property.value;
        if (gv == null) {
            return;
        }

        GeometryType geometryType = gv.type;
        switch (geometryType) {
            case POINT:
                writePoint(gv, srs, XMLWriter.writeChildNode(node, prefix + property.name.getLocalPart()));
                break;
            case LINE:
                writeMultiLineString(gv, srs, XMLWriter.writeChildNode(node, prefix + property.name.getLocalPart()));

                break;
            case REGION:
                writeMultiPolygon(gv, srs, XMLWriter.writeChildNode(node, prefix + property.name.getLocalPart()));
                break;
            default:
                logger.warn(geometryType + "is not support!");
        }
    }

    /**
     * gv.parts holds the point count of each part, and start moves through gv.points by those
     * counts. With parts {4, 5}, the first polygon uses points 0 to 3 and the second uses points 4
     * to 8.
     */
    private void writeMultiPolygon(Geometry gv, String srs, Node fo) {
        Node value = XMLWriter.writeChildNode(fo, gmlPrefix + "MultiPolygon", new String[]{"srsName"}, new String[]{srs});
        //每个 part 写为一个 polygon
        int start = 0;
        for (int i = 0; i < gv.parts.length; i++) {
            Node parent = XMLWriter.writeChildNode(value, gmlPrefix + "polygonMember");
            parent = XMLWriter.writeChildNode(parent, gmlPrefix + "Polygon");
            //此处默认只有外环
            parent = XMLWriter.writeChildNode(parent, gmlPrefix + "outerBoundaryIs");
            parent = XMLWriter.writeChildNode(parent, gmlPrefix + "LinearRing");
            writeCoordinates(parent, gv.points, start, gv.parts[i]);
            start += gv.parts[i];
        }
    }

    /**
     * 写出带 srsName 的 gml:Point，仅使用第一个点。
     */
    private void writePoint(Geometry gv, String srs, Node fo) {
        Node value = XMLWriter.writeChildNode(fo, gmlPrefix + "Point", new String[]{"srsName"}, new String[]{srs});
        // A null parts array is replaced with {1}, which changes the geometry object passed in;
        // coordinates are always taken from index 0 with length 1.
        if (gv.parts == null) {
            gv.parts = new int[]{1};
        }
        writeCoordinates(value, gv.points, 0, 1);
    }

    /**
     * Writes "x,y" pairs separated by single spaces and removes the last space, so points (1, 2)
     * and (3, 4) give "1,2 3,4". length must be at least 1, since otherwise deleteCharAt(-1)
     * throws, and points must hold start + length entries.
     */
    private void writeCoordinates(Node parent, Point2D[] points, int start, int length) {
        StringBuilder content = new StringBuilder();

        for (int i = start; i < start + length; i++) {
            content.append(points[i].x).append(',');
            content.append(points[i].y).append(' ');
        }
        content.deleteCharAt(content.length() - 1);
        XMLWriter.writeChildNode(parent, gmlPrefix + "coordinates", content.toString());
    }


    /**
     * Each part becomes one lineStringMember/LineString holding that part's points, sliced from
     * the flat array the same way as in writeMultiPolygon.
     */
    private void writeMultiLineString(Geometry gv, String srs, Node fo) {

        Node value = XMLWriter.writeChildNode(fo, gmlPrefix + "MultiLineString", new String[]{"srsName"}, new String[]{srs});
        int start = 0;
        for (int i = 0; i < gv.parts.length; i++) {
            Node parent = XMLWriter.writeChildNode(value, gmlPrefix + "lineStringMember");

            parent = XMLWriter.writeChildNode(parent,
                    gmlPrefix + "LineString");

            writeCoordinates(parent, gv.points, start, gv.parts[i]);
            start += gv.parts[i];
        }
    }

    /**
     * Stores the writer for the calling thread only, so it must be set on the same thread and
     * before encode(FeatureCollection), which uses it once and then clears it.
     */
    @Override
    public void setWriter(Writer writer) {
        writerHolder.set(writer);
    }
}
