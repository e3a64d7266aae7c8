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
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}DQ_Scope"/>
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
    "dqScope"
})
@XmlRootElement(name = "scope")
public class Scope {

    // Must be non-null when marshalling, because required = true only marks the schema element as
    // mandatory. JAXB does not enforce it, so a null field just omits the DQ_Scope element and
    // yields a document that fails schema validation.
    @XmlElement(name = "DQ_Scope", required = true)
    protected DQScope dqScope;

    /**
     * 获取dqScope属性的值。
     * 
     * @return
     *     possible object is
     *     {@link DQScope }
     *     
     */
    public DQScope getDQScope() {
        // May return null when the scope element in the input had no DQ_Scope child, since
        // unmarshalling performs no check.
        return dqScope;
    }

    /**
     * 设置dqScope属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link DQScope }
     *     
     */
    public void setDQScope(DQScope value) {
        this.dqScope = value;
    }

}
