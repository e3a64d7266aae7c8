/*
 * Turns WCS data objects into XML text: a capabilities document, a set of coverage descriptions, a
 * coverage result with references, and an OWS exception report. Each of the first three encode
 * methods writes its XML declaration and root element by string concatenation, then fills the root
 * with fragments built as Node trees through XMLWriter and appended as text; the exception report
 * is built entirely as a tree. The only shared state is baseURL, which goes into every schema
 * location and every operation link, so setBaseURL has to be called before any encode call. The
 * private write methods walk down the model objects, and the order of their calls fixes the order
 * of child elements in the output.
 */
package com.torrerio.services.wcs.impl;

import com.torrerio.services.Node;
import com.torrerio.services.OGCException;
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
import com.torrerio.services.util.CoordinateConversionTool;
import com.torrerio.services.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Instances hold state only through baseURL, so one instance reuses whatever URL was last set for
 * all later encode calls.
 */
class WCSXMLEncoderUtility {

    private static final String XML_VERSION = "1.0";
    private static final String ENCODING =	"UTF-8";

    /**
     * Every namespace constant ends with a space so the constants can be concatenated straight
     * into an opening tag; the bracketed [wcs_url] and [version] markers in these strings are not
     * replaced by any method in this class.
     */
    private static final String WCS_NAMESPACE_ATTR = "xmlns=\"[wcs_url]\" ";
    private static final String OGC_NAMESPACE_ATTR = "xmlns:ogc=\"http://www.opengis.net/ogc\" ";
    private static final String OWS_NAMESPACE_ATTR = "xmlns:ows=\"http://www.opengis.net/ows/1.1\" ";
    private static final String XLINK_NAMESPACE_ATTR = "xmlns:xlink=\"http://www.w3.org/1999/xlink\" ";
    private static final String GML_NAMESPACE_ATTR = "xmlns:gml=\"http://www.opengis.net/gml\" ";
    private static final String XSI_NAMESPACE_ATTR = "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" ";
    /**
     * Opens the schemaLocation value with a quote it does not close; each encode method appends
     * the base URL and schema file path, then writes the closing quote itself.
     */
    private static final String SCHEMA_LOCATION_ATTR = "xsi:schemaLocation=\"[wcs_url] ";

    private static final String OWS_TITLE = "ows:Title";
    private static final String OWS_ABSTRACT = "ows:Abstract";
    private static final String IDENTIFIER_ELEMENT = "Identifier";

    /**
     * Starts as null; until setBaseURL runs, string concatenation writes the text null in its
     * place in schema locations and operation links.
     */
    private String baseURL;

    public WCSXMLEncoderUtility() {

    }

    /**
     * Builds the capabilities document in four sections, service identification, service provider,
     * operations metadata and contents, in that fixed order, between a hand-written XML
     * declaration and the Capabilities root. Unlike the other encode methods, it ends the
     * declaration and the root tag with newlines.
     */
    public String encode(WCSCapabilities wcsCapabilities) throws IOException {
        StringBuilder xmlString = new StringBuilder();

        xmlString.append("<?xml version=\"" +  XML_VERSION + "\" encoding=\"" + ENCODING+ "\"?>" + "\n");
        // The root tag carries the version attribute and a schema location ending in
        // wcsGetCapabilities.xsd; the ampersand is written as &amp; because this text goes into
        // the output raw rather than through XMLWriter.
        xmlString.append("<Capabilities " + WCS_NAMESPACE_ATTR + OWS_NAMESPACE_ATTR +
                XLINK_NAMESPACE_ATTR + XSI_NAMESPACE_ATTR + GML_NAMESPACE_ATTR
                 + SCHEMA_LOCATION_ATTR + baseURL + "?request=getschema&amp;file=wcs,[version],wcsGetCapabilities.xsd" + "\" " + "version=\"[version]\"" +">" + "\n");

        appendServiceIdentification(xmlString, wcsCapabilities.serviceIdentification);
        // The service provider section is written by the shared Utils helper directly into the
        // same builder, so it lands between identification and operations.
        Utils.setServiceProviderXML(xmlString, wcsCapabilities.serviceProvider);

        appendOperationsMetadata(xmlString);
        appendCoverageSummaries(xmlString, wcsCapabilities.coverageSummaryList);

        xmlString.append("</Capabilities>");

        return xmlString.toString();
    }

