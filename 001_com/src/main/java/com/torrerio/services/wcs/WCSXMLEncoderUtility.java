/*
 * Serialises WCS response objects into XML strings: the capabilities document, a list of coverage
 * descriptions, a single coverage and an exception report. The first three public encoders write
 * the XML declaration and the root start tag by string concatenation. They then build element
 * trees with XMLWriter on throw-away documents and append each fragment's text in call order, so
 * the order of calls fixes the element order. The exception report is built wholly as a tree and
 * returned as one document. Every encoder reads baseUrl, so setBaseURL has to be called first.
 */
package com.torrerio.services.wcs;

import com.torrerio.services.Node;
import com.torrerio.services.OGCException;
import com.torrerio.services.Utils;
import com.torrerio.services.XMLWriter;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.ogc.ServiceIdentification;
import com.torrerio.services.protocols.wcs.AxisType;
import com.torrerio.services.protocols.wcs.BoundingBox;
import com.torrerio.services.protocols.wcs.Coverage;
import com.torrerio.services.protocols.wcs.CoverageDescription;
import com.torrerio.services.protocols.wcs.CoverageDomain;
import com.torrerio.services.protocols.wcs.CoverageSummary;
import com.torrerio.services.protocols.wcs.Definition;
import com.torrerio.services.protocols.wcs.PossibleValues;
import com.torrerio.services.protocols.wcs.RangeType;
import com.torrerio.services.protocols.wcs.Reference;
import com.torrerio.services.protocols.wcs.SpatialDomain;
import com.torrerio.services.protocols.wcs.WCSCapabilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * WCS 将返回 XML 文档序列化为 String 的工具类。
 *
 */
public class WCSXMLEncoderUtility {

    /**
     * These are the version and encoding handed to XMLWriter.createDocument for each temporary
     * document. Only child fragments of those documents are appended, except in the exception
     * report, which returns the whole document.
     */
    private static final String VERSION = "1.0";
    private static final String ENCODING = "UTF-8";
    private static final String DEFAULT_NAMESPACE_DECL = "xmlns=\"[wcs_url]\" ";
    private static final String OGC_NAMESPACE_DECL = "xmlns:ogc=\"http://www.opengis.net/ogc\" ";
    private static final String OWS_NAMESPACE_DECL = "xmlns:ows=\"http://www.opengis.net/ows/1.1\" ";
    private static final String XLINK_NAMESPACE_DECL = "xmlns:xlink=\"http://www.w3.org/1999/xlink\" ";
    private static final String GML_NAMESPACE_DECL = "xmlns:gml=\"http://www.opengis.net/gml\" ";
    private static final String XSI_NAMESPACE_DECL = "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" ";
    private static final String SCHEMA_LOCATION_PREFIX = "xsi:schemaLocation=\"[wcs_url] ";
    private static final String OWS_TITLE = "ows:Title";
    private static final String OWS_ABSTRACT = "ows:Abstract";
    private static final String IDENTIFIER = "Identifier";

    /**
     * Service address used in every schemaLocation and as the Get and Post href of each operation.
     * It is null until setBaseURL is called, and it is concatenated as is into the header text.
     */
    private String baseUrl;

    /**
     * Helper that appends the ServiceProvider section straight into the capabilities builder.
     */
    private Utils utils = new Utils();

