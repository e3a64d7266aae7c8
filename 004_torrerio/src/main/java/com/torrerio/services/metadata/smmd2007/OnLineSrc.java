/*
 * Binds an onLineSrc element of three string children, linkage, orDesc and orFunct, in the
 * sequence also shown in the schema fragment on the class. JAXB reads and writes each field
 * directly, and the accessors only expose them to Java code.
 */
package com.torrerio.services.metadata.smmd2007;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * OnLineSrc complex type的 Java 类。
 *
 *
 * <pre>
 * &lt;complexType name="OnLineSrc">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}linkage"/>
 *         &lt;element ref="{}orDesc"/>
 *         &lt;element ref="{}orFunct"/>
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
    "linkage",
    "orDesc",
    "orFunct"
})
@XmlRootElement(name = "onLineSrc")
public class OnLineSrc implements Serializable {

    // Kept at 1L so that serialized instances stay readable after compatible changes to the
    // fields.
    private static final long serialVersionUID = 1L;

    @XmlElement(required = true)
    protected String linkage;
    @XmlElement(required = true)
    protected String orDesc;
    @XmlElement(required = true)
    protected String orFunct;

    /**
     * 获取linkage属性的值。
     *
     */
    public String getLinkage() {
        return linkage;
    }

    /**
     * 设置linkage属性的值。
     *
     */
    public void setLinkage(String value) {
        // linkage is stored as plain text, so no URL parsing or checking happens during binding
        // and any string passes through unchanged.
        this.linkage = value;
    }

    /**
     * 获取orDesc属性的值。
     *
     */
    public String getOrDesc() {
        return orDesc;
    }

    /**
     * 设置orDesc属性的值。
     *
     */
    public void setOrDesc(String value) {
        this.orDesc = value;
    }

    /**
     * 获取orFunct属性的值。
     *
     */
    public String getOrFunct() {
        return orFunct;
    }

    /**
     * 设置orFunct属性的值。
     *
     */
    public void setOrFunct(String value) {
        // orFunct comes last in both propOrder and the schema sequence; the two orders must match
        // for the output to follow the schema.
        this.orFunct = value;
    }

}
