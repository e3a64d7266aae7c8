package com.torrerio.services.metadata.smmd2007;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java 类 DataExt 的复杂类型。
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = "geoEle")
@XmlRootElement(name = "dataExt")
public class DataExt implements Serializable {

	/**
	 * The serialized form depends on the field names and types below; keep this value in step with
	 * them.
	 */
	private static final long serialVersionUID = 1L;
    /**
     * Null is allowed here and leaves out the geoEle element when written.
     */
    @XmlElement(required = true)
    protected GeoEle geoEle;

    /**
     * 获取geoEle属性的值。
     * 
     * @return
     *     possible object is
     *     {@link GeoEle }
     *     
     */
    public GeoEle getGeoEle() {
        return geoEle;
    }

    /**
     * 设置geoEle属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link GeoEle }
     *     
     */
    public void setGeoEle(GeoEle value) {
        this.geoEle = value;
    }

}
