package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * The type carries only the two attributes below and has no element content.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "MD_GeometricObjectTypeCode")
public class MDGeometricObjectTypeCode
{
    @XmlAttribute(required = true)
    protected String codeListValue;
    /**
     * Declaring the type as anyURI changes only the schema. Any String is accepted and written
     * unchanged.
     */
    @XmlAttribute(required = true)
    @XmlSchemaType(name = "anyURI")
    protected String codeList;

    /**
     * Get the value of the codeListValue property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getCodeListValue()
    {
        return codeListValue;
    }

    /**
     * Set the value of the codeListValue property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setCodeListValue(String value)
    {
        codeListValue = value;
    }

    /**
     * Get the value of the codeList property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getCodeList()
    {
        return codeList;
    }

    /**
     * Set the value of the codeList property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setCodeList(String value)
    {
        codeList = value;
    }

}
