package com.torrerio.services.csw.metadata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * <p>anonymous complex type的 Java 类。
 * 
 * <p>以下模式片段指定包含在此类中的预期内容。
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;simpleContent>
 *     &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>string">
 *       &lt;attribute name="codeList" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="codeListValue" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/extension>
 *   &lt;/simpleContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "value"
})
@XmlRootElement(name = "MD_KeywordTypeCode")
public class MDKeywordTypeCode {

    // The text content of the element; the codeList and codeListValue attributes are stored
    // separately and are not kept in sync with it by this class.
    @XmlValue
    protected STMDKeywordTypeCode value;
    // Both attributes are required by the schema, but nothing here fills or checks them, so they
    // may be null on an object built in code.
    @XmlAttribute(required = true)
    protected String codeListValue;
    @XmlAttribute(required = true)
    protected String codeList;

    /**
     * 获取value属性的值。
     * 
     * @return
     *     possible object is
     *     {@link STMDKeywordTypeCode }
     *     
     */
    public STMDKeywordTypeCode getValue() {
        // Null if the element had no recognised text value.
        return value;
    }

    /**
     * 设置value属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link STMDKeywordTypeCode }
     *     
     */
    public void setValue(STMDKeywordTypeCode value) {
        this.value = value;
    }

    /**
     * 获取codeListValue属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCodeListValue() {
        // Returned as read, with no check against value.
        return codeListValue;
    }

    /**
     * 设置codeListValue属性的值。
     * 
     * @param codeListValue
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCodeListValue(String codeListValue) {
        this.codeListValue = codeListValue;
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
        // Null when the attribute was absent.
        return codeList;
    }

    /**
     * 设置codeList属性的值。
     * 
     * @param codeList
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCodeList(String codeList) {
        this.codeList = codeList;
    }

}
