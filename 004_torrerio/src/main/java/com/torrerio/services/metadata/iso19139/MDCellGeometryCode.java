/*
 * Binds a code-list element whose data lives only in two attributes, codeListValue and codeList;
 * with no field for text content, JAXB writes it as an empty element carrying those attributes,
 * and on read any other attribute has no field to fill.
 */
package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * 描述数据如何以网格表示。
 * 
 * 
 * <p>Java 类 MD_CellGeometryCode 的内容模型。
 * 
 * <p>以下模式片段指定包含在此类中的预期内容。
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;extension base="{http://www.isotc211.org/2005/gco}CodeListValue_Type">
 *       &lt;attribute name="codeList" use="required" type="{http://www.w3.org/2001/XMLSchema}anyURI" />
 *       &lt;attribute name="codeListValue" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="codeSpace" type="{http://www.w3.org/2001/XMLSchema}anyURI" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "MD_CellGeometryCode")
public class MDCellGeometryCode {

    /**
     * With no name given, the XML attribute name is the field name, so renaming the field renames
     * the attribute.
     */
    @XmlAttribute(required = true)
    protected String codeListValue;
    /**
     * anyURI only sets the schema type; the Java value stays a String and is not checked as a URI.
     */
    @XmlAttribute(required = true)
    @XmlSchemaType(name = "anyURI")
    protected String codeList;

    /**
     * 获取codeListValue属性的值。
     * 
     */
    public String getCodeListValue() {
        return codeListValue;
    }

    /**
     * 设置codeListValue属性的值。
     * 
     */
    public void setCodeListValue(String value) {
        this.codeListValue = value;
    }

    /**
     * 获取codeList属性的值。
     * 
     */
    public String getCodeList() {
        return codeList;
    }

    /**
     * 设置codeList属性的值。
     * 
     */
    public void setCodeList(String value) {
        // Setting null omits the codeList attribute when marshalling.
        this.codeList = value;
    }

}
