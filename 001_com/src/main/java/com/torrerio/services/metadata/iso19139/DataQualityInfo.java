package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB wrapper for the dataQualityInfo element, holding one required DQ_DataQuality child.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "dqDataQuality"
})
@XmlRootElement(name = "dataQualityInfo")
public class DataQualityInfo {

    // The explicit element name is needed because it differs from the Java field name.
    @XmlElement(name = "DQ_DataQuality", required = true)
    protected DQDataQuality dqDataQuality;

    /**
     * Gets the value of the dqDataQuality property.
     * 
     * @return
     *     possible object is
     *     {@link DQDataQuality }
     *     
     */
    public DQDataQuality getDQDataQuality() {
        return dqDataQuality;
    }

    /**
     * Sets the value of the dqDataQuality property.
     * 
     * @param value
     *     allowed object is
     *     {@link DQDataQuality }
     *     
     */
    public void setDQDataQuality(DQDataQuality value) {
        this.dqDataQuality = value;
    }

}
