/*
 * Binds a presentationForm element that holds exactly one CI_PresentationFormCode child. JAXB
 * reads and writes the protected field directly because access is by field. The empty type name
 * makes the type anonymous, so it is known only through its root element name.
 */
package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>定义presentationForm元素的类型。
 * <p>
 * <p>.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "ciPresentationFormCode"
})
@XmlRootElement(name = "presentationForm")
public class PresentationForm {


    // The element name is given explicitly because the field name alone would not produce
    // CI_PresentationFormCode; the field is null until assigned.
    @XmlElement(name = "CI_PresentationFormCode", required = true)
    protected CIPresentationFormCode ciPresentationFormCode;

    /**
     * 获取ciPresentationFormCode属性的值。
     *
     * @return possible object is
     * {@link CIPresentationFormCode }
     */
    public CIPresentationFormCode getCIPresentationFormCode() {
        return ciPresentationFormCode;
    }

    /**
     * 设置ciPresentationFormCode属性的值。
     *
     * @param value allowed object is
     *              {@link CIPresentationFormCode }
     */
    public void setCIPresentationFormCode(CIPresentationFormCode value) {
        // Plain assignment with no copy or check, so a null value is accepted.
        this.ciPresentationFormCode = value;
    }

}
