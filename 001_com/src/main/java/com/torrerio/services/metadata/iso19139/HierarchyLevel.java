/*
 * Binds a hierarchyLevel element to one MD_ScopeCode child, giving the metadata's scope as a typed
 * code object.
 */
package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access binds the protected field, so the getter and setter are plain Java accessors
 * outside the mapping.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "mdScopeCode"
})
@XmlRootElement(name = "hierarchyLevel")
public class HierarchyLevel {

    // Level binds the same MD_ScopeCode child under a different root name, so the two classes
    // differ only in their root element.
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
        return mdScopeCode;
    }

    /**
     * 设置mdScopeCode属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link MDScopeCode }
     *     
     */
    public void setMDScopeCode(MDScopeCode value) {
        this.mdScopeCode = value;
    }

}
