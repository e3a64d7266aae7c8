/*
 * Binds the MD_ProgressCode element, which carries two attributes and no text or child elements.
 * Both are free strings, and nothing checks codeListValue against the list that codeList names.
 */
package com.torrerio.services.csw.metadata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "MD_ProgressCode")
public class MDProgressCode {

    /**
     * It is marked required, yet a null value is just left out of the output.
     */
    @XmlAttribute(required = true)
    protected String codeListValue;
    @XmlAttribute(required = true)
    protected String codeList;

    public String getCodeListValue() {
        return codeListValue;
    }

    public void setCodeListValue(String value) {
        this.codeListValue = value;
    }

    public String getCodeList() {
        return codeList;
    }

    public void setCodeList(String value) {
        this.codeList = value;
    }

}
