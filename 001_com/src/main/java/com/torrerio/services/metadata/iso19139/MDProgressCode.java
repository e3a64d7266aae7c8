/*
 * Binds the MD_ProgressCode element to a plain bean whose two XML attributes JAXB reads and writes
 * straight through the fields, because the access type is FIELD and the getters and setters play
 * no part in binding.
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
@XmlRootElement(name = "MD_ProgressCode")
public class MDProgressCode {

    /**
     * Marked required only for schema purposes; when the attribute is absent on input the field is
     * simply left null.
     */
    @XmlAttribute(required = true)
    protected String codeListValue;
    /**
     * Typed anyURI in the schema but held as a String, so this class never parses or checks the
     * URI.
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
