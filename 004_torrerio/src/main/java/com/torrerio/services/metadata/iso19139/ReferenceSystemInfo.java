/*
 * Binds the referenceSystemInfo element, which contains one MD_ReferenceSystem child. The empty
 * type name leaves the type anonymous, so JAXB reaches it only through this root element.
 */
package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>定义referenceSystemInfo元素的类型。
 * <p>
 * <p>.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "mdReferenceSystem"
})
@XmlRootElement(name = "referenceSystemInfo")
public class ReferenceSystemInfo {


    // Nothing in this class checks that the field is present, so callers must set it before
    // relying on the required child.
    @XmlElement(name = "MD_ReferenceSystem", required = true)
    protected MDReferenceSystem mdReferenceSystem;

    /**
     * 获取mdReferenceSystem属性的值。
     *
     * @return possible object is
     * {@link MDReferenceSystem }
     */
    public MDReferenceSystem getMDReferenceSystem() {
        return mdReferenceSystem;
    }

    /**
     * 设置mdReferenceSystem属性的值。
     *
     * @param value allowed object is
     *              {@link MDReferenceSystem }
     */
    public void setMDReferenceSystem(MDReferenceSystem value) {
        // Assigns directly; a later call replaces the earlier value.
        this.mdReferenceSystem = value;
    }

}