    /**
     * 返回 capabilities 文档
     *
     * @param wcsCapabilities capabilities 文档的对象形式
     * @return capabilities 文档字符串
     * @throws IOException
     */
    public String encode(WCSCapabilities wcsCapabilities) throws IOException {
        // One builder receives everything in a fixed order: declaration, root start tag with
        // namespaces, ServiceIdentification, ServiceProvider, OperationsMetadata, Contents,
        // closing tag. Moving a call changes the element order in the output.
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        sb.append("<Capabilities ");
        sb.append("xmlns=\"[wcs_url]\" "); //xmlns
        sb.append("xmlns:ows=\"http://www.opengis.net/ows/1.1\" ");
        sb.append("xmlns:xlink=\"http://www.w3.org/1999/xlink\" ");
        sb.append("xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" ");
        sb.append("xmlns:gml=\"http://www.opengis.net/gml\" ");

        // The ampersand is pre-escaped as &amp; because this text goes into the output as it
        // stands, while the exception report goes through writeAttributes and uses a plain &.
        sb.append("xsi:schemaLocation=\"[wcs_url] " + this.baseUrl + "?request=getschema&amp;file=wcs,[version],wcsGetCapabilities.xsd\" ");
        // The start tag closes here, but the root element stays open until the closing tag after
        // Contents.
        sb.append("version=\"[version]\">\n");

        // A null serviceIdentification is allowed and yields a default title. A null
        // coverageSummaryList is not, because writeCoverageSummaries iterates it directly.
        writeServiceIdentification(sb, wcsCapabilities.serviceIdentification);

        this.utils.setServiceProviderXML(sb, wcsCapabilities.serviceProvider);

        writeOperationsMetadata(sb);

        writeCoverageSummaries(sb, wcsCapabilities.coverageSummaryList);

        sb.append("</Capabilities>");

        return sb.toString();
    }

    /**
     * Wraps all summaries in one Contents element built on a fresh document. An empty list gives
     * an empty Contents element, and only the Contents fragment is appended, not the temporary
     * document.
     */
    private void writeCoverageSummaries(StringBuilder sb, List<CoverageSummary> coverageSummaryList) {
        Node doc = XMLWriter.createDocument(VERSION, ENCODING);

        Node contentsNode = XMLWriter.writeChildNode(doc, "Contents");
        for (CoverageSummary summary : coverageSummaryList) {
            writeCoverageSummary(contentsNode, summary);
        }
        sb.append(contentsNode.toString());
    }

    /**
     * Children are written as Title, Abstract, WGS84BoundingBox, nested CoverageSummary elements,
     * then Identifier. Nested summaries recurse into this method with the current node as parent,
     * so a tree of summaries becomes a tree of elements.
     */
    private void writeCoverageSummary(Node parentNode, CoverageSummary summary) {
        Node summaryNode = XMLWriter.writeChildNode(parentNode, "CoverageSummary");
        if (summary.title != null) {
            XMLWriter.writeChildNode(summaryNode, OWS_TITLE, summary.title);
        }

        if (summary.description != null) {
            XMLWriter.writeChildNode(summaryNode, OWS_ABSTRACT, summary.description);
        }

        if (summary.wgs84BoundingBox != null) {
            // Each corner is written as x and y joined by one space. Both corners are read without
            // null checks, so a box needs both set.
            Node wgs84Node = XMLWriter.writeChildNode(summaryNode, "ows:WGS84BoundingBox");
            XMLWriter.writeChildNode(wgs84Node, "ows:LowerCorner",
                    summary.wgs84BoundingBox.lowerCorner.x + " " + summary.wgs84BoundingBox.lowerCorner.y);

            XMLWriter.writeChildNode(wgs84Node, "ows:UpperCorner",
                    summary.wgs84BoundingBox.upperCorner.x + " " + summary.wgs84BoundingBox.upperCorner.y);
        }

        if (summary.coverageSummaryList != null) {
            for (CoverageSummary innerSummary : summary.coverageSummaryList) {
                writeCoverageSummary(summaryNode, innerSummary);
            }
        }

        // Identifier is written last and without a null check, unlike the optional elements above.
        XMLWriter.writeChildNode(summaryNode, IDENTIFIER, summary.identifier);
    }

    /**
     * Elements come out as Title, Abstract, Keywords, ServiceType, two ServiceTypeVersion entries,
     * Fees, AccessConstraints. With a null argument, only the default title and the fixed service
     * type and versions are written.
     */
    private void writeServiceIdentification(StringBuilder sb, ServiceIdentification serviceIdentification) {

        Node doc = XMLWriter.createDocument(VERSION, ENCODING);
        Node serviceIdentificationNode = XMLWriter.writeChildNode(doc, "ows:ServiceIdentification");

        // The title falls back to the fixed default text in two cases: when the whole argument is
        // null and when only its title is null.
        if (serviceIdentification == null) {
            XMLWriter.writeChildNode(serviceIdentificationNode, OWS_TITLE, "Web Coverage Service - SuperMap");
        } else {
            String title = (serviceIdentification.title == null) ? "Web Coverage Service - SuperMap" : serviceIdentification.title;
            XMLWriter.writeChildNode(serviceIdentificationNode, OWS_TITLE, title);
            if (serviceIdentification.description != null) {
                XMLWriter.writeChildNode(serviceIdentificationNode, OWS_ABSTRACT, serviceIdentification.description);
            }
            if (serviceIdentification.keywords != null) {
                // Null entries are dropped, so keywords of 'dem', null, 'slope' give two Keyword
                // elements.
                List<String> realKeywords = new ArrayList<String>();
                for (String item : serviceIdentification.keywords) {
                    if (item != null) {
                        realKeywords.add(item);
                    }
                }
                // If the list is empty or every entry is null, no Keywords element is written
                // rather than an empty one.
                if (realKeywords.size() != 0) {
                    Node keywordsNode = XMLWriter.writeChildNode(serviceIdentificationNode, "ows:Keywords");
                    String[] keywordNames = new String[realKeywords.size()];
                    realKeywords.toArray(keywordNames);
                    XMLWriter.writeChildNodes(keywordsNode, "ows:Keyword", keywordNames);
                }
            }
        }
        // Always written, after any keywords and before fees, whatever the input.
        XMLWriter.writeChildNode(serviceIdentificationNode, "ows:ServiceType", "WCS");
        XMLWriter.writeChildNode(serviceIdentificationNode, "ows:ServiceTypeVersion", "1.1.1");
        XMLWriter.writeChildNode(serviceIdentificationNode, "ows:ServiceTypeVersion", "1.1.2");

        // Checked a second time because Fees and AccessConstraints come after the version
        // elements.
        if (serviceIdentification != null) {
            if (serviceIdentification.fees != null) {
                XMLWriter.writeChildNode(serviceIdentificationNode, "ows:Fees", serviceIdentification.fees);
            }
            if (serviceIdentification.accessConstraints != null) {
                XMLWriter.writeChildNode(serviceIdentificationNode, "ows:AccessConstraints", serviceIdentification.accessConstraints);
            }
        }

        sb.append(serviceIdentificationNode.toString());
    }


    /**
     * Writes the three operations in fixed order, each pointing at baseUrl. This text is indented
     * by hand because it bypasses XMLWriter.
     */
    private void writeOperationsMetadata(StringBuilder sb) {
        sb.append("<ows:OperationsMetadata>\n");

        writeOperation(sb, "GetCapabilities", this.baseUrl);

        writeOperation(sb, "DescribeCoverage", this.baseUrl);

        writeOperation(sb, "GetCoverage", this.baseUrl);

        sb.append("</ows:OperationsMetadata>\n");
    }

    /**
     * Both Get and Post hrefs are baseUrl with a trailing question mark; with a null baseUrl the
     * text reads null?. Only GetCoverage, matched ignoring case, gets the store parameter, placed
     * after DCP inside the Operation element. The name and URL go in without escaping.
     */
    private void writeOperation(StringBuilder sb, String operationName, String onlineResource) {
        sb.append("  <ows:Operation name=\"").append(operationName).append("\">\n");
        sb.append("    <ows:DCP>\n");
        sb.append("      <ows:HTTP>\n");
        sb.append("        <ows:Get xlink:href=\"").append(onlineResource).append("?\">\n");
        sb.append("        </ows:Get>\n");
        sb.append("        <ows:Post xlink:href=\"").append(onlineResource).append("?\">\n");
        sb.append("        </ows:Post>\n");
        sb.append("      </ows:HTTP>\n");
        sb.append("    </ows:DCP>\n");
        if ("GetCoverage".equalsIgnoreCase(operationName)) {
            writeStoreParameter(sb);
        }
        sb.append("  </ows:Operation>\n");
    }

    /**
     * Declares a store parameter whose allowed values are True and False. It is written without
     * newlines or indentation, unlike the surrounding operation text.
     */
    private void writeStoreParameter(StringBuilder sb) {
        sb.append("<ows:Parameter name=\"store\">");
        sb.append("<ows:AllowedValues>");
        sb.append("<ows:Value>True</ows:Value> ");
        sb.append("<ows:Value>False</ows:Value> ");
        sb.append("</ows:AllowedValues>");
        sb.append("</ows:Parameter>");
    }

    /**
     * 将 DescribeCoverage 返回的结果返回
     *
     * @param coverageDescriptions DescribeCoverage 的结果
     * @return DescribeCoverage 的 XML 文档字符串
     * @throws IOException
     */
    public String encode(List<CoverageDescription> coverageDescriptions) throws IOException {
        // Unlike the capabilities encoder, no newline follows the declaration, and the root
        // declares only the default, ows and xsi namespaces. Each description is rendered into its
        // own temporary document and appended in list order. A null list fails in the loop; an
        // empty one gives a root with no children.
        StringBuffer sb = new StringBuffer();

        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        sb.append("<CoverageDescriptions ");
        sb.append("xmlns=\"[wcs_url]\" "); //xmlns
        sb.append("xmlns:ows=\"http://www.opengis.net/ows/1.1\" ");
        sb.append("xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" ");
        sb.append("xsi:schemaLocation=\"[wcs_url] " + this.baseUrl + "?request=getschema&amp;file=wcs,[version],wcsDescribeCoverage.xsd\">");

        for (CoverageDescription description : coverageDescriptions) {
            writeCoverageDescription(sb, description);
        }

        sb.append("</CoverageDescriptions>");

        return sb.toString();
    }

    /**
     * Children are written as Title, Abstract, Keywords, Identifier, Domain, Range, SupportedCRS
     * entries, SupportedFormat entries. Title, Abstract and Identifier have no null check. The
     * domain and both supported lists must be non-null because the helpers dereference them, while
     * range may be null.
     */
    private void writeCoverageDescription(StringBuffer sb, CoverageDescription description) {
        Node doc = XMLWriter.createDocument(VERSION, ENCODING);
        Node descriptionNode = XMLWriter.writeChildNode(doc, "CoverageDescription");
        XMLWriter.writeChildNode(descriptionNode, OWS_TITLE, description.title);
        XMLWriter.writeChildNode(descriptionNode, OWS_ABSTRACT, description.description);
        // Keywords is written only for a non-empty list, and each entry, including a null one,
        // becomes a Keyword element.
        if (description.keywords != null && description.keywords.size() > 0) {
            Node keywordsNode = XMLWriter.writeChildNode(descriptionNode, "ows:Keywords");
            for (String keyword : description.keywords) {
                XMLWriter.writeChildNode(keywordsNode, "ows:Keyword", keyword);
            }
        }
        XMLWriter.writeChildNode(descriptionNode, IDENTIFIER, description.identifier);
        writeDomain(descriptionNode, description.domain);

        writeRange(descriptionNode, description.range);

        writeSupportedCRSs(descriptionNode, description.supportedCRSList);

        writeSupportedFormats(descriptionNode, description.supportedFormatList);
        sb.append(descriptionNode.toString());
    }

    /**
     * One SupportedFormat element per entry; an empty list writes none.
     */
    private void writeSupportedFormats(Node parentNode, List<String> supportedFormatList) {
        for (String format : supportedFormatList) {
            XMLWriter.writeChildNode(parentNode, "SupportedFormat", format);
        }
    }

    /**
     * One SupportedCRS element per entry; an empty list writes none.
     */
    private void writeSupportedCRSs(Node parentNode, List<String> supportedCRSList) {
        for (String crs : supportedCRSList) {
            XMLWriter.writeChildNode(parentNode, "SupportedCRS", crs);
        }
    }

    /**
     * A null range writes no Range element at all. Title, Abstract and Identifier all get the
     * identifier prefixed with Field_, so an identifier of 1 gives Field_1 in all three.
     */
    private void writeRange(Node parentNode, RangeType range) {
        if (range == null) {
            return;
        }
        Node rangeNode = XMLWriter.writeChildNode(parentNode, "Range");
        Node fieldNode = XMLWriter.writeChildNode(rangeNode, "Field");
        XMLWriter.writeChildNode(fieldNode, OWS_TITLE, "Field_" + range.identifier);
        XMLWriter.writeChildNode(fieldNode, OWS_ABSTRACT, "Field_" + range.identifier);
        XMLWriter.writeChildNode(fieldNode, IDENTIFIER, "Field_" + range.identifier);

        // Under Field, Definition comes first, then NullValue entries, InterpolationMethods and
        // finally Axis elements.
        if (range.definition != null) {
            writeDefinition(fieldNode, range.definition);
        }


        if (range.nullValueList != null) {
            for (String value : range.nullValueList) {
                XMLWriter.writeChildNode(fieldNode, "NullValue", value);
            }
        }

        // interpolationMethods must be non-null and hold at least one entry. The list is iterated
        // directly, and its first element is read again for Default, which throws on an empty
        // list.
        Node interpolationMethodNode = XMLWriter.writeChildNode(fieldNode, "InterpolationMethods");
        for (String method : range.interpolationMethods) {
            XMLWriter.writeChildNode(interpolationMethodNode, "InterpolationMethod", method);
        }
        //Todo 暂时默认第一个为默认值
        XMLWriter.writeChildNode(interpolationMethodNode, "Default", range.interpolationMethods.get(0));
        // Axis elements are written only for a non-empty list, after InterpolationMethods.
        if (range.axisList != null && range.axisList.size() > 0) {
            writeAxes(fieldNode, range.axisList);
        }
    }

    /**
     * Each axis becomes an Axis element with an identifier attribute, an AvailableKeys child
     * holding one Key per entry, and an optional DataType. availableKeys must be non-null; an
     * empty one leaves AvailableKeys without children.
     */
    private void writeAxes(Node parentNode, List<AxisType> axisList) {

        for (AxisType axisInfo : axisList) {
            // Names and values are matched by index, so these two arrays must keep the same length
            // and order.
            String[] attributesNames = new String[]{"identifier"};
            String[] values = new String[]{axisInfo.identifier};
            Node axesNode = XMLWriter.writeChildNode(parentNode, "Axis", attributesNames, values);
            Node keysNode = XMLWriter.writeChildNode(axesNode, "AvailableKeys");
            for (String str : axisInfo.availableKeys) {
                XMLWriter.writeChildNode(keysNode, "Key", str);
            }

            if (axisInfo.dataType != null) {
                XMLWriter.writeChildNode(axesNode, "ows:DataType", axisInfo.dataType);
            }
        }
    }

    /**
     * 将 Definition 序列化为 XML 文档节点并插入父节点
     *
     * @param parentNode
     * @param definition 将要转为 XML 元素的 Definition 对象
     */
    private void writeDefinition(Node parentNode, Definition definition) {
        // Definition holds the possible-values element first, then DefaultValue, then DataType,
        // and each part is optional.
        if (definition == null) {
            return;
        }
        Node definitionNode = XMLWriter.writeChildNode(parentNode, "Definition");

        if (definition.possibleValues != null) {
            PossibleValues possibleValues = definition.possibleValues;
            // At most one possible-values form is written, chosen by type. A type matching none of
            // the four constants, including null, writes nothing here, since equals on a constant
            // with a null argument is false.
            if (PossibleValues.ValueType.AllowedValues.equals(possibleValues.type)) {
                Node allowedValuesNode = XMLWriter.writeChildNode(definitionNode, "ows:AllowedValues");
                // Listed values win over the range. minValue and maxValue are written only when
                // values is null or empty, each turned into text by string concatenation.
                if (possibleValues.values != null && possibleValues.values.size() > 0) {
                    for (String value : possibleValues.values) {
                        XMLWriter.writeChildNode(allowedValuesNode, "ows:Value", value);
                    }
                } else {
                    Node rangeNode = XMLWriter.writeChildNode(allowedValuesNode, "ows:Range");
                    XMLWriter.writeChildNode(rangeNode, "ows:MinimumValue", possibleValues.minValue + "");
                    XMLWriter.writeChildNode(rangeNode, "ows:MaximumValue", possibleValues.maxValue + "");
                }
            } else if (PossibleValues.ValueType.AnyValue.equals(possibleValues.type)) {
                // AnyValue, NoValues and ValuesReference are written as empty marker elements.
                XMLWriter.writeChildNode(definitionNode, "ows:AnyValue");
            } else if (PossibleValues.ValueType.NoValues.equals(possibleValues.type)) {
                XMLWriter.writeChildNode(definitionNode, "ows:NoValues");
            } else if (PossibleValues.ValueType.ValuesReference.equals(possibleValues.type)) {
                XMLWriter.writeChildNode(definitionNode, "ows:ValuesReference");
            }
        }

        // An empty default value is treated the same as a missing one.
        if (definition.defaultValue != null && definition.defaultValue.length() > 0) {
            XMLWriter.writeChildNode(definitionNode, "ows:DefaultValue", definition.defaultValue);
        }

        if (definition.dataType != null) {
            XMLWriter.writeChildNode(definitionNode, "ows:DataType", definition.dataType);
        }
    }

    /**
     * Domain holds only SpatialDomain. domain must be non-null because writeSpatialDomain reads
     * its spatialDomain field directly.
     */
    private void writeDomain(Node parentNode, CoverageDomain domain) {
        Node domainNode = XMLWriter.writeChildNode(parentNode, "Domain");
        writeSpatialDomain(domainNode, domain);
    }

    /**
     * Bounding boxes come first, then an optional GridCRS with srsName, GridBaseCRS, GridType,
     * GridOrigin, GridOffsets and GridCS in that order. boundingBoxList must be non-null. Inside
     * GridCRS, GridBaseCRS is unconditional and gridOffsets must be non-null.
     */
    private void writeSpatialDomain(Node parentNode, CoverageDomain domain) {
        SpatialDomain spatialDomain = domain.spatialDomain;
        Node spatialDomainNode = XMLWriter.writeChildNode(parentNode, "SpatialDomain");

        for (BoundingBox boundingBox : spatialDomain.boundingBoxList) {
            writeBoundingBox(spatialDomainNode, boundingBox);
        }

        if (spatialDomain.gridCRS != null) {
            Node gridCRSNode = XMLWriter.writeChildNode(spatialDomainNode,
                    "GridCRS");
            if (spatialDomain.gridCRS.srsName != null) {
                XMLWriter.writeChildNode(gridCRSNode, "srsName", spatialDomain.gridCRS.srsName);
            }
            XMLWriter.writeChildNode(gridCRSNode, "GridBaseCRS", spatialDomain.gridCRS.gridBaseCRS);

            if (spatialDomain.gridCRS.gridType != null) {
                XMLWriter.writeChildNode(gridCRSNode, "GridType",
                        spatialDomain.gridCRS.gridType);
            }

            if (spatialDomain.gridCRS.gridOrigin != null && spatialDomain.gridCRS.gridOrigin.size() > 0) {//TODO 是否必须？
                // The bracketed list text loses its first and last characters, then its commas. A
                // list of 0.5 and -0.5 prints as [0.5, -0.5], becomes 0.5, -0.5, then 0.5 -0.5.
                String origin = spatialDomain.gridCRS.gridOrigin.toString();
                origin = origin.substring(1, origin.length() - 1).replace(",", "");
                XMLWriter.writeChildNode(gridCRSNode, "GridOrigin", origin);
            }

            // Same conversion as the origin, but without the null or empty check. Offsets 10.0,
            // 0.0, 0.0, -10.0 become 10.0 0.0 0.0 -10.0, and an empty list gives an empty string,
            // since nothing lies between its two brackets.
            String gridOffsets = spatialDomain.gridCRS.gridOffsets.toString();
            gridOffsets = gridOffsets.substring(1, gridOffsets.length() - 1).replace(",", "");

            XMLWriter.writeChildNode(gridCRSNode, "GridOffsets", gridOffsets);

            if (spatialDomain.gridCRS.gridCS != null) {
                XMLWriter.writeChildNode(gridCRSNode, "GridCS", spatialDomain.gridCRS.gridCS);
            }
        }
    }

    /**
     * Writes crs and dimensions as attributes only when set, then the two corners as x and y
     * joined by a space.
     */
    private void writeBoundingBox(Node parentNode, BoundingBox boundingBox) {
        Node boundingBoxNode = XMLWriter.writeChildNode(parentNode, "ows:BoundingBox");

        // Names and values are collected in parallel so that an omitted attribute drops out of
        // both lists together and positions stay aligned.
        List<String> boundingBoxAttrNames = new ArrayList<String>();
        List<String> boundingBoxAttrValues = new ArrayList<String>();
        if (boundingBox.crs != null) {
            boundingBoxAttrNames.add("crs");
            boundingBoxAttrValues.add(boundingBox.crs);
        }

        // Zero counts as unset: dimensions of 2 gives dimensions="2", while 0 adds no attribute.
        if (boundingBox.dimensions != 0) {
            boundingBoxAttrNames.add("dimensions");
            boundingBoxAttrValues.add(boundingBox.dimensions + "");
        }

        String[] attributeNamesForBBOX = new String[boundingBoxAttrNames.size()];
        String[] attributeValuesForBBOX = new String[boundingBoxAttrValues.size()];
        boundingBoxAttrNames.toArray(attributeNamesForBBOX);
        boundingBoxAttrValues.toArray(attributeValuesForBBOX);
        // With neither attribute set, both arrays passed here are empty.
        XMLWriter.writeAttributes(boundingBoxNode, attributeNamesForBBOX, attributeValuesForBBOX);

        XMLWriter.writeChildNode(boundingBoxNode, "ows:LowerCorner",
                boundingBox.lowerCorner.x + " " + boundingBox.lowerCorner.y);

        XMLWriter.writeChildNode(boundingBoxNode, "ows:UpperCorner",
                boundingBox.upperCorner.x + " " + boundingBox.upperCorner.y);
    }

    /**
     * 将 Coverage 的对象形式转为 Coverage 的 XML 文档字符串
     *
     * @param coverage
     * @return
     * @throws IOException
     */
    public String encode(Coverage coverage) throws IOException {
        // Wraps a single Coverage in a Coverages root that declares xlink, ogc, ows, gml and xsi
        // namespaces besides the default.
        StringBuffer sb = new StringBuffer();

        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        sb.append("<Coverages ");
        sb.append("xmlns=\"[wcs_url]\" "); //xmlns
        sb.append("xmlns:xlink=\"http://www.w3.org/1999/xlink\" ");
        sb.append("xmlns:ogc=\"http://www.opengis.net/ogc\" ");
        sb.append("xmlns:ows=\"http://www.opengis.net/ows/1.1\" ");
        sb.append("xmlns:gml=\"http://www.opengis.net/gml\" ");
        sb.append("xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" ");
        sb.append("xsi:schemaLocation=\"[wcs_url] " + this.baseUrl + "?request=getschema&amp;file=wcs,[version],wcsCoverages.xsd\">");

        writeCoverage(sb, coverage);

        sb.append("</Coverages>");

        return sb.toString();
    }

    /**
     * Writes Title, Abstract and ows:Identifier, then the references. Unlike the description
     * encoder, Identifier here carries the ows prefix.
     */
    private void writeCoverage(StringBuffer sb, Coverage coverage) {
        Node doc = XMLWriter.createDocument(VERSION, ENCODING);

        Node coverageNode = XMLWriter.writeChildNode(doc, "Coverage");

        XMLWriter.writeChildNode(coverageNode, OWS_TITLE, coverage.title);
        XMLWriter.writeChildNode(coverageNode, OWS_ABSTRACT, coverage.description);
        XMLWriter.writeChildNode(coverageNode, "ows:Identifier", coverage.identifier);

        writeReferences(coverageNode, coverage.referenceList);
        sb.append(coverageNode.toString());
    }

    /**
     * referenceList must be non-null. Each reference becomes an ows:Reference element with no
     * children, carrying xlink:href and xlink:role only for values that are non-null; a reference
     * with neither gets empty attribute arrays.
     */
    private void writeReferences(Node parentNode, List<Reference> referenceList) {
        for (Reference reference : referenceList) {
            Node referenceNode = XMLWriter.writeChildNode(parentNode, "ows:Reference");

            List<String> referenceAttrNames = new ArrayList<String>();
            List<String> referenceAttrVaues = new ArrayList<String>();

            if (reference.href != null) {
                referenceAttrNames.add("xlink:href");
                referenceAttrVaues.add(reference.href);
            }
            if (reference.role != null) {
                referenceAttrNames.add("xlink:role");
                referenceAttrVaues.add(reference.role);
            }
            String[] attributeNamesForReference = new String[referenceAttrNames.size()];
            String[] attributeValuesForReference = new String[referenceAttrVaues.size()];
            referenceAttrNames.toArray(attributeNamesForReference);
            referenceAttrVaues.toArray(attributeValuesForReference);
            XMLWriter.writeAttributes(referenceNode, attributeNamesForReference, attributeValuesForReference);
        }
    }


    /**
     * 将异常报告获取对象形式转为 XML 文档字符串
     *
     * @param ex
     * @return
     * @throws IOException
     */
    public String encode(OGCException ex) throws IOException {
        //@formatter:off
        Node doc = XMLWriter.createDocument(VERSION, ENCODING);
        // The whole report is built as a node tree, with version, schema location and namespaces
        // written as attributes on the root rather than as hand-written text.
        Node exceptionReportNode = XMLWriter.writeChildNode(doc, "ows:ExceptionReport");

        // These four names line up by index with the four values below.
        String[] pAttributesNames = new String[]{"version", "xsi:schemaLocation","xmlns:ows","xmlns:xsi"};
        String xsi_schema_location = "http://www.opengis.net/ows/1.1 "
                + baseUrl + "?request=getschema&file=ows,1.1.0,owsAll.xsd";
        String[] pAttributesValues = new String[]{"1.1.0", xsi_schema_location, "http://www.opengis.net/ows/1.1", "http://www.w3.org/2001/XMLSchema-instance"};
        XMLWriter.writeAttributes(exceptionReportNode, pAttributesNames, pAttributesValues);

        Node exceptionNode = XMLWriter.writeChildNode(exceptionReportNode, "ows:Exception");

        List<String> referenceAttrNames = new ArrayList<String>();
        List<String> referenceAttrVaues = new ArrayList<String>();

        // exceptionCode is always passed; locator is added only when it has at least one
        // character.
        referenceAttrNames.add("exceptionCode");
        referenceAttrVaues.add(ex.getCode());
        if(ex.getLocator() != null && ex.getLocator().length() > 0){
            referenceAttrNames.add("locator");
            referenceAttrVaues.add(ex.getLocator());
        }
        String[] attributeNamesForReference = new String[referenceAttrNames.size()];
        String[] attributeValuesForReference = new String[referenceAttrVaues.size()];
        referenceAttrNames.toArray(attributeNamesForReference);
        referenceAttrVaues.toArray(attributeValuesForReference);
        XMLWriter.writeAttributes(exceptionNode, attributeNamesForReference, attributeValuesForReference);

        XMLWriter.writeChildNode(exceptionNode,"ows:ExceptionText", ex.getMessage());

        // The whole document is returned, not a child node, unlike the other encoders, which
        // append fragments to hand-built text.
        return doc.toString();
    }
    //@formatter:on

    public void setBaseURL(String baseURL) {
        // Stored as given and read by every encoder on this instance. It must be set before the
        // first encode call, and one instance holds one base URL at a time.
        this.baseUrl = baseURL;
    }

}
