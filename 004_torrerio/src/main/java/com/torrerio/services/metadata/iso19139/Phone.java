package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>定义phone元素的类型。
 * <p>
 * <p>.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "ciTelephone"
})
@XmlRootElement(name = "phone")
public class Phone {

    // The CI_Telephone element name must stay exactly as written because it is matched against the
    // XML tag when reading, and any change leaves the field null.
    @XmlElement(name = "CI_Telephone", required = true)
    protected CITelephone ciTelephone;

    /**
     * 获取ciTelephone属性的值。
     *
     * @return possible object is
     * {@link CITelephone }
     */
    public CITelephone getCITelephone() {
        return ciTelephone;
    }

    /**
     * 设置ciTelephone属性的值。
     *
     * @param value allowed object is
     *              {@link CITelephone }
     */
    public void setCITelephone(CITelephone value) {
        // Passing null clears the telephone, so the phone element is written empty.
        this.ciTelephone = value;
    }

}
