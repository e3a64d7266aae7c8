/*
 * Binds role with one optional CI_RoleCode child.
 */
package com.torrerio.services.csw.metadata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"ciRoleCode"})
@XmlRootElement(name = "role")
public class Role {

    // Unlike the other wrappers here, no required flag is set, so the schema view treats the role
    // code as optional. A null value is omitted.
    @XmlElement(name = "CI_RoleCode")
    protected CIRoleCode ciRoleCode;

    public CIRoleCode getCIRoleCode() {
        return ciRoleCode;
    }

    public void setCIRoleCode(CIRoleCode value) {
        this.ciRoleCode = value;
    }

}
