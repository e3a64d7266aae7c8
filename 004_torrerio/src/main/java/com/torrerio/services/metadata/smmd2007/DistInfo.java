package com.torrerio.services.metadata.smmd2007;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Distribution Information
 * </p>
 * <p>
 * 数据分布信息
 * </p>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "onLineSrc", "distFormat", "distributor" })
@XmlRootElement(name = "distInfo")
public class DistInfo implements Serializable {

    // Fixed at 1 to keep serialized forms compatible.
    private static final long serialVersionUID = 1L;

    // The output order onLineSrc, distFormat, distributor comes from propOrder, not from field
    // order.
    @XmlElement(required = true)
    protected OnLineSrc onLineSrc;

    @XmlElement(required = true)
    protected DistFormat distFormat;

    // Holds a single distributor; a second one cannot be represented.
    @XmlElement(required = true)
    protected Distributor distributor;

    /**
     * 获取onLineSrc属性的值。
     * 
     * @return
     *     possible object is
     *     {@link OnLineSrc }
     */
    public OnLineSrc getOnLineSrc() {
        // Returns the shared nested object; there is no defensive copy.
        return this.onLineSrc;
    }

    /**
     * 设置onLineSrc属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link OnLineSrc }
     */
    public void setOnLineSrc(OnLineSrc value) {
        this.onLineSrc = value;
    }

    /**
     * 获取distFormat属性的值。
     * 
     * @return
     *     possible object is
     *     {@link DistFormat }
     */
    public DistFormat getDistFormat() {
        return this.distFormat;
    }

    /**
     * 设置distFormat属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link DistFormat }
     */
    public void setDistFormat(DistFormat value) {
        this.distFormat = value;
    }

    /**
     * 获取distributor属性的值。
     * 
     * @return
     *     possible object is
     *     {@link Distributor }
     */
    public Distributor getDistributor() {
        return this.distributor;
    }

    /**
     * 设置distributor属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link Distributor }
     */
    public void setDistributor(Distributor value) {
        this.distributor = value;
    }

}
