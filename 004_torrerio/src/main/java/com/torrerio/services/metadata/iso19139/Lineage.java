package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * 
 * 
 * <p>Java 类 Lineage 的内容模型。
 * 
 * <p>以下模式片段指定包含在此类中的预期内容。
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}LI_Lineage"/>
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
    "liLineage"
})
@XmlRootElement(name = "lineage")
public class Lineage {

    // The field binds LI_Lineage, matching the root name on LILineage. A null value is omitted on
    // output despite required, leaving lineage empty.
    @XmlElement(name = "LI_Lineage", required = true)
    protected LILineage liLineage;

    /**
     * 获取liLineage属性的值。
     * 
     * @return
     *     possible object is
     *     {@link com.torrerio.services.metadata.iso19139.LILineage }
     *     
     */
    public LILineage getLILineage() {
        // Null when LI_Lineage was absent or never set.
        return liLineage;
    }

    /**
     * 设置liLineage属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link com.torrerio.services.metadata.iso19139.LILineage }
     *     
     */
    public void setLILineage(LILineage value) {
        this.liLineage = value;
    }

}