    /**
     * Builds Contents as a child of a throwaway document and appends only that element's text; an
     * empty list yields an empty Contents element, and a null list fails with NullPointerException
     * in the for-each.
     */
    private void appendCoverageSummaries(StringBuilder xmlString, List<CoverageSummary> coverageSummaryList) {
        Node document = XMLWriter.createDocument(XML_VERSION, ENCODING);
        Node contentsElement = XMLWriter.writeChildNode(document, "Contents");
        for (CoverageSummary coverageSummary : coverageSummaryList) {
            writeCoverageSummary(contentsElement, coverageSummary);
        }
        xmlString.append(contentsElement.toString());
    }

    /**
     * Writes one CoverageSummary and recurses into nested summaries, so a tree of summaries
     * becomes nested elements of the same name. Title, Abstract and the WGS84 box are optional,
     * while Identifier is written last for every summary, after any nested children, without a
     * null check.
     */
    private void writeCoverageSummary(Node parent, CoverageSummary coverageSummary) {
        Node summaryElement = XMLWriter.writeChildNode(parent, "CoverageSummary");
        if (coverageSummary.title != null) {
            XMLWriter.writeChildNode(summaryElement, OWS_TITLE, coverageSummary.title);
        }

        if (coverageSummary.description != null) {
            XMLWriter.writeChildNode(summaryElement, OWS_ABSTRACT, coverageSummary.description);
        }

        if (coverageSummary.wgs84BoundingBox != null) {
            Node wgs84boundingBoxElement = XMLWriter.writeChildNode(summaryElement, "ows:WGS84BoundingBox");
            Point2D lowerCorner = coverageSummary.wgs84BoundingBox.lowerCorner;
            // Each corner is written as x then y separated by one space, e.g. x 116.3 and y 39.9
            // give 116.3 39.9; no EPSG:4326 axis adjustment is applied here, unlike in
            // writeBoundingBox.
            XMLWriter.writeChildNode(wgs84boundingBoxElement, "ows:LowerCorner", lowerCorner.x + " " + lowerCorner.y);
            Point2D upperCorner = coverageSummary.wgs84BoundingBox.upperCorner;
            XMLWriter.writeChildNode(wgs84boundingBoxElement, "ows:UpperCorner", upperCorner.x + " " + upperCorner.y);
        }

        if (coverageSummary.coverageSummaryList != null) {
            for (CoverageSummary subSummary : coverageSummary.coverageSummaryList) {
                writeCoverageSummary(summaryElement, subSummary);
            }
        }

        XMLWriter.writeChildNode(summaryElement, IDENTIFIER_ELEMENT, coverageSummary.identifier);
    }

    /**
     * Writes ServiceIdentification with a fixed default title used both when the whole object is
     * null and when only its title is null. Abstract and keywords come only from a non-null
     * object; ServiceType and the two versions 1.1.1 and 1.1.2 are always written, followed by
     * optional Fees and AccessConstraints.
     */
    private void appendServiceIdentification(StringBuilder xmlString, ServiceIdentification serviceIdentification) {
        Node document = XMLWriter.createDocument(XML_VERSION, ENCODING);
        Node identification = XMLWriter.writeChildNode(document, "ows:ServiceIdentification");
        if (serviceIdentification != null) {
            XMLWriter.writeChildNode(identification, OWS_TITLE, serviceIdentification.title != null ? serviceIdentification.title
                    : "Web Coverage Service - SuperMap");
            if (serviceIdentification.description != null) {
                XMLWriter.writeChildNode(identification, OWS_ABSTRACT, serviceIdentification.description);
            }
            // The keyword elements are added by Utils under the identification node at this point,
            // so they land after Abstract and before ServiceType.
            Utils.getKeywordsNode(serviceIdentification, identification);
        } else {
            XMLWriter.writeChildNode(identification, OWS_TITLE, "Web Coverage Service - SuperMap");
        }
        XMLWriter.writeChildNode(identification, "ows:ServiceType", "WCS");
        XMLWriter.writeChildNode(identification, "ows:ServiceTypeVersion", "1.1.1");
        XMLWriter.writeChildNode(identification, "ows:ServiceTypeVersion", "1.1.2");

        // A second null check is needed because Fees and AccessConstraints must follow the type
        // and version elements, which are written for both branches above.
        if (serviceIdentification != null) {
            if (serviceIdentification.fees != null) {
                XMLWriter.writeChildNode(identification, "ows:Fees", serviceIdentification.fees);
            }
            if (serviceIdentification.accessConstraints != null) {
                XMLWriter.writeChildNode(identification, "ows:AccessConstraints", serviceIdentification.accessConstraints);
            }
        }

        xmlString.append(identification.toString());
    }

