package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>anonymous complex type有提供的 Java 类。
 *
 * <p>以下模式片段指定包含在此类中的预期内容。
 *
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}MD_TopologyLevelCode"/>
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
    "mdTopologyLevelCode"
})
@XmlRootElement(name = "topologyLevel")
public class TopologyLevel {

    // Must be non-null before marshalling. JAXB drops a null field instead of failing, so the
    // required MD_TopologyLevelCode element would be missing from the output.
    @XmlElement(name = "MD_TopologyLevelCode", required = true)
    protected MDTopologyLevelCode mdTopologyLevelCode;

    /**
     * 获取mdTopologyLevelCode属性的值。
     * 
     * @return
     *     possible object is
     *     {@link MDTopologyLevelCode }
     *     
     */
    public MDTopologyLevelCode getMDTopologyLevelCode() {
        // May be null after unmarshalling input that lacked the code element.
        return mdTopologyLevelCode;
    }

    /**
     * 设置mdTopologyLevelCode属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link MDTopologyLevelCode }
     *     
     */
    public void setMDTopologyLevelCode(MDTopologyLevelCode value) {
        this.mdTopologyLevelCode = value;
    }

}
