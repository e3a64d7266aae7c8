/*
 * Binds the MD_ScopeCode element to a bean with two attributes, codeList and codeListValue, that
 * JAXB sets and reads through the fields rather than the accessors.
 */
package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "MD_ScopeCode")
public class MDScopeCode {

    /**
     * Required only for the generated schema; reading a document without this attribute leaves the
     * field null instead of failing.
     */
    @XmlAttribute(required = true)
    protected String codeListValue;
    /**
     * An anyURI in XML but a String here, so this class does no URI syntax checking.
     */
    @XmlAttribute(required = true)
    @XmlSchemaType(name = "anyURI")
    protected String codeList;



    public String getCodeListValue() {
        return codeListValue;
    }



    public void setCodeListValue(String codeListValue) {
        this.codeListValue = codeListValue;
    }



    public String getCodeList() {
        return codeList;
    }



    public void setCodeList(String codeList) {
        this.codeList = codeList;
    }

}
