package com.torrerio.services.csw.metadata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>anonymous complex type的 Java 类。
 * 
 * <p>以下模式片段指定包含在此类中的预期内容。
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}CI_OnLineFunctionCode"/>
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
    "ciOnLineFunctionCode"
})
@XmlRootElement(name = "function")
public class Function {

    // Explicit name binds the CI_OnLineFunctionCode element; changing it breaks matching of input
    // documents. Required is not checked at runtime.
    @XmlElement(name = "CI_OnLineFunctionCode", required = true)
    protected CIOnLineFunctionCode ciOnLineFunctionCode;

    /**
     * 获取ciOnLineFunctionCode属性的值。
     * 
     * @return
     *     possible object is
     *     {@link CIOnLineFunctionCode }
     *     
     */
    public CIOnLineFunctionCode getCIOnLineFunctionCode() {
        // Returns null if the function code element was absent.
        return ciOnLineFunctionCode;
    }

    /**
     * 设置ciOnLineFunctionCode属性的值。
     * 
     * @param ciOnLineFunctionCode
     *     allowed object is
     *     {@link CIOnLineFunctionCode }
     *     
     */
    public void setCIOnLineFunctionCode(CIOnLineFunctionCode ciOnLineFunctionCode) {
        this.ciOnLineFunctionCode = ciOnLineFunctionCode;
    }

}
