/*
 * Binds the MD_TopologyLevelCode element to a bean with two attributes that JAXB fills directly
 * through the fields, since the access type is FIELD.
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
@XmlRootElement(name = "MD_TopologyLevelCode")
public class MDTopologyLevelCode {

    /**
     * Required only for the schema: when the attribute is absent, unmarshalling leaves this field
     * null and raises no error.
     */
    @XmlAttribute(required = true)
    protected String codeListValue;
    /**
     * Marked anyURI but stored as a String, so the code-list reference is never parsed or
     * validated as a URI here.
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
