/*
 * Binds the GeoBndBox XML element to a serializable box of four double bounds, which JAXB writes
 * as west, east, south, north through the fields.
 */
package com.torrerio.services.metadata.smmd2007;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * 地理范围边框 (Geographic Extent)
 * </p>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "westBL", "eastBL", "southBL", "northBL" })
@XmlRootElement(name = "GeoBndBox")
public class GeoBndBox implements Serializable {

    private static final long serialVersionUID = 1L;

    // All bounds are primitives defaulting to 0.0, so an unset box reads as the point (0, 0)
    // rather than null.
    protected double westBL;

    protected double eastBL;

    protected double southBL;

    protected double northBL;

    /**
     * 获取westBL属性的值。
     */
    public double getWestBL() {
        return this.westBL;
    }

    /**
     * 设置westBL属性的值。
     */
    public void setWestBL(double value) {
        // Values are stored as given; no range check is made and nothing here ties westBL to
        // eastBL or southBL to northBL.
        this.westBL = value;
    }

    /**
     * 获取eastBL属性的值。
     */
    public double getEastBL() {
        return this.eastBL;
    }

    /**
     * 设置eastBL属性的值。
     */
    public void setEastBL(double value) {
        this.eastBL = value;
    }

    /**
     * 获取southBL属性的值。
     */
    public double getSouthBL() {
        return this.southBL;
    }

    /**
     * 设置southBL属性的值。
     */
    public void setSouthBL(double value) {
        this.southBL = value;
    }

    /**
     * 获取northBL属性的值。
     */
    public double getNorthBL() {
        return this.northBL;
    }

    /**
     * 设置northBL属性的值。
     */
    public void setNorthBL(double value) {
        // A new bound field must also be named in propOrder, or JAXB will not accept this class.
        this.northBL = value;
    }

}
