/*
 * Binds an idPoC element with two string children, rpOrgName then role, through direct field
 * access; the getters and setters pass values through without checks.
 */
package com.torrerio.services.metadata.smmd2007;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "rpOrgName",
    "role"
})
@XmlRootElement(name = "idPoC")
public class IdPoC implements Serializable {

    private static final long serialVersionUID = 1L;

    // MdContact uses the same element names rpOrgName and role, but as a separate type this class
    // is bound and serialized on its own.
    @XmlElement(required = true)
    protected String rpOrgName;
    @XmlElement(required = true)
    protected String role;

    public String getRpOrgName() {
        return this.rpOrgName;
    }

    public void setRpOrgName(String value) {
        this.rpOrgName = value;
    }

    public String getRole() {
        return this.role;
    }

    public void setRole(String value) {
        this.role = value;
    }

}
