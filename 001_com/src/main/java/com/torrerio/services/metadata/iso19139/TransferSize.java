package com.torrerio.services.metadata.iso19139;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>anonymous complex type有提供的 Java 类。
 *
 * <p>以下模式片段指定包含在此类中的预期内容。
 *
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.isotc211.org/2005/gco}Real"/>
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
    "real"
})
@XmlRootElement(name = "transferSize")
public class TransferSize {

    // BigDecimal keeps the exact decimal text of gco:Real without binary rounding. A null value
    // omits the required Real element instead of raising an error.
    @XmlElement(name = "Real", namespace = "http://www.isotc211.org/2005/gco", required = true)
    protected BigDecimal real;

    /**
     * 获取real属性的值。
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getReal() {
        // May be null when Real was absent. Compare values with compareTo, because equals also
        // compares scale.
        return real;
    }

    /**
     * 设置real属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setReal(BigDecimal value) {
        this.real = value;
    }

}
