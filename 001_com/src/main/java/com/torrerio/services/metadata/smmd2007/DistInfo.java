package com.torrerio.services.metadata.smmd2007;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java 类 DistInfo 的复杂类型。
 * 
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"onLineSrc", "distFormat", "distributor"})
@XmlRootElement(name = "distInfo")
public class DistInfo implements Serializable {

	// The serialized form depends on the field names and types below; keep this value in step with
	// them.
	private static final long serialVersionUID = 1L;
    // The three child elements are written in propOrder order: onLineSrc, then distFormat, then
    // distributor.
    @XmlElement(required = true)
    protected OnLineSrc onLineSrc;
    @XmlElement(required = true)
    protected DistFormat distFormat;
    @XmlElement(required = true)
    protected Distributor distributor;

    /**
     * 获取onLineSrc属性的值。
     * 
     * @return
     *     possible object is
     *     {@link OnLineSrc }
     *     
     */
    public OnLineSrc getOnLineSrc() {
        return onLineSrc;
    }

    /**
     * 设置onLineSrc属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link OnLineSrc }
     *     
     */
    public void setOnLineSrc(OnLineSrc value) {
        // The object is stored by reference, not copied.
        this.onLineSrc = value;
    }

    /**
     * 获取distFormat属性的值。
     * 
     * @return
     *     possible object is
     *     {@link DistFormat }
     *     
     */
    public DistFormat getDistFormat() {
        return distFormat;
    }

    /**
     * 设置distFormat属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link DistFormat }
     *     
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
     *     
     */
    public Distributor getDistributor() {
        return distributor;
    }

    /**
     * 设置distributor属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link Distributor }
     *     
     */
    public void setDistributor(Distributor value) {
        this.distributor = value;
    }

}
