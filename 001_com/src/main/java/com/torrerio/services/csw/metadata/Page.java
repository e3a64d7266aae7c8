package com.torrerio.services.csw.metadata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Element page holding one gco:CharacterString.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"characterString"})
@XmlRootElement(name = "page")
public class Page {

    // The text goes in a CharacterString child of the gco namespace, inside a page element of gmd.
    @XmlElement(name = "CharacterString", namespace = "http://www.isotc211.org/2005/gco", required = true)
    protected String characterString;

    public String getCharacterString() {
        return characterString;
    }

    public void setCharacterString(String value) {
        this.characterString = value;
    }

}
