/*
 * Binds a linkage element to one URL child that holds the link as plain text.
 */
package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "url"
})
@XmlRootElement(name = "linkage")
public class Linkage {
    // The link is stored as a String with no parsing or validation, so any text, including a
    // malformed address, round-trips unchanged; the explicit name maps the field url to the URL
    // tag.
    @XmlElement(name = "URL", required = true)
    protected String url;

    /**
     * 获取URL属性的值。
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getURL() {
        return url;
    }

    /**
     * 设置URL属性的值。
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setURL(String value) {
        this.url = value;
    }

}
