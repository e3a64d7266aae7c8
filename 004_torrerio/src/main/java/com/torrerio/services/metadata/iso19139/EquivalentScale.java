package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java 类 EquivalentScale 的内容模型。
 *
 * <p>以下模式片段指定包含在此类中的预期内容。
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}MD_RepresentativeFraction"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "mdRepresentativeFraction"
})
@XmlRootElement(name = "equivalentScale")
public class EquivalentScale {

    // The element binds to MD_RepresentativeFraction in the default namespace. required affects
    // the schema only; a null value is left out of the output rather than raising an error.
    @XmlElement(name = "MD_RepresentativeFraction", required = true)
    protected MDRepresentativeFraction mdRepresentativeFraction;

    /**
     * 获取mdRepresentativeFraction属性的值。
     * 
     * @return
     *     possible object is
     *     {@link com.torrerio.services.metadata.iso19139.MDRepresentativeFraction }
     *     
     */
    public MDRepresentativeFraction getMDRepresentativeFraction() {
        // Null when the fraction element was absent or never set.
        return mdRepresentativeFraction;
    }

    /**
     * 设置mdRepresentativeFraction属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link com.torrerio.services.metadata.iso19139.MDRepresentativeFraction }
     *     
     */
    public void setMDRepresentativeFraction(MDRepresentativeFraction value) {
        this.mdRepresentativeFraction = value;
    }

}
