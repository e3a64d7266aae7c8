package com.torrerio.services.metadata.smmd2007;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Content Infomation
 * </p>
 * <p>
 * 与数据集无关的详细内容信息
 * </p>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "fetCatDesc" })
@XmlRootElement(name = "contInfo")
public class ContInfo implements Serializable {

    // Fixed at 1 to keep serialized forms compatible.
    private static final long serialVersionUID = 1L;

    // Explicit name gives a capitalized element, FetCatDesc, that matches the root name of that
    // class rather than the field name.
    @XmlElement(name = "FetCatDesc", required = true)
    protected FetCatDesc fetCatDesc;

    /**
     * 获取fetCatDesc属性的值。
     * 
     * @return
     *     possible object is
     *     {@link FetCatDesc }
     */
    public FetCatDesc getFetCatDesc() {
        return this.fetCatDesc;
    }

    /**
     * 设置fetCatDesc属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link FetCatDesc }
     */
    public void setFetCatDesc(FetCatDesc value) {
        this.fetCatDesc = value;
    }

}
