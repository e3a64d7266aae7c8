package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>MD_RepresentativeFraction的 Java 类。
 * 
 * <p>包含一个必需的 denominator 元素。
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "denominator"
})
@XmlRootElement(name = "MD_RepresentativeFraction")
public class MDRepresentativeFraction {

    // Required by the schema, but a null denominator is still marshalled without complaint, just
    // with no element. Callers must set it to produce valid MD_RepresentativeFraction output.
    @XmlElement(required = true)
    protected Denominator denominator;

    /**
     * 获取denominator属性的值。
     * 
     * @return
     *     possible object is
     *     {@link Denominator }
     *     
     */
    public Denominator getDenominator() {
        return denominator;
    }

    /**
     * 设置denominator属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link Denominator }
     *     
     */
    public void setDenominator(Denominator value) {
        this.denominator = value;
    }

}
