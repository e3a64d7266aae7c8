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
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}CI_RoleCode"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "ciRoleCode"
})
@XmlRootElement(name = "role")
public class Role {

    // The name attribute maps the field to the CI_RoleCode element, since the name derived from
    // the field would not match the schema.
    @XmlElement(name = "CI_RoleCode", required = true)
    protected CIRoleCode ciRoleCode;

    /**
     * 获取ciRoleCode属性的值。
     *
     * @return possible object is
     * {@link CIRoleCode }
     */
    public CIRoleCode getCIRoleCode() {
        // Returns null until a role code has been set.
        return ciRoleCode;
    }

    /**
     * 设置ciRoleCode属性的值。
     *
     * @param value allowed object is
     *              {@link CIRoleCode }
     */
    public void setCIRoleCode(CIRoleCode value) {
        this.ciRoleCode = value;
    }

}
