/*
 * Builds the XML Schema for a DescribeFeatureType answer from an array of feature types. The
 * caller first sets the URLs, versions, namespace config and prefix map, then calls encode, which
 * groups the types by name prefix. When all types share one prefix, the schema declares that
 * namespace as its target and defines each type inline as a complex type plus a top-level element.
 * Otherwise it holds one xs:import per prefix, whose schemaLocation is a further
 * DescribeFeatureType request for that prefix's types.
 */
package com.torrerio.services.wfs.commons;

import com.torrerio.services.Node;
import com.torrerio.services.XMLWriter;
import com.torrerio.services.protocols.wfs.commontypes.FeatureType;
import com.torrerio.services.protocols.wfs.commontypes.Property;
import com.torrerio.services.util.Tool;
import com.torrerio.services.wfs.NamespaceConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.commons.lang3.StringUtils;

public class FeatureTypeEncoder {
    /**
     * Target namespace used when neither the namespace config nor the feature type name supplies
     * one.
     */
    private static final String DEFAULT_NAMESPACE = "http://www.mapvendor.example";
    private static final String XML_VERSION = "1.0";
    private static final String ENCODING = "UTF-8";
    private static final String VERSION_ATTRIBUTE = "version";
    /**
     * Attribute names for the top-level feature elements, matched by position with the three
     * values built in writeFeatureTypes.
     */
    private static final String[] ELEMENT_ATTRIBUTE_NAMES = new String[]{"name", "type", "substitutionGroup"};
    /**
     * Written as xmlns:gml and as the namespace of the GML schema import.
     */
    private String gmlNamespace;
    private String wfsRootUrl;
    /**
     * Read only in the multi-prefix case, as the schema's version attribute; the single-prefix
     * case writes a fixed version instead.
     */
    private String wfsVersion;

    private String gmlSchemaLocation;
    private NamespaceConfig namespaceConfig;
    /**
     * Appended verbatim after the TYPENAME list of every import location, with no separator added.
     */
    private String queryString;
    /**
     * Maps a property type's namespace URI to the text placed directly before its local name in
     * each xs:element type attribute.
     */
    private Map<String, String> prefixMap;

    public void setQueryString( String queryString ) {
        this.queryString = queryString;
    }

    public void setWFSRootUrl(String wfsRootUrl) {
        this.wfsRootUrl = wfsRootUrl;
    }

    public void setGMLNamespace(String url) {
        this.gmlNamespace = url;
    }

    public void setWFSVersion(String version) {
        this.wfsVersion = version;
    }

    public void setGMLSchemaLocation(String gmlSchemeLocation) {
        this.gmlSchemaLocation = gmlSchemeLocation;
    }

    public void setNameSpaceConfig(NamespaceConfig namespaceConfig) {
        this.namespaceConfig = namespaceConfig;
    }

    public void setPrefixMap(Map<String, String> map) {
        this.prefixMap = map;
    }

