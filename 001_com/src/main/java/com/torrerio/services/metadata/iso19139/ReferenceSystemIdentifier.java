package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The identification of the reference system used in the resource.
 *
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}RS_Identifier"/>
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
        "rsIdentifier"
})
@XmlRootElement(name = "referenceSystemIdentifier")
public class ReferenceSystemIdentifier {

    // The element name is given explicitly because the field name differs from the schema name
    // RS_Identifier, and JAXB would otherwise derive the name from the field.
    @XmlElement(name = "RS_Identifier", required = true)
    protected RSIdentifier rsIdentifier;

    /**
     * 获取rsIdentifier属性的值。
     *
     * @return possible object is
     * {@link RSIdentifier }
     */
    public RSIdentifier getRSIdentifier() {
        // Returns the stored instance directly, with no defensive copy.
        return rsIdentifier;
    }

    /**
     * 设置rsIdentifier属性的值。
     *
     * @param value allowed object is
     *              {@link RSIdentifier }
     */
    public void setRSIdentifier(RSIdentifier value) {
        this.rsIdentifier = value;
    }

}
