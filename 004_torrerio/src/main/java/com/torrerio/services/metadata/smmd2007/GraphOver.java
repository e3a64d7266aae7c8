/*
 * Binds a graphOver element with three string children, written in the propOrder sequence
 * bgFileName, bgFileDesc, bgFileType; JAXB uses the fields directly, and the accessors only pass
 * values through.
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
    "bgFileName",
    "bgFileDesc",
    "bgFileType"
})
@XmlRootElement(name = "graphOver")
public class GraphOver implements Serializable {

    // Fixed serialization version; changing it makes instances serialized earlier fail to
    // deserialize.
    private static final long serialVersionUID = 1L;

    // required = true marks these elements mandatory in a schema generated from this class, but
    // nothing checks it in Java; a null string is left out when marshalling.
    @XmlElement(required = true)
    protected String bgFileName;
    @XmlElement(required = true)
    protected String bgFileDesc;
    @XmlElement(required = true)
    protected String bgFileType;

    public String getBgFileName() {
        return this.bgFileName;
    }

    public void setBgFileName(String value) {
        this.bgFileName = value;
    }

    public String getBgFileDesc() {
        return this.bgFileDesc;
    }

    public void setBgFileDesc(String value) {
        this.bgFileDesc = value;
    }

    public String getBgFileType() {
        return this.bgFileType;
    }

    public void setBgFileType(String value) {
        this.bgFileType = value;
    }

}