    /**
     * Returns the serialized schema. An empty array gives no groups, so the multi-prefix branch
     * runs and the schema gets its root attributes but no children.
     */
    public String encode(FeatureType[] wfsFeatureTypes) {
        Node document = XMLWriter.createDocument(XML_VERSION, ENCODING);
        Node xmlnsSchema = XMLWriter.writeChildNode(document, "xs:schema");
        Map<String, List<FeatureType>> prefixAndTypes = this.groupByPrefix(wfsFeatureTypes);
        QName qName = null;
        // A single prefix group lets the schema define the types directly; its target namespace
        // comes from the first type, resolved through resolveQName.
        if (prefixAndTypes.size() == 1) {
            qName = this.resolveQName(wfsFeatureTypes[0]);
            String[] names = new String[]{
                "targetNamespace",
                "xmlns:" + qName.getPrefix(),
                "xmlns:gml",
                "xmlns:xs",
                "elementFormDefault",
                "attributeFormDefault",
                "version"
            };
            String ns = qName.getNamespaceURI();
            // Only the part after the last '/' is URL-encoded as UTF-8; with no '/' the index is
            // -1 and the whole string is encoded.
            if (Tool.isContainChinese(ns)) {
                int index = ns.lastIndexOf("/");
                String encode = null;
                try {
                    encode = URLEncoder.encode(ns.substring(index + 1), ENCODING);
                } catch (UnsupportedEncodingException e) {
                    // Falls back to the one-argument encoder, which uses the platform default
                    // charset.
                    encode = URLEncoder.encode(ns.substring(index + 1));
                }

                ns = ns.substring(0, index + 1) + encode;
            }
            // Matched by position with names, so the namespace fills both targetNamespace and the
            // xmlns declaration for the resolved prefix.
            String[] values = new String[]{
                ns, ns, this.gmlNamespace,
                "http://www.w3.org/2001/XMLSchema", "qualified", "unqualified", "0.1"
            };
            XMLWriter.writeAttributes(xmlnsSchema, names, values);
        } else {
            String[] names = new String[]{"xmlns:xs", "elementFormDefault", "attributeFormDefault", "version"};

            String[] ms = new String[]{
                "http://www.w3.org/2001/XMLSchema", "qualified", "unqualified", this.wfsVersion
            };
            XMLWriter.writeAttributes(xmlnsSchema, names, ms);
        }

        // qName is set only in the single-group branch, so this picks inline definitions or
        // imports to match the attributes just written.
        if (qName != null) {
            writeFeatureTypes(xmlnsSchema, wfsFeatureTypes);
        } else {
            writeImports(xmlnsSchema, prefixAndTypes);
        }

        return document.toString();
    }

    /**
     * Keys are name prefixes; each list keeps its types in input order and is never empty, which
     * writeImports relies on when it reads element 0.
     */
    private Map<String, List<FeatureType>> groupByPrefix(FeatureType[] wfsFeatureTypes) {
        Map<String, List<FeatureType>> results = new HashMap<String, List<FeatureType>>();
        for (int i = 0; i < wfsFeatureTypes.length; i++) {
            List<FeatureType> featureTypes = results.get(wfsFeatureTypes[i].name.getPrefix());
            if (featureTypes == null) {
                featureTypes = new ArrayList<FeatureType>();
                results.put(wfsFeatureTypes[i].name.getPrefix(), featureTypes);
            }
            featureTypes.add(wfsFeatureTypes[i]);
        }
        return results;
    }

    private void writeFeatureTypes(Node xmlnsSchema, FeatureType[] wfsFeatureTypes) {

        // XML Schema requires imports before definitions, and every complex type below extends
        // gml:AbstractFeatureType from this import.
        XMLWriter.writeChildNode(
                xmlnsSchema,
                "xs:import",
                new String[]{"namespace", "schemaLocation"},
                new String[]{this.gmlNamespace, this.gmlSchemaLocation});

        // These value arrays are reused for every type and property; each slot is reassigned
        // before each write.
        String[] xsComplexType = new String[]{"name"};
        String[] xsComplexTypeValues = new String[1];

        String[] xsExtension = new String[]{"base"};
        String[] xsExtensionValues = new String[]{"gml:AbstractFeatureType"};

        String[] xsElement = new String[]{"name", "type", "nillable", "minOccurs"};
        String[] xsElementValues = new String[]{"", "", "true", "0"};

        for (int i = 0; i < wfsFeatureTypes.length; i++) {
            // For a type named World:Countries this gives complexType Countries_Type, and the
            // second loop writes element Countries of type World:Countries_Type with substitution
            // group gml:_Feature.
            xsComplexTypeValues[0] = wfsFeatureTypes[i].name.getLocalPart() + "_Type";
            Node complexType = XMLWriter.writeChildNode(xmlnsSchema, "xs:complexType", xsComplexType, xsComplexTypeValues);
            Node extension = XMLWriter.writeChildNode(
                    XMLWriter.writeChildNode(complexType, "xs:complexContent"), "xs:extension", xsExtension, xsExtensionValues);
            Node sequence = XMLWriter.writeChildNode(extension, "xs:sequence");

            xsElementValues[2] = "true";
            xsElementValues[3] = "0";
            for (int j = 0; j < wfsFeatureTypes[i].propertyList.size(); j++) {
                Property property = wfsFeatureTypes[i].propertyList.get(j);
                xsElementValues[0] = property.name.getLocalPart();
                QName type = property.type;
                // The mapped text is concatenated with no colon inserted, so any separator has to
                // be part of the map value.
                String prefix = prefixMap.get(type.getNamespaceURI());
                xsElementValues[1] = prefix + type.getLocalPart();
                xsElementValues[2] = property.nillable ? "true" : "false";
                xsElementValues[3] = String.valueOf(property.minOccurs);

                XMLWriter.writeAttributes(XMLWriter.writeChildNode(sequence, "xs:element", ""), xsElement, xsElementValues);
            }
        }

        // Top-level elements follow all complex types, one per feature type in input order.
        for (int i = 0; i < wfsFeatureTypes.length; i++) {
            String[] attValues = new String[3];// name,type,substitutionGroup
            attValues[0] = wfsFeatureTypes[i].name.getLocalPart();
            attValues[1] = wfsFeatureTypes[i].name.getPrefix() + ":" + wfsFeatureTypes[i].name.getLocalPart() + "_Type";
            attValues[2] = featureSubstitutionGroup();
            XMLWriter.writeChildNode(xmlnsSchema, "xs:element", ELEMENT_ATTRIBUTE_NAMES, attValues);
        }
    }

