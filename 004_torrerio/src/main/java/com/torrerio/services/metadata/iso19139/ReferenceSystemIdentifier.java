/*
 * Maps the referenceSystemIdentifier element as a wrapper around a single RS_Identifier child,
 * held in one field that JAXB binds directly.
 */
package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>定义referenceSystemIdentifier元素的类型。
 * <p>
 * <p>.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "rsIdentifier"
})
@XmlRootElement(name = "referenceSystemIdentifier")
public class ReferenceSystemIdentifier {

    // The required flag shapes the schema only; on the Java side an unset value stays null.
    @XmlElement(name = "RS_Identifier", required = true)
    protected RSIdentifier rsIdentifier;

    /**
     * 获取rsIdentifier属性的值。
     *
     * @return possible object is
     * {@link RSIdentifier }
     */
    public RSIdentifier getRSIdentifier() {
        // Returns the stored reference itself, so changes made to it show up in this wrapper.
        return rsIdentifier;
    }

    /**
     * 设置rsIdentifier属性的值。
     *
     * @param value allowed object is
     *              {@link RSIdentifier }
     */
    public void setRSIdentifier(RSIdentifier value) {
        this.rsIdentifier = value;
    }

}
