/*
 * Holds the text of a gco DateTime child as a String: JAXB fills the field from the XML and writes
 * it back unchanged, with no date-time parsing on either side.
 */
package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * 元数据建立日期。
 * 
 * 
 * <p>Java 类 DateStamp 的内容模型。
 * 
 * <p>以下模式片段指定包含在此类中的预期内容。
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="DateTime" type="{http://www.isotc211.org/2005/gco}DateTime_PropertyType"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "dateTime"
})
@XmlRootElement(name = "dateStamp")
public class DateStamp {

    // The String type lets any text through, including an empty one, and a null field is left out
    // when marshalling.
    @XmlElement(name = "DateTime", namespace = "http://www.isotc211.org/2005/gco", required = true)
    protected String dateTime;

    /**
     * 获取dateTime属性的值。
     * 
     */
    public String getDateTime() {
        return dateTime;
    }

    /**
     * 设置dateTime属性的值。
     * 
     */
    public void setDateTime(String value) {
        // Overwrites the previous value; passing null drops the DateTime child from later output.
        this.dateTime = value;
    }

}
