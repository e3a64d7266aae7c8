package com.torrerio.services.csw.metadata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>anonymous complex type的 Java 类。
 * 
 * <p>以下模式片段指定包含在此类中的预期内容。
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}distributionFormat"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "distributionFormat"
})
@XmlRootElement(name = "MD_Distribution")
public class MDDistribution {

    @XmlElement(required = true)
    protected DistributionFormat distributionFormat;

    /**
     * 获取distributionFormat属性的值。
     * 
     * @return
     *     possible object is
     *     {@link DistributionFormat }
     *     
     */
    public DistributionFormat getDistributionFormat() {
        return distributionFormat;
    }

    /**
     * 设置distributionFormat属性的值。
     * 
     * @param distributionFormat
     *     allowed object is
     *     {@link DistributionFormat }
     *     
     */
    public void setDistributionFormat(DistributionFormat distributionFormat) {
        this.distributionFormat = distributionFormat;
    }

}
