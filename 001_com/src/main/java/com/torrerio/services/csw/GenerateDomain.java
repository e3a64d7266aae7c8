/*
 * Answers CSW GetDomain with a fixed list of seven property names, built fresh in a set order. The
 * response has the same content for every request.
 */
package com.torrerio.services.csw;

import com.torrerio.services.OGCException;

import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;

import net.opengis.cat.csw.v_2_0_2.DomainValuesType;
import net.opengis.cat.csw.v_2_0_2.GetDomainResponseType;
import net.opengis.cat.csw.v_2_0_2.GetDomainType;

public class GenerateDomain {

    public GenerateCapabilities generateCapabilities;
    /**
     * Combined with the XML Schema namespace URI, these make the QName xsd:string; the prefix only
     * guides how the name is written.
     */
    private static final String STRING_TYPE = "string";
    private static final String XSD_PREFIX = "xsd";

    public GenerateDomain(GenerateCapabilities generateCapabilities) {
        this.generateCapabilities = generateCapabilities;
    }

    /**
     * Every property, including ows:BoundingBox, is reported as the xsd:string type. The list is
     * rebuilt on every call, so callers can change the response without affecting later ones.
     */
    public GetDomainResponseType execute(GetDomainType getDomain) throws OGCException {
        GetDomainResponseType getDomainResponse = new GetDomainResponseType();

        List<DomainValuesType> domainValues = new ArrayList<DomainValuesType>();
        DomainValuesType domainValuesType = new DomainValuesType();
        // Property names are prefixed strings stored as written; their prefixes are not resolved
        // here.
        domainValuesType.setPropertyName("dc:identifier");
        domainValuesType.setType(new QName(XMLConstants.W3C_XML_SCHEMA_NS_URI, STRING_TYPE, XSD_PREFIX));
        // Entries appear in the response in the order they are added: identifier, title, modified,
        // type, abstract, anytext, BoundingBox.
        domainValues.add(domainValuesType);

        DomainValuesType domainValuesType2 = new DomainValuesType();
        domainValuesType2.setPropertyName("dc:title");
        domainValuesType2.setType(new QName(XMLConstants.W3C_XML_SCHEMA_NS_URI, STRING_TYPE, XSD_PREFIX));
        domainValues.add(domainValuesType2);

        DomainValuesType domainValuesType3 = new DomainValuesType();
        domainValuesType3.setPropertyName("dct:modified");
        domainValuesType3.setType(new QName(XMLConstants.W3C_XML_SCHEMA_NS_URI, STRING_TYPE, XSD_PREFIX));
        domainValues.add(domainValuesType3);

        DomainValuesType domainValuesType4 = new DomainValuesType();
        domainValuesType4.setPropertyName("dc:type");
        domainValuesType4.setType(new QName(XMLConstants.W3C_XML_SCHEMA_NS_URI, STRING_TYPE, XSD_PREFIX));
        domainValues.add(domainValuesType4);

        DomainValuesType domainValuesType5 = new DomainValuesType();
        domainValuesType5.setPropertyName("dct:abstract");
        domainValuesType5.setType(new QName(XMLConstants.W3C_XML_SCHEMA_NS_URI, STRING_TYPE, XSD_PREFIX));
        domainValues.add(domainValuesType5);

        DomainValuesType domainValuesType6 = new DomainValuesType();
        domainValuesType6.setPropertyName("dc:anytext");
        domainValuesType6.setType(new QName(XMLConstants.W3C_XML_SCHEMA_NS_URI, STRING_TYPE, XSD_PREFIX));
        domainValues.add(domainValuesType6);

        DomainValuesType domainValuesType7 = new DomainValuesType();
        domainValuesType7.setPropertyName("ows:BoundingBox");
        domainValuesType7.setType(new QName(XMLConstants.W3C_XML_SCHEMA_NS_URI, STRING_TYPE, XSD_PREFIX));
        domainValues.add(domainValuesType7);

        getDomainResponse.setDomainValues(domainValues);

        return getDomainResponse;
    }
}
