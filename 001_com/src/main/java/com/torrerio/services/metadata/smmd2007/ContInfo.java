/*
 * Maps a contInfo XML element to one nested FetCatDesc object through JAXB. Because access is by
 * field, JAXB reads and writes the field directly and skips the getter and setter.
 */
package com.torrerio.services.metadata.smmd2007;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java 类 ContInfo 的复杂类型。
 * 
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = "fetCatDesc")
@XmlRootElement(name = "contInfo")
public class ContInfo implements Serializable {

	private static final long serialVersionUID = 1L;
    /**
     * The XML tag must be spelled "FetCatDesc" with a capital F, unlike the field name. An element
     * with any other spelling is not bound, so the field stays null after unmarshalling.
     */
    @XmlElement(name = "FetCatDesc", required = true)
    protected FetCatDesc fetCatDesc;

    /**
     * 获取fetCatDesc属性的值。
     * 
     * @return
     *     possible object is
     *     {@link FetCatDesc }
     *     
     */
    public FetCatDesc getFetCatDesc() {
        return fetCatDesc;
    }

    /**
     * 设置fetCatDesc属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link FetCatDesc }
     *     
     */
    public void setFetCatDesc(FetCatDesc value) {
        this.fetCatDesc = value;
    }

}
