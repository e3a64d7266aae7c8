package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>anonymous complex metadata.
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}MD_LegalConstraints"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "mdLegalConstraints"
})
@XmlRootElement(name = "resourceConstraints")
public class ResourceConstraints {

    // Only MD_LegalConstraints is modelled here; the explicit name keeps the element aligned with
    // the schema rather than the field name.
    @XmlElement(name = "MD_LegalConstraints", required = true)
    protected MDLegalConstraints mdLegalConstraints;

    /**
     * 获取mdLegalConstraints属性的值。
     *
     * @return possible object is
     * {@link MDLegalConstraints }
     */
    public MDLegalConstraints getMDLegalConstraints() {
        // Returns the held reference; it is null when the element is absent.
        return mdLegalConstraints;
    }

    /**
     * 设置mdLegalConstraints属性的值。
     *
     * @param value allowed object is
     *              {@link MDLegalConstraints }
     */
    public void setMDLegalConstraints(MDLegalConstraints value) {
        this.mdLegalConstraints = value;
    }

}
