/*
 * Binds an MD_DimensionNameTypeCode element that has no child elements. All of its content is
 * carried in the two required attributes, codeListValue and codeList.
 */
package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = ""
)
@XmlRootElement(
    name = "MD_DimensionNameTypeCode"
)
public class MDDimensionNameTypeCode {
    @XmlAttribute(
        required = true
    )
    protected String codeListValue;
    /**
     * Declared as anyURI for schema generation but stored as a plain String. The setter assigns
     * whatever it is given without checking URI syntax.
     */
    @XmlAttribute(
        required = true
    )
    @XmlSchemaType(
        name = "anyURI"
    )
    protected String codeList;

    /**
     * JAXB needs this no-argument constructor to create an instance before it fills in the
     * attributes during unmarshalling.
     */
    public MDDimensionNameTypeCode() {
    }

    public String getCodeListValue() {
        return this.codeListValue;
    }

    public void setCodeListValue(String value) {
        this.codeListValue = value;
    }

    public String getCodeList() {
        return this.codeList;
    }

    public void setCodeList(String value) {
        this.codeList = value;
    }
}
