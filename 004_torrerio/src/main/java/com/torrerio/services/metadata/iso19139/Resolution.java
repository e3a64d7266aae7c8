package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>定义resolution元素的类型。
 * <p>
 * <p>.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "measure"
})
@XmlRootElement(name = "resolution")
public class Resolution {


    // The namespace is set explicitly here because Measure is a gco element while the enclosing
    // resolution element is not, so leaving it out would look for Measure in the wrong namespace.
    @XmlElement(name = "Measure", namespace = "http://www.isotc211.org/2005/gco", required = true)
    protected Measure measure;

    /**
     * 获取measure属性的值。
     *
     * @return possible object is
     * {@link Measure }
     */
    public Measure getMeasure() {
        return measure;
    }

    /**
     * 设置measure属性的值。
     *
     * @param value allowed object is
     *              {@link Measure }
     */
    public void setMeasure(Measure value) {
        // Null is accepted and removes the required gco:Measure element from the output.
        this.measure = value;
    }

}
