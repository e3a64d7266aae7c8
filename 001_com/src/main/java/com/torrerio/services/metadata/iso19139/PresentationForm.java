package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>anonymous complex metadata.
 * <p>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}CI_PresentationFormCode"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "ciPresentationFormCode"
})
@XmlRootElement(name = "presentationForm")
public class PresentationForm {

    // Required in the schema, but a null value is still allowed here; only a validating marshaller
    // would reject an empty presentationForm.
    @XmlElement(name = "CI_PresentationFormCode", required = true)
    protected CIPresentationFormCode ciPresentationFormCode;

    /**
     * 获取ciPresentationFormCode属性的值。
     *
     * @return possible object is
     * {@link CIPresentationFormCode }
     */
    public CIPresentationFormCode getCIPresentationFormCode() {
        // May return null if the value was never set or was missing from the parsed XML.
        return ciPresentationFormCode;
    }

    /**
     * 设置ciPresentationFormCode属性的值。
     *
     * @param value allowed object is
     *              {@link CIPresentationFormCode }
     */
    public void setCIPresentationFormCode(CIPresentationFormCode value) {
        this.ciPresentationFormCode = value;
    }

}
