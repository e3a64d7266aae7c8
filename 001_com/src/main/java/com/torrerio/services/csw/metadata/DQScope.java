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
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}level"/>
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
    "level"
})
@XmlRootElement(name = "DQ_Scope")
public class DQScope {

    // Marked required, so the schema expects one level element, but JAXB does not enforce this
    // when unmarshalling without a schema; the field can still be null. Binding is by field
    // access, so renaming the field changes nothing in XML while the element name comes from the
    // field name here.
    @XmlElement(required = true)
    protected Level level;

    /**
     * 获取level属性的值。
     * 
     * @return
     *     possible object is
     *     {@link Level }
     *     
     */
    public Level getLevel() {
        // Returns null when no level element was read or set.
        return level;
    }

    /**
     * 设置level属性的值。
     * 
     * @param level
     *     allowed object is
     *     {@link Level }
     *     
     */
    public void setLevel(Level level) {
        this.level = level;
    }

}
