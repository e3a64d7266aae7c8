package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 *  用户处理资料的资料层次或级别。
 * 
 * 
 * <p>Java 类 Level 的内容模型。
 * 
 * <p>以下模式片段指定包含在此类中的预期内容。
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

    // Binds the same MD_ScopeCode element as HierarchyLevel, but under a level root. A null value
    // is omitted even though required is set.
    @XmlElement(name = "MD_ScopeCode", required = true)
    protected MDScopeCode mdScopeCode;

    /**
     * 获取mdScopeCode属性的值。
     * 
     * @return
     *     possible object is
     *     {@link com.torrerio.services.metadata.iso19139.MDScopeCode }
     *     
     */
    public MDScopeCode getMDScopeCode() {
        // Null when MD_ScopeCode was absent on input or never set.
        return mdScopeCode;
    }

    /**
     * 设置mdScopeCode属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link com.torrerio.services.metadata.iso19139.MDScopeCode }
     *     
     */
    public void setMDScopeCode(MDScopeCode value) {
        this.mdScopeCode = value;
    }

}
