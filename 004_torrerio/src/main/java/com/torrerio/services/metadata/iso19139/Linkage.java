package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * 在线资源的位置。
 * 
 * 
 * <p>Java 类 Linkage 的内容模型。
 * 
 * <p>以下模式片段指定包含在此类中的预期内容。
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}URL"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "url"
})
@XmlRootElement(name = "linkage")
public class Linkage {

    // The URL is kept as a plain String with no parsing or format check. The element name is URL
    // in the default namespace, and a null value omits it.
    @XmlElement(name = "URL", required = true)
    protected String url;

    /**
     * 获取url属性的值。
     * 
     */
    public String getURL() {
        // Returns the raw text, or null when absent.
        return url;
    }

    /**
     * 设置url属性的值。
     * 
     */
    public void setURL(String value) {
        this.url = value;
    }

}
