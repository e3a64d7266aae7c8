package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>anonymous complex metadata.
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.isotc211.org/2005/gco}Measure"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "measure"
})
@XmlRootElement(name = "resolution")
public class Resolution {

    // The namespace is set to gco because Measure belongs there; leaving it out would take the
    // package default namespace and produce the wrong element.
    @XmlElement(name = "Measure", namespace = "http://www.isotc211.org/2005/gco", required = true)
    protected Measure measure;

    /**
     * 获取measure属性的值。
     *
     * @return possible object is
     * {@link Measure }
     */
    public Measure getMeasure() {
        // Returns null if no measure has been set.
        return measure;
    }

    /**
     * 设置measure属性的值。
     *
     * @param value allowed object is
     *              {@link Measure }
     */
    public void setMeasure(Measure value) {
        this.measure = value;
    }

}