    /**
     * Lists the three operations in a fixed order, each pointing at the same baseURL for both GET
     * and POST.
     */
    private void appendOperationsMetadata(StringBuilder xmlString) {
        xmlString.append("<ows:OperationsMetadata>" + "\n");

        appendOperation(xmlString,"GetCapabilities",this.baseURL);
        appendOperation(xmlString,"DescribeCoverage",this.baseURL);
        appendOperation(xmlString,"GetCoverage",this.baseURL);

        xmlString.append("</ows:OperationsMetadata>" + "\n");
    }

    /**
     * Writes one operation block with indentation spaces and newlines; the link is the given URL
     * with a question mark appended, so a base URL U becomes U? for both methods. The
     * case-insensitive name check means only the GetCoverage call gets the store parameter, placed
     * after DCP and before the closing tag.
     */
    private void appendOperation(StringBuilder xmlString, String name, String url) {
        xmlString.append("  <ows:Operation name=\"" + name + "\">" + "\n");
        xmlString.append("    <ows:DCP>" + "\n");
        xmlString.append("      <ows:HTTP>" + "\n");
        xmlString.append("        <ows:Get xlink:href=\"" + url + "?" + "\">" + "\n");
        xmlString.append("        </ows:Get>" + "\n");
        xmlString.append("        <ows:Post xlink:href=\"" + url + "?" + "\">" + "\n");
        xmlString.append("        </ows:Post>" + "\n");
        xmlString.append("      </ows:HTTP>" + "\n");
        xmlString.append("    </ows:DCP>" + "\n");
        if ("GetCoverage".equalsIgnoreCase(name)) {
            appendStoreParameter(xmlString);
        }
        xmlString.append("  </ows:Operation>" + "\n");
    }

    /**
     * Declares the store parameter with allowed values True and False; these appends add no
     * newlines, and a space follows each Value element.
     */
    private void appendStoreParameter(StringBuilder xmlString) {
        xmlString.append("<ows:Parameter name=\"store\">");
        	xmlString.append("<ows:AllowedValues>");
        		xmlString.append("<ows:Value>True</ows:Value> ");
        		xmlString.append("<ows:Value>False</ows:Value> ");
        	xmlString.append("</ows:AllowedValues>");
        xmlString.append("</ows:Parameter>");
    }

    /**
     * encode List<CoverageDescription>
     *
     * @param coverageDescriptionList
     * List<CoverageDescription> to encode
     * @return xml string after encoding
     * @throws IOException
     */
    public String encode(List<CoverageDescription> coverageDescriptionList) throws IOException {
        // Collects all descriptions under one CoverageDescriptions root in list order; a null list
        // fails with NullPointerException and an empty list gives an empty root. This root
        // declares only the default, ows and xsi namespaces, carries no version attribute, and no
        // newlines are added.
        StringBuffer xmlString = new StringBuffer();
        xmlString.append("<?xml version=\"" + XML_VERSION + "\" encoding=\"" + ENCODING + "\"?>");
        // The schema location here ends in wcsDescribeCoverage.xsd, followed by the closing quote
        // for the attribute opened by SCHEMA_LOCATION_ATTR.
        xmlString.append("<CoverageDescriptions " + WCS_NAMESPACE_ATTR + OWS_NAMESPACE_ATTR +
                XSI_NAMESPACE_ATTR + SCHEMA_LOCATION_ATTR + baseURL + "?request=getschema&amp;file=wcs,[version],wcsDescribeCoverage.xsd" + "\">");

        for (CoverageDescription description : coverageDescriptionList) {
            appendCoverageDescription(xmlString, description);
        }

        xmlString.append("</CoverageDescriptions>");
        return xmlString.toString();
    }

