/*
 * Maps the MD_SpatialRepresentationTypeCode element to two string attributes, a list reference and
 * a value from it, both bound through the fields under FIELD access.
 */
package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "MD_SpatialRepresentationTypeCode")
public class MDSpatialRepresentationTypeCode {

    /**
     * The selected value is kept as raw text, with no check against the list it belongs to; an
     * absent attribute leaves null.
     */
    @XmlAttribute(required = true)
    protected String codeListValue;
    /**
     * Typed anyURI in the schema yet kept as a String, so any text, well-formed URI or not, passes
     * through unchanged.
     */
    @XmlAttribute(required = true)
    @XmlSchemaType(name = "anyURI")
    protected String codeList;

    

    public String getCodeListValue() {
        return codeListValue;
    }

    

    public void setCodeListValue(String codeListValue) {
        this.codeListValue = codeListValue;
    }

    

    public String getCodeList() {
        return codeList;
    }

    

    public void setCodeList(String codeList) {
        this.codeList = codeList;
    }

}
