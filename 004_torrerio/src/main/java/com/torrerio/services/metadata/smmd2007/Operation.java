/*
 * Binds an operation element with an opName child and a DCP child, where the DCP element is backed
 * by the lowercase field dcp.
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
    "opName",
    "dcp"
})
@XmlRootElement(name = "operation")
public class Operation implements Serializable {

    private static final long serialVersionUID = 1L;

    @XmlElement(required = true)
    protected String opName;
    // The XML name is DCP, while propOrder uses the field name dcp. The accessors are named getDCP
    // and setDCP, which JAXB does not rely on under field access.
    @XmlElement(name = "DCP", required = true)
    protected String dcp;

    public String getOpName() {
        return this.opName;
    }

    public void setOpName(String value) {
        this.opName = value;
    }

    public String getDCP() {
        return this.dcp;
    }

    public void setDCP(String value) {
        this.dcp = value;
    }

}