    /**
     * One xs:import per prefix group; iteration follows HashMap order, so import order is not tied
     * to input order.
     */
    private void writeImports(Node xmlnsSchema, Map<String, List<FeatureType>> prefixAndTypes) {
        Iterator<Map.Entry<String, List<FeatureType>>> entries = prefixAndTypes.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, List<FeatureType>> entry = entries.next();
            String prefix = entry.getKey();
            List<FeatureType> featureTypes = entry.getValue();

            StringBuffer schemaLocation = new StringBuffer(this.wfsRootUrl);
            schemaLocation
                    .append('?')
                    .append("SERVICE=WFS&REQUEST=DescribeFeatureType&VERSION=1.0.0&TYPENAME=");// 采用wfs的默认版本1.0.0
            // For root R, prefix A and types X and Y the location becomes
            // R?SERVICE=WFS&REQUEST=DescribeFeatureType&VERSION=1.0.0&TYPENAME=A:X,A:Y followed by
            // queryString.
            schemaLocation.append(prefix).append(':').append(featureTypes.get(0).name.getLocalPart());
            for (int i = 1; i < featureTypes.size(); i++) {
                schemaLocation.append(',').append(prefix).append(':').append(featureTypes.get(i).name.getLocalPart());
            }
            schemaLocation.append(this.queryString);

            // The import namespace is taken from the group's first type only.
            String namespace = featureTypes.get(0).name.getNamespaceURI();

            XMLWriter.writeChildNode(
                    xmlnsSchema, "xs:import", new String[]{"namespace", "schemaLocation"}, new String[]{namespace, schemaLocation.toString()});
        }
    }

    /**
     * Prefers the namespace config's name for this prefix and local part. Failing that, it uses
     * the type name's own namespace if non-empty, then DEFAULT_NAMESPACE, keeping the original
     * prefix and local part in both of those cases.
     */
    private QName resolveQName(FeatureType wfsFeatureType) {
        if (this.namespaceConfig != null) {
            QName qName = this.namespaceConfig.getFeatureTypeName(wfsFeatureType.name.getPrefix(), wfsFeatureType.name
                    .getLocalPart());
            if (qName != null) {
                return qName;
            }
        }
        if (StringUtils.isNotEmpty(wfsFeatureType.name.getNamespaceURI())) {
            return new QName(wfsFeatureType.name.getNamespaceURI(), wfsFeatureType.name.getLocalPart(),
                    wfsFeatureType.name.getPrefix());
        }
        return new QName(FeatureTypeEncoder.DEFAULT_NAMESPACE, wfsFeatureType.name.getLocalPart(),
                wfsFeatureType.name.getPrefix());
    }

    /**
     * Substitution group written on every top-level feature element; it is protected so a subclass
     * can return another.
     */
    protected String featureSubstitutionGroup() {
        return "gml:_Feature";
    }
}
