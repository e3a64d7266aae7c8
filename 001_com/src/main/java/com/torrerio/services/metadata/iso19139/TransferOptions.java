package com.torrerio.services.metadata.iso19139;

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
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}MD_DigitalTransferOptions"/>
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
    "mdDigitalTransferOptions"
})
@XmlRootElement(name = "transferOptions")
public class TransferOptions {

    // Must be non-null before marshalling. The required flag is not enforced at runtime, so a null
    // silently omits MD_DigitalTransferOptions and breaks schema validity.
    @XmlElement(name = "MD_DigitalTransferOptions", required = true)
    protected MDDigitalTransferOptions mdDigitalTransferOptions;

    /**
     * 获取mdDigitalTransferOptions属性的值。
     * 
     * @return
     *     possible object is
     *     {@link MDDigitalTransferOptions }
     *     
     */
    public MDDigitalTransferOptions getMDDigitalTransferOptions() {
        // May be null if the transferOptions element had no MD_DigitalTransferOptions child.
        return mdDigitalTransferOptions;
    }

    /**
     * 设置mdDigitalTransferOptions属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link MDDigitalTransferOptions }
     *     
     */
    public void setMDDigitalTransferOptions(MDDigitalTransferOptions value) {
        this.mdDigitalTransferOptions = value;
    }

}
