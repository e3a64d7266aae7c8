/*
 * Maps a dataScale XML element to a single integer scale value through JAXB field access.
 */
package com.torrerio.services.metadata.smmd2007;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java 类 DataScale 的复杂类型。
 * 
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = "equScale")
@XmlRootElement(name = "dataScale")
public class DataScale implements Serializable {

	private static final long serialVersionUID = 1L;
    /**
     * This field has no annotation, so field access binds it as an element named equScale. As a
     * primitive it stays 0 when that element is missing, so a missing scale cannot be told apart
     * from 0.
     */
    protected int equScale;

    /**
     * 获取equScale属性的值。
     * 
     */
    public int getEquScale() {
        return equScale;
    }

    /**
     * 设置equScale属性的值。
     * 
     */
    public void setEquScale(int value) {
        this.equScale = value;
    }

}
