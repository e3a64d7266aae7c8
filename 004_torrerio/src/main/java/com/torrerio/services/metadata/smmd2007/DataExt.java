package com.torrerio.services.metadata.smmd2007;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * 数据集时空范围信息 (Extent Information about DataSet)
 * </p>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "geoEle", "exDesc" })
@XmlRootElement(name = "dataExt")
public class DataExt implements Serializable {

    // Fixed at 1 to keep serialized forms compatible.
    private static final long serialVersionUID = 1L;

    // Nested geographic element; its contents are defined by GeoEle.
    @XmlElement(required = true)
    protected GeoEle geoEle;

    // Free-text description written after geoEle, as propOrder requires.
    @XmlElement(required = true)
    protected String exDesc;

    /**
     * 获取geoEle属性的值。
     * 
     * @return
     *     possible object is
     *     {@link GeoEle }
     */
    public GeoEle getGeoEle() {
        return this.geoEle;
    }

    /**
     * 设置geoEle属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link GeoEle }
     */
    public void setGeoEle(GeoEle value) {
        this.geoEle = value;
    }

    /**
     * 获取exDesc属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     */
    public String getExDesc() {
        return this.exDesc;
    }

    /**
     * 设置exDesc属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     */
    public void setExDesc(String value) {
        this.exDesc = value;
    }

}
