/*
 * Binds MD_ScopeCode as an element whose text content is an STMDScopeCode constant, with
 * codeListValue and codeList as attributes.
 */
package com.torrerio.services.csw.metadata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"value"})
@XmlRootElement(name = "MD_ScopeCode")
public class MDScopeCode {

    // @XmlValue writes the enum's @XmlEnumValue string as the element text. With the single
    // SERVICE constant, the only text this can produce is service.
    @XmlValue
    protected STMDScopeCode value;
    // It is kept apart from value: setting one never updates the other, so callers set both to
    // matching strings.
    @XmlAttribute(required = true)
    protected String codeListValue;
    @XmlAttribute(required = true)
    protected String codeList;

    public STMDScopeCode getValue() {
        return value;
    }

    public void setValue(STMDScopeCode value) {
        this.value = value;
    }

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
