/*
 * Binds a geometricObjectCount element holding one gco Integer child, keeping the count as
 * unparsed text, so callers convert it before comparing or summing.
 */
package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "integer"
})
@XmlRootElement(name = "geometricObjectCount")
public class GeometricObjectCount {
    // A value like <gco:Integer>12</gco:Integer> is stored as "12"; leading zeros or surrounding
    // whitespace are kept exactly as read.
    @XmlElement(name = "Integer", namespace = "http://www.isotc211.org/2005/gco", required = true)
    protected String integer;

    /**
     * 获取integer属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getInteger() {
        return integer;
    }

    /**
     * 设置integer属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setInteger(String value) {
        this.integer = value;
    }

}
