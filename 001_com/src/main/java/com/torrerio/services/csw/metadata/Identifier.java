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
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}MD_Identifier"/>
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
    "mdIdentifier"
})
@XmlRootElement(name = "identifier")
public class Identifier {

    // Explicit name binds MD_Identifier; the element name differs from the Java field, so it must
    // stay set.
    @XmlElement(name = "MD_Identifier", required = true)
    protected MDIdentifier mdIdentifier;

    /**
     * 获取mdIdentifier属性的值。
     * 
     * @return
     *     possible object is
     *     {@link MDIdentifier }
     *     
     */
    public MDIdentifier getMDIdentifier() {
        // Null if no MD_Identifier was read or set.
        return mdIdentifier;
    }

    /**
     * 设置mdIdentifier属性的值。
     * 
     * @param mdIdentifier
     *     allowed object is
     *     {@link MDIdentifier }
     *     
     */
    public void setMDIdentifier(MDIdentifier mdIdentifier) {
        this.mdIdentifier = mdIdentifier;
    }

}
