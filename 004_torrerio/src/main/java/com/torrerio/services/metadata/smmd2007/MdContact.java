/*
 * Binds an mdContact element made of three name strings, a nested RpCntInfo and a role, in the
 * propOrder sequence rpIndName, rpOrgName, rpPosName, rpCntInfo, role. Metadata holds one of these
 * as its mdContact field, and this object in turn holds the RpCntInfo that groups address, online
 * resource and phone numbers.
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
    "rpIndName",
    "rpOrgName",
    "rpPosName",
    "rpCntInfo",
    "role"
})
@XmlRootElement(name = "mdContact")
public class MdContact implements Serializable {

    private static final long serialVersionUID = 1L;

    @XmlElement(required = true)
    protected String rpIndName;
    @XmlElement(required = true)
    protected String rpOrgName;
    @XmlElement(required = true)
    protected String rpPosName;
    // This object is held by reference. Java serialization of this object also writes the
    // RpCntInfo graph, so its class must implement Serializable whenever the field is non-null.
    @XmlElement(required = true)
    protected RpCntInfo rpCntInfo;
    // role comes last in propOrder, so it follows rpCntInfo in the output.
    @XmlElement(required = true)
    protected String role;

    public String getRpIndName() {
        return this.rpIndName;
    }

    public void setRpIndName(String value) {
        this.rpIndName = value;
    }

    public String getRpOrgName() {
        return this.rpOrgName;
    }

    public void setRpOrgName(String value) {
        this.rpOrgName = value;
    }

    public String getRpPosName() {
        return this.rpPosName;
    }

    public void setRpPosName(String value) {
        this.rpPosName = value;
    }

    public RpCntInfo getRpCntInfo() {
        return this.rpCntInfo;
    }

    public void setRpCntInfo(RpCntInfo value) {
        this.rpCntInfo = value;
    }

    public String getRole() {
        return this.role;
    }

    public void setRole(String value) {
        this.role = value;
    }

}
