/*
 * Binds a refTheme element with four string children, written in the order theme, code,
 * sourceName, sourceCode. JAXB reads and writes the fields directly, and the accessors are plain
 * pass-throughs.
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
    "theme",
    "code",
    "sourceName",
    "sourceCode"
})
@XmlRootElement(name = "refTheme")
public class RefTheme implements Serializable {

    private static final long serialVersionUID = 1L;

    // All four elements are required in a generated schema, but none is checked in Java: any of
    // them may be null, and a null one is omitted on output rather than written empty.
    @XmlElement(required = true)
    protected String theme;
    @XmlElement(required = true)
    protected String code;
    @XmlElement(required = true)
    protected String sourceName;
    @XmlElement(required = true)
    protected String sourceCode;

    public String getTheme() {
        return this.theme;
    }

    public void setTheme(String value) {
        this.theme = value;
    }

    public String getCode() {
        return this.code;
    }

    public void setCode(String value) {
        this.code = value;
    }

    public String getSourceName() {
        return this.sourceName;
    }

    public void setSourceName(String value) {
        this.sourceName = value;
    }

    public String getSourceCode() {
        return this.sourceCode;
    }

    public void setSourceCode(String value) {
        this.sourceCode = value;
    }

}
