package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * The type holds only the attributes codeListValue and codeList and has no child elements.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "MD_MaintenanceFrequencyCode")
public class MDMaintenanceFrequencyCode
{
    @XmlAttribute(required = true)
    protected String codeListValue;
    /**
     * anyURI affects only the schema. The String is not parsed or checked before it is written.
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