    /**
     * Builds one CoverageDescription tree in the order Title, Abstract, optional Keywords,
     * Identifier, Domain, Range, each SupportedCRS and each SupportedFormat, then appends the
     * element's text. Title, Abstract and Identifier have no null check; the domain and the CRS
     * and format lists must be non-null, while a null range just omits Range.
     */
    private void appendCoverageDescription(StringBuffer xmlString, CoverageDescription coverageDescription) {
        Node document = XMLWriter.createDocument(XML_VERSION, ENCODING);

        Node element = XMLWriter.writeChildNode(document, "CoverageDescription");
        XMLWriter.writeChildNode(element, OWS_TITLE, coverageDescription.title);
        XMLWriter.writeChildNode(element, OWS_ABSTRACT, coverageDescription.description);

        // Keywords is written only for a non-null, non-empty list, so an empty list leaves no
        // empty Keywords element behind.
        if (coverageDescription.keywords != null && coverageDescription.keywords.size() > 0) {
            Node keywordseElement = XMLWriter.writeChildNode(element, "ows:Keywords");
            for (String keyword : coverageDescription.keywords) {
                XMLWriter.writeChildNode(keywordseElement, "ows:Keyword", keyword);
            }
        }

        XMLWriter.writeChildNode(element, IDENTIFIER_ELEMENT, coverageDescription.identifier);
        writeDomain(element, coverageDescription.domain);
        writeRange(element, coverageDescription.range);
        writeSupportedCRSs(element, coverageDescription.supportedCRSList);
        writeSupportedFormats(element, coverageDescription.supportedFormatList);

        xmlString.append(element.toString());
    }

    /**
     * Writes one SupportedFormat element per entry in list order; the loop variable crs holds each
     * format string, and a null list fails with NullPointerException.
     */
    private void writeSupportedFormats(Node domainElement, List<String> supportedFormatList) {
        for (String crs : supportedFormatList) {
            XMLWriter.writeChildNode(domainElement, "SupportedFormat", crs);
        }
    }

    private void writeSupportedCRSs(Node domainElement, List<String> supportedCRSList) {
        for (String crs : supportedCRSList) {
            XMLWriter.writeChildNode(domainElement, "SupportedCRS", crs);
        }
    }

    /**
     * Writes a single Field under Range, and nothing at all for a null range. The field's Title,
     * Abstract and Identifier all reuse one text built from the range identifier, e.g. identifier
     * 1 gives Field_1, and a null identifier gives Field_null by string concatenation.
     */
    private void writeRange(Node parent, RangeType range) {
        if(range == null){
            return;
        }

        Node rangeElement = XMLWriter.writeChildNode(parent, "Range");
        Node fieldElement = XMLWriter.writeChildNode(rangeElement, "Field");

        XMLWriter.writeChildNode(fieldElement, OWS_TITLE, "Field_" + range.identifier);
        XMLWriter.writeChildNode(fieldElement, OWS_ABSTRACT, "Field_" + range.identifier);
        XMLWriter.writeChildNode(fieldElement, IDENTIFIER_ELEMENT, "Field_" + range.identifier);

        if (range.definition != null) {
            writeDefinition(fieldElement, range.definition);
        }

        // NullValue elements are written one per entry, after Definition and before
        // InterpolationMethods.
        if(range.nullValueList != null){
            for (String nullValue : range.nullValueList) {
                XMLWriter.writeChildNode(fieldElement, "NullValue", nullValue);
            }
        }

        // interpolation method
        Node interpolationMethods = XMLWriter.writeChildNode(fieldElement, "InterpolationMethods");
        // interpolationMethods must be non-null and non-empty: the for-each fails on null, and
        // get(0) for Default throws IndexOutOfBoundsException on an empty list after
        // InterpolationMethods has already been added. Default repeats the first listed method and
        // sits inside InterpolationMethods after all the method entries.
        for (String interpolationMethod : range.interpolationMethods) {
            XMLWriter.writeChildNode(interpolationMethods, "InterpolationMethod", interpolationMethod);
        }
        // Default
        XMLWriter.writeChildNode(interpolationMethods, "Default", range.interpolationMethods.get(0));

        // Axis elements are written only for a non-empty list and come after InterpolationMethods
        // inside Field.
        if (range.axisList != null && range.axisList.size() > 0) {
            writeAxes(fieldElement, range.axisList);
        }
    }

    /**
     * Writes one Axis per entry, each with an identifier attribute, an AvailableKeys child holding
     * one Key per key, and an optional DataType after the keys. availableKeys must be non-null; an
     * empty list still writes an empty AvailableKeys element.
     */
    private void writeAxes(Node parent, List<AxisType> axisList) {
        for (AxisType axis : axisList) {
            Node axisElement = XMLWriter.writeChildNode(parent, "Axis", new String[]{"identifier"}, new String[]{axis.identifier});
            Node availableKey =	XMLWriter.writeChildNode(axisElement, "AvailableKeys");
            for (String key : axis.availableKeys) {
                XMLWriter.writeChildNode(availableKey, "Key", key);
            }
            if (axis.dataType != null) {
                XMLWriter.writeChildNode(axisElement, "ows:DataType", axis.dataType);
            }
        }
    }

