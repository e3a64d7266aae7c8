/*
 * Binds an onLine element that wraps one CI_OnlineResource child, so JAXB can move it between XML
 * and Java. Because access is by field, the annotated field carries the mapping and the accessors
 * do not.
 */
package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>定义 onLine(在线资源)元素的类型。
 * <p>
 * <p>.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "ciOnlineResource"
})
@XmlRootElement(name = "onLine")
public class OnLine {


    // The required flag is not checked by this class, so the field stays null until it is set or
    // filled by unmarshalling.
    @XmlElement(name = "CI_OnlineResource", required = true)
    protected CIOnlineResource ciOnlineResource;

    /**
     * 获取ciOnlineResource属性的值。
     *
     * @return possible object is
     * {@link CIOnlineResource }
     */
    public CIOnlineResource getCIOnlineResource() {
        return ciOnlineResource;
    }

    /**
     * 设置ciOnlineResource属性的值。
     *
     * @param value allowed object is
     *              {@link CIOnlineResource }
     */
    public void setCIOnlineResource(CIOnlineResource value) {
        // Stores the given reference as is, without copying; passing null clears it.
        this.ciOnlineResource = value;
    }

}
