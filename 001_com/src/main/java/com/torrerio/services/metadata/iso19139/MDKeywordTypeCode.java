package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * The type has only the two attributes below and no element content.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "MD_KeywordTypeCode")
public class MDKeywordTypeCode
{
    @XmlAttribute(required = true)
    protected String codeListValue;
    /**
     * anyURI is only a schema type. The value is kept and written as a plain String without being
     * checked.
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