    /**
     * Returns without writing when definition is null. Otherwise a Definition element is always
     * added, even when none of the optional parts below are present.
     */
    private void writeDefinition(Node namespace, Definition definition) {
        if(definition == null){
            return;
        }
        Node definitionElement = XMLWriter.writeChildNode(namespace, "Definition");
        if (definition.possibleValues != null) {
            PossibleValues possibleValues = definition.possibleValues;
            // The value type picks at most one child: AllowedValues, AnyValue, NoValues or
            // ValuesReference; a null or unlisted type writes none of them, since equals on an
            // enum constant returns false for null or any other constant.
            if (PossibleValues.ValueType.AllowedValues.equals(possibleValues.type)) {
                Node allowedValuesElement = XMLWriter.writeChildNode(definitionElement, "ows:AllowedValues");
                // A non-empty values list is written as one Value per entry; otherwise the allowed
                // values fall back to a single Range whose minimum and maximum come from minValue
                // and maxValue via String.valueOf, so both bounds are always written in that case.
                if (possibleValues.values != null && possibleValues.values.size() > 0) {
                    for (String value : possibleValues.values) {
                        XMLWriter.writeChildNode(allowedValuesElement, "ows:Value", value);
                    }
                } else {
                    Node rangeElement = XMLWriter.writeChildNode(allowedValuesElement, "ows:Range");
                    XMLWriter.writeChildNode(rangeElement, "ows:MinimumValue", String.valueOf(possibleValues.minValue));
                    XMLWriter.writeChildNode(rangeElement, "ows:MaximumValue", String.valueOf(possibleValues.maxValue));
                }
            } else if (PossibleValues.ValueType.AnyValue.equals(possibleValues.type)) {
                XMLWriter.writeChildNode(definitionElement, "ows:AnyValue");
            } else if (PossibleValues.ValueType.NoValues.equals(possibleValues.type)) {
                XMLWriter.writeChildNode(definitionElement, "ows:NoValues");
            } else if (PossibleValues.ValueType.ValuesReference.equals(possibleValues.type)) {
                XMLWriter.writeChildNode(definitionElement, "ows:ValuesReference");
            }
        }

        // DefaultValue is skipped for both null and empty strings, while DataType below is skipped
        // only for null.
        if(definition.defaultValue!=null&&definition.defaultValue.length()>0){
            XMLWriter.writeChildNode(definitionElement, "ows:DefaultValue", definition.defaultValue);
        }

        if(definition.dataType != null){
            XMLWriter.writeChildNode(definitionElement, "ows:DataType", definition.dataType);
        }
    }

    /**
     * Wraps the spatial domain in Domain; coverageDomain must be non-null because
     * writeSpatialDomain reads its spatialDomain field directly.
     */
    private void writeDomain(Node parent, CoverageDomain coverageDomain) {
        Node domainElement = XMLWriter.writeChildNode(parent, "Domain");
        writeSpatialDomain(domainElement,coverageDomain);
    }

