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
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}MD_RestrictionCode"/>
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
    "mdRestrictionCode"
})
@XmlRootElement(name = "useConstraints")
public class UseConstraints {

    // Must be non-null before marshalling. The required flag is only schema metadata, so a null
    // field silently omits MD_RestrictionCode from the output.
    @XmlElement(name = "MD_RestrictionCode", required = true)
    protected MDRestrictionCode mdRestrictionCode;

    /**
     * 获取mdRestrictionCode属性的值。
     * 
     * @return
     *     possible object is
     *     {@link MDRestrictionCode }
     *     
     */
    public MDRestrictionCode getMDRestrictionCode() {
        // May be null when the useConstraints element in the input lacked the restriction code.
        return mdRestrictionCode;
    }

    /**
     * 设置mdRestrictionCode属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link MDRestrictionCode }
     *     
     */
    public void setMDRestrictionCode(MDRestrictionCode value) {
        this.mdRestrictionCode = value;
    }

}
