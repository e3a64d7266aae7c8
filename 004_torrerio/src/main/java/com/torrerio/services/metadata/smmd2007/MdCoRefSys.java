/*
 * Binds an MdCoRefSys element with six children: projection, ellipsoid, datum, longCntMer,
 * zoneMethod and zone, written in that order. Four of them are strings and drop out of the output
 * when null. longCntMer and zone are primitives and are always written. JAXB works on the fields
 * directly, so the accessors matter only to Java callers.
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
 * MdCoRefSys complex type的 Java 类。
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "projection",
        "ellipsoid",
        "datum",
        "longCntMer",
        "zoneMethod",
        "zone"
})
@XmlRootElement(name = "MdCoRefSys")
public class MdCoRefSys implements Serializable {

    // Keep this at 1L so that serialized instances stay readable after compatible changes to the
    // fields.
    private static final long serialVersionUID = 1L;

    @XmlElement(required = true)
    protected String projection;
    @XmlElement(required = true)
    protected String ellipsoid;
    @XmlElement(required = true)
    protected String datum;
    // This double has no @XmlElement, but field access still binds it as the element longCntMer;
    // it can't be null, and a missing element leaves it at 0.0.
    protected double longCntMer;
    @XmlElement(required = true)
    protected String zoneMethod;
    // The int zone defaults to 0, so a stored 0 can't be told apart from a zone element that was
    // absent or never set.
    protected int zone;

    /**
     * 获取projection属性的值。
     *
     */
    public String getProjection() {
        return this.projection;
    }

    /**
     * 设置projection属性的值。
     *
     */
    public void setProjection(String value) {
        this.projection = value;
    }

    /**
     * 获取ellipsoid属性的值。
     *
     */
    public String getEllipsoid() {
        return this.ellipsoid;
    }

    /**
     * 设置ellipsoid属性的值。
     *
     */
    public void setEllipsoid(String value) {
        this.ellipsoid = value;
    }

    /**
     * 获取datum属性的值。
     *
     */
    public String getDatum() {
        return this.datum;
    }

    /**
     * 设置datum属性的值。
     *
     */
    public void setDatum(String value) {
        this.datum = value;
    }

    /**
     * 获取longCntMer属性的值。
     *
     */
    public double getLongCntMer() {
        return this.longCntMer;
    }

    /**
     * 设置longCntMer属性的值。
     *
     */
    public void setLongCntMer(double value) {
        this.longCntMer = value;
    }

    /**
     * 获取zoneMethod属性的值。
     *
     */
    public String getZoneMethod() {
        return this.zoneMethod;
    }

    /**
     * 设置zoneMethod属性的值。
     *
     */
    public void setZoneMethod(String value) {
        this.zoneMethod = value;
    }

    /**
     * 获取zone属性的值。
     *
     */
    public int getZone() {
        return this.zone;
    }

    /**
     * 设置zone属性的值。
     *
     */
    public void setZone(int value) {
        this.zone = value;
    }

}