    /**
     * Writes every bounding box first, then an optional GridCRS; spatialDomain and its
     * boundingBoxList must both be non-null. Inside GridCRS the order is srsName, GridBaseCRS,
     * GridType, GridOrigin, GridOffsets, GridCS, with GridBaseCRS and GridOffsets written
     * unconditionally.
     */
    private void writeSpatialDomain(Node domainElement, CoverageDomain coverageDomain) {
        SpatialDomain spatialDomain = coverageDomain.spatialDomain;
        Node spatialDomainElement = XMLWriter.writeChildNode(domainElement, "SpatialDomain");

        for (BoundingBox boundingBox : spatialDomain.boundingBoxList) {
            writeBoundingBox(spatialDomainElement, boundingBox);
        }

        if (spatialDomain.gridCRS != null) {
            Node gridCRSElement = XMLWriter.writeChildNode(spatialDomainElement, "GridCRS");

            if(spatialDomain.gridCRS.srsName!=null){
                XMLWriter.writeChildNode(gridCRSElement, "srsName", spatialDomain.gridCRS.srsName);
            }
            XMLWriter.writeChildNode(gridCRSElement, "GridBaseCRS", spatialDomain.gridCRS.gridBaseCRS);

            if (spatialDomain.gridCRS.gridType != null) {
                XMLWriter.writeChildNode(gridCRSElement, "GridType", spatialDomain.gridCRS.gridType);
            }
            if(spatialDomain.gridCRS.gridOrigin!=null&&spatialDomain.gridCRS.gridOrigin.size()>0){
                // The origin's bracketed text form becomes a space-separated list by dropping its
                // first and last characters and every comma, e.g. [0.0, 90.0] becomes 0.0 90.0;
                // GridOffsets below is built the same way.
                String originPointsStr = spatialDomain.gridCRS.gridOrigin.toString();
                XMLWriter.writeChildNode(gridCRSElement, "GridOrigin", originPointsStr.substring(1,originPointsStr.length()-1).replace(",", ""));

            }

            // gridOffsets must be non-null and is always written; a list whose text form is []
            // yields an empty GridOffsets element, since substring(1, 1) is empty.
            String gridOffsetsStr = spatialDomain.gridCRS.gridOffsets.toString();
            XMLWriter.writeChildNode(gridCRSElement, "GridOffsets", gridOffsetsStr.substring(1,gridOffsetsStr.length()-1).replace(",", ""));

            if(spatialDomain.gridCRS.gridCS != null){
                XMLWriter.writeChildNode(gridCRSElement, "GridCS", spatialDomain.gridCRS.gridCS);
            }
        }
    }

    /**
     * Writes one BoundingBox with optional crs and dimensions attributes, then its two corners.
     * Names and values are collected in parallel lists so the arrays passed to writeAttributes
     * stay matched in length and order, e.g. a null crs with dimensions 2 yields only
     * dimensions="2".
     */
    private void writeBoundingBox(Node spatialDomainElement, BoundingBox boundingBox) {
        Node boundingBoxElement = XMLWriter.writeChildNode(spatialDomainElement, "ows:BoundingBox");
        List<String> attrNameList = new ArrayList<String>();
        List<String> attrValueList = new ArrayList<String>();

        if (boundingBox.crs != null) {
            attrNameList.add("crs");
            attrValueList.add(boundingBox.crs);
        }
        // A dimensions value of 0 is treated as unset, and no dimensions attribute is written.
        if (boundingBox.dimensions != 0) {
            attrNameList.add("dimensions");
            attrValueList.add(String.valueOf(boundingBox.dimensions));
        }
        String[] attrNames = new String[attrNameList.size()];
        String[] attrValues = new String[attrValueList.size()];
        attrNameList.toArray(attrNames);
        attrValueList.toArray(attrValues);
        XMLWriter.writeAttributes(boundingBoxElement, attrNames, attrValues);
        // The EPSG:4326 corner adjustment is applied to the corners of bounds, built from
        // boundingBox, and the corners written below are read from bounds; the CRS checked is the
        // input box's crs.
        BoundingBox bounds = new BoundingBox(boundingBox);
        //WCS1.1 中 CRS 为 EPSG:4326 时，对应范围坐标系须调换经纬度坐标轴顺序
        CoordinateConversionTool.rectifyPointIfEPSG4326(bounds.lowerCorner, boundingBox.crs);
        CoordinateConversionTool.rectifyPointIfEPSG4326(bounds.upperCorner, boundingBox.crs);
        XMLWriter.writeChildNode(boundingBoxElement, "ows:LowerCorner", bounds.lowerCorner.x + " " + bounds.lowerCorner.y);
        XMLWriter.writeChildNode(boundingBoxElement, "ows:UpperCorner", bounds.upperCorner.x + " " + bounds.upperCorner.y);
    }

    /**
     * Wraps one coverage in a Coverages root whose schema location ends in wcsCoverages.xsd; the
     * root declares the xlink namespace used by the xlink:href and xlink:role attributes that
     * writeReferences adds.
     */
    public String encode(Coverage coverage) throws IOException {
        StringBuffer xmlString = new StringBuffer();
        xmlString.append("<?xml version=\"" + XML_VERSION + "\" encoding=\"" + ENCODING + "\"?>");
        xmlString.append("<Coverages " + WCS_NAMESPACE_ATTR +
        		XLINK_NAMESPACE_ATTR + OGC_NAMESPACE_ATTR +
                OWS_NAMESPACE_ATTR + GML_NAMESPACE_ATTR + XSI_NAMESPACE_ATTR +
                SCHEMA_LOCATION_ATTR + baseURL + "?request=getschema&amp;file=wcs,[version],wcsCoverages.xsd" + "\">");
        appendCoverage(xmlString, coverage);
        xmlString.append("</Coverages>");
        return xmlString.toString();
    }

