/*
 * Binds an MD_Keywords element through JAXB field access. It holds one keyword child and one type
 * child, written in that order, each read or replaced through its accessor pair.
 */
package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "",
    propOrder = {"keyword", "type"}
)
@XmlRootElement(
    name = "MD_Keywords"
)
public class MDKeywords {
    @XmlElement(
        required = true
    )
    protected Keyword keyword;
    // Type is the same-package class, as nothing imports another type by that name.
    @XmlElement(
        required = true
    )
    protected Type type;

    public Keyword getKeyword() {
        return this.keyword;
    }

    public void setKeyword(Keyword value) {
        this.keyword = value;
    }

    public Type getType() {
        return this.type;
    }

    public void setType(Type value) {
        this.type = value;
    }
}
