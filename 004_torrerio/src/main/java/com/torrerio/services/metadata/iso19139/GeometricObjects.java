package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java 类 GeometricObjects 的内容模型。
 *
 * <p>以下模式片段指定包含在此类中的预期内容。
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}MD_GeometricObjects"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "mdGeometricObjects"
})
@XmlRootElement(name = "geometricObjects")
public class GeometricObjects {

    // The field binds the MD_GeometricObjects element in the default namespace. required does not
    // stop a null being marshalled; the element is then left out and the wrapper is written empty.
    @XmlElement(name = "MD_GeometricObjects", required = true)
    protected MDGeometricObjects mdGeometricObjects;

    /**
     * 获取mdGeometricObjects属性的值。
     * 
     * @return
     *     possible object is
     *     {@link com.torrerio.services.metadata.iso19139.MDGeometricObjects }
     *     
     */
    public MDGeometricObjects getMDGeometricObjects() {
        // Null when MD_GeometricObjects was absent or never set.
        return mdGeometricObjects;
    }

    /**
     * 设置mdGeometricObjects属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link com.torrerio.services.metadata.iso19139.MDGeometricObjects }
     *     
     */
    public void setMDGeometricObjects(MDGeometricObjects value) {
        this.mdGeometricObjects = value;
    }

}