    /**
     * Writes Title, Abstract, Identifier and the references in that order, the first three without
     * null checks; Identifier here carries the ows prefix, unlike the unprefixed Identifier in
     * summaries and descriptions.
     */
    private void appendCoverage(StringBuffer xmlString, Coverage coverage) {
        Node document = XMLWriter.createDocument(XML_VERSION, ENCODING);

        Node element = XMLWriter.writeChildNode(document, "Coverage");
        XMLWriter.writeChildNode(element, OWS_TITLE, coverage.title);
        XMLWriter.writeChildNode(element, OWS_ABSTRACT, coverage.description);
        XMLWriter.writeChildNode(element, "ows:Identifier", coverage.identifier);
        writeReferences(element, coverage.referenceList);
        xmlString.append(element.toString());
    }

    /**
     * Each Reference becomes an ows:Reference element with no children whose href and role
     * attributes appear only when non-null; referenceList must be non-null, and an empty list
     * writes no Reference elements.
     */
    private void writeReferences(Node coverageNode, List<Reference> referenceList) {
        for (Reference reference : referenceList) {
            Node referenceElement = XMLWriter.writeChildNode(coverageNode, "ows:Reference");
            List<String> attrNameList = new ArrayList<String>();
            List<String> attrValueList = new ArrayList<String>();
            if (reference.href != null) {
                attrNameList.add("xlink:href");
                attrValueList.add(reference.href);
            }
            if (reference.role != null) {
                attrNameList.add("xlink:role");
                attrValueList.add(reference.role);
            }
            String[] attrNames = new String[attrNameList.size()];
            String[] attrValues = new String[attrValueList.size()];
            attrNameList.toArray(attrNames);
            attrValueList.toArray(attrValues);
            XMLWriter.writeAttributes(referenceElement, attrNames, attrValues);
        }
    }
    
    /**
     * Builds the whole exception report as a Node tree and returns the document's text. The report
     * declares version 1.1.0 and its own schema location from baseURL, and holds one Exception
     * with exceptionCode always set, locator only when non-empty, and the exception message as
     * ExceptionText.
     */
    public String encode(OGCException exception) throws IOException {
        Node document = XMLWriter.createDocument(XML_VERSION, ENCODING);
        Node exceptionReportNode = XMLWriter.writeChildNode(document,"ows:ExceptionReport");
        // The four attribute names and four values are matched by position; the schema location
        // value here holds a plain ampersand and goes through writeAttributes, unlike the raw-text
        // roots above that write &amp;.
        XMLWriter.writeAttributes(exceptionReportNode, new String[] { "version", "xsi:schemaLocation", "xmlns:ows",
                "xmlns:xsi" }, new String[] { "1.1.0",
                "http://www.opengis.net/ows/1.1 " + baseURL + "?request=getschema&file=ows,1.1.0,owsAll.xsd",
                "http://www.opengis.net/ows/1.1", "http://www.w3.org/2001/XMLSchema-instance" });

        Node exceptionNode = XMLWriter.writeChildNode(exceptionReportNode, "ows:Exception");
        List<String> names = new ArrayList<String>();
        List<String> values = new ArrayList<String>();
        names.add("exceptionCode");
        values.add(exception.getCode());
        if (exception.getLocator() != null && exception.getLocator().length() > 0) {
            names.add("locator");
            values.add(exception.getLocator());
        }
        String[] nameNodes = new String[names.size()];
        String[] valueNodes = new String[values.size()];
        names.toArray(nameNodes);
        values.toArray(valueNodes);
        XMLWriter.writeAttributes(exceptionNode, nameNodes, valueNodes);
        XMLWriter.writeChildNode(exceptionNode, "ows:ExceptionText", exception.getMessage());

        return document.toString();
    }
    
    /**
     * Sets the URL used by every later encode call in schema locations and operation links; it is
     * concatenated exactly as given, with no separator added before the query text.
     */
    public void setBaseURL(String baseURL) {
        this.baseURL = baseURL;
    }

}
