/*
 * Binds a refSysInfo element that pairs a nested MdCoRefSys with a refSysID string, in that order;
 * Metadata refers to it through its refSysInfo field.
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
    "mdCoRefSys",
    "refSysID"
})
@XmlRootElement(name = "refSysInfo")
public class RefSysInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    // The child element is named MdCoRefSys, matching the root name declared on MdCoRefSys, so the
    // same XML shape is read whether the element appears here or stands alone.
    @XmlElement(name = "MdCoRefSys", required = true)
    protected MdCoRefSys mdCoRefSys;
    @XmlElement(required = true)
    protected String refSysID;

    public MdCoRefSys getMdCoRefSys() {
        return this.mdCoRefSys;
    }

    public void setMdCoRefSys(MdCoRefSys value) {
        this.mdCoRefSys = value;
    }

    public String getRefSysID() {
        return this.refSysID;
    }

    public void setRefSysID(String value) {
        this.refSysID = value;
    }

}
