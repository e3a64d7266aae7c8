package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>anonymous complex metadata.
 * <p>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}CI_OnlineResource"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "ciOnlineResource"
})
@XmlRootElement(name = "onLine")
public class OnLine {

    // The field is marked required for the schema, but the setter also accepts null; a null value
    // is simply left out when marshalling.
    @XmlElement(name = "CI_OnlineResource", required = true)
    protected CIOnlineResource ciOnlineResource;

    /**
     * 获取ciOnlineResource属性的值。
     *
     * @return possible object is
     * {@link CIOnlineResource }
     */
    public CIOnlineResource getCIOnlineResource() {
        // Returns the field reference itself, with no copy made.
        return ciOnlineResource;
    }

    /**
     * 设置ciOnlineResource属性的值。
     *
     * @param value allowed object is
     *              {@link CIOnlineResource }
     */
    public void setCIOnlineResource(CIOnlineResource value) {
        this.ciOnlineResource = value;
    }

}
