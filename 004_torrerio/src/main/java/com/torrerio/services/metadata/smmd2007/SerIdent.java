/*
 * Binds a SerIdent element made of serType and serVersion strings, a nested SerOpsOn, an Operation
 * and a couplingType string, written in that order. Only a single Operation object is held, since
 * that field is not a collection.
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
    "serType",
    "serVersion",
    "serOpsOn",
    "operation",
    "couplingType"
})
@XmlRootElement(name = "SerIdent")
public class SerIdent implements Serializable {

    // Fixed at 1L. The nested SerOpsOn and Operation objects are serialized together with this
    // one, so their classes must be Serializable whenever they are non-null.
    private static final long serialVersionUID = 1L;

    @XmlElement(required = true)
    protected String serType;
    @XmlElement(required = true)
    protected String serVersion;
    @XmlElement(required = true)
    protected SerOpsOn serOpsOn;
    // This child is written with the element name operation, and its own DCP child keeps the
    // capitalized name set in Operation.
    @XmlElement(required = true)
    protected Operation operation;
    @XmlElement(required = true)
    protected String couplingType;

    public String getSerType() {
        return this.serType;
    }

    public void setSerType(String value) {
        this.serType = value;
    }

    public String getSerVersion() {
        return this.serVersion;
    }

    public void setSerVersion(String value) {
        this.serVersion = value;
    }

    public SerOpsOn getSerOpsOn() {
        return this.serOpsOn;
    }

    public void setSerOpsOn(SerOpsOn value) {
        this.serOpsOn = value;
    }

    public Operation getOperation() {
        return this.operation;
    }

    public void setOperation(Operation value) {
        this.operation = value;
    }

    public String getCouplingType() {
        return this.couplingType;
    }

    public void setCouplingType(String value) {
        this.couplingType = value;
    }

}
