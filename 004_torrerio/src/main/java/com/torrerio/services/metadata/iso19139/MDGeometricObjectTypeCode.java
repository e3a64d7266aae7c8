/*
 * Binds an MD_GeometricObjectTypeCode element that holds no child elements. Its value lives in the
 * two required attributes, codeListValue and codeList, written on the element itself.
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
    name = "MD_GeometricObjectTypeCode"
)
public class MDGeometricObjectTypeCode {
    @XmlAttribute(
        required = true
    )
    protected String codeListValue;
    /**
     * The anyURI schema type affects only the generated schema. In Java the value stays an
     * unchecked String.
     */
    @XmlAttribute(
        required = true
    )
    @XmlSchemaType(
        name = "anyURI"
    )
    protected String codeList;

    /**
     * Gives JAXB the no-argument constructor it calls when unmarshalling; without it the class
     * cannot be bound.
     */
    public MDGeometricObjectTypeCode() {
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
