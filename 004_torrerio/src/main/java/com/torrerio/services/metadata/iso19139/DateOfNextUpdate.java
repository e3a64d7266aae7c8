/*
 * Maps an element whose single gco Date child is held as a plain String, so JAXB copies its text
 * in on unmarshal and writes it back out on marshal, with the getter and setter as the public way
 * to reach it.
 */
package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * 需经常更新日期。
 * 			需经常更新日期用于说明数据何时会再一次或周期性地进行更新。
 * 
 * 
 * <p>Java 类 DateOfNextUpdate 的内容模型。
 * 
 * <p>以下模式片段指定包含在此类中的预期内容。
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Date" type="{http://www.isotc211.org/2005/gco}Date_PropertyType"/>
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
    "date"
})
@XmlRootElement(name = "dateOfNextUpdate")
public class DateOfNextUpdate {

    // propOrder names this Java field, so renaming the field without editing propOrder breaks JAXB
    // context creation.
    @XmlElement(name = "Date", namespace = "http://www.isotc211.org/2005/gco", required = true)
    protected String date;

    /**
     * 获取date属性的值。
     * 
     */
    public String getDate() {
        // Null until set or unmarshalled; the text is never parsed as a date, so it comes back
        // exactly as read.
        return date;
    }

    /**
     * 设置date属性的值。
     * 
     */
    public void setDate(String value) {
        this.date = value;
    }

}
