package com.torrerio.services.csw.metadata;

import com.torrerio.services.metadata.iso19139.Name;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Element MD_Format: the name and version of a distribution format.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"name", "version"})
@XmlRootElement(name = "MD_Format")
public class MDFormat {

    // Both elements are marked required and written in the order name, then version. Name comes
    // from the iso19139 package, not this one.
    @XmlElement(required = true)
    protected Name name;
    @XmlElement(required = true)
    protected Version version;

    public Name getName() {
        return name;
    }

    public void setName(Name value) {
        this.name = value;
    }

    public Version getVersion() {
        return version;
    }

    public void setVersion(Version value) {
        this.version = value;
    }

}
