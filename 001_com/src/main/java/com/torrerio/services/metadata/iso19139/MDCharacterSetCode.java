package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Code-list element that carries its data only in attributes on MD_CharacterSetCode.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")

@XmlRootElement(name = "MD_CharacterSetCode")
public class MDCharacterSetCode {

    /**
     * The chosen entry in the list; the class does not check it against codeList.
     */
    @XmlAttribute(required = true)
    protected String codeListValue;
    /**
     * Unlike MDCellGeometryCode, no anyURI schema type is declared here, so a generated schema
     * gives it the default string type.
     */
    @XmlAttribute(required = true)
    protected String codeList;

    /**
     * 获取codeListValue属性的值。
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getCodeListValue() {
        return codeListValue;
    }

    /**
     * 设置codeListValue属性的值。
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setCodeListValue(String value) {
        this.codeListValue = value;
    }

    /**
     * 获取codeList属性的值。
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getCodeList() {
        return codeList;
    }

    /**
     * 设置codeList属性的值。
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setCodeList(String value) {
        this.codeList = value;
    }

}
