/*
 * Maps the MD_RestrictionCode element as two string attributes, the list reference and the chosen
 * value, both bound directly to fields through FIELD access.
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
@XmlRootElement(name = "MD_RestrictionCode")
public class MDRestrictionCode {

    /**
     * Holds the chosen entry as free text; nothing here checks it against the list that codeList
     * points to.
     */
    @XmlAttribute(required = true)
    protected String codeListValue;
    /**
     * Declared anyURI for schema generation but stored as a String, so a malformed URI passes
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
