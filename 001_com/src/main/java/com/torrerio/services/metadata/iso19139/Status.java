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
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}MD_ProgressCode"/>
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
    "mdProgressCode"
})
@XmlRootElement(name = "status")
public class Status {

    // Must be non-null before marshalling. A null field makes JAXB omit the required
    // MD_ProgressCode element without raising an error.
    @XmlElement(name = "MD_ProgressCode", required = true)
    protected MDProgressCode mdProgressCode;

    /**
     * 获取mdProgressCode属性的值。
     * 
     * @return
     *     possible object is
     *     {@link MDProgressCode }
     *     
     */
    public MDProgressCode getMDProgressCode() {
        // May be null if the status element was read without an MD_ProgressCode child.
        return mdProgressCode;
    }

    /**
     * 设置mdProgressCode属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link MDProgressCode }
     *     
     */
    public void setMDProgressCode(MDProgressCode value) {
        this.mdProgressCode = value;
    }

}
