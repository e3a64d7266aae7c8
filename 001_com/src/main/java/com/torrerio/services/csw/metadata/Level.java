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
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}MD_ScopeCode"/>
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
    "mdScopeCode"
})
@XmlRootElement(name = "level")
public class Level {

    // Explicit name binds MD_ScopeCode. Required is enforced only under schema validation.
    @XmlElement(name = "MD_ScopeCode", required = true)
    protected MDScopeCode mdScopeCode;

    /**
     * 获取mdScopeCode属性的值。
     * 
     * @return
     *     possible object is
     *     {@link MDScopeCode }
     *     
     */
    public MDScopeCode getMDScopeCode() {
        // Returns null when the scope code was absent.
        return mdScopeCode;
    }

    /**
     * 设置mdScopeCode属性的值。
     * 
     * @param mdScopeCode
     *     allowed object is
     *     {@link MDScopeCode }
     *     
     */
    public void setMDScopeCode(MDScopeCode mdScopeCode) {
        this.mdScopeCode = mdScopeCode;
    }

}
