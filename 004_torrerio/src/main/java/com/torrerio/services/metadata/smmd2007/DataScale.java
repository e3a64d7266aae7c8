/*
 * Binds the dataScale XML element to a serializable object holding one integer, equScale, which
 * JAXB reads and writes through the field.
 */
package com.torrerio.services.metadata.smmd2007;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * 数据比例尺 (DataSet Scale)
 * </p>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "equScale" })
@XmlRootElement(name = "dataScale")
public class DataScale implements Serializable {

    private static final long serialVersionUID = 1L;

    // Primitive, so it reads 0 until set or unmarshalled, never null; any new field must also be
    // listed in propOrder.
    protected int equScale;

    /**
     * 获取equScale属性的值。
     */
    public int getEquScale() {
        return this.equScale;
    }

    /**
     * 设置equScale属性的值。
     */
    public void setEquScale(int value) {
        this.equScale = value;
    }

}
