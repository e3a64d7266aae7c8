package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * 范围。
 * 
 * 
 * <p>Java 类 Extent 的内容模型。
 * 
 * <p>以下模式片段指定包含在此类中的预期内容。
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}EX_Extent"/>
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
    "exExtent"
})
@XmlRootElement(name = "extent")
public class Extent {

    // The element name EX_Extent must match the root name on EXExtent's own annotation for the
    // nesting to line up. A null value is omitted on output.
    @XmlElement(name = "EX_Extent", required = true)
    protected EXExtent exExtent;

    /**
     * 获取exExtent属性的值。
     * 
     * @return
     *     possible object is
     *     {@link com.torrerio.services.metadata.iso19139.EXExtent }
     *     
     */
    public EXExtent getEXExtent() {
        // Null when EX_Extent was absent on input or never set.
        return exExtent;
    }

    /**
     * 设置exExtent属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link com.torrerio.services.metadata.iso19139.EXExtent }
     *     
     */
    public void setEXExtent(EXExtent value) {
        this.exExtent = value;
    }

}
