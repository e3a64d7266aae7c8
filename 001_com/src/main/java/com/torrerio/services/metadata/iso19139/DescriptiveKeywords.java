/*
 * Binds a descriptiveKeywords element that wraps exactly one MD_Keywords child, giving callers a
 * typed MDKeywords object to read or replace.
 */
package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access means JAXB binds the protected field itself, so renaming the accessors does not
 * change the XML, while renaming the field requires updating propOrder to match.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "mdKeywords"
})
@XmlRootElement(name = "descriptiveKeywords")
public class DescriptiveKeywords {

    @XmlElement(name = "MD_Keywords", required = true)
    protected MDKeywords mdKeywords;

    /**
     * 获取mdKeywords属性的值。
     * 
     * @return
     *     possible object is
     *     {@link MDKeywords }
     *     
     */
    public MDKeywords getMDKeywords() {
        return mdKeywords;
    }

    /**
     * 设置mdKeywords属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link MDKeywords }
     *     
     */
    public void setMDKeywords(MDKeywords value) {
        this.mdKeywords = value;
    }

}
