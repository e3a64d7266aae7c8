/*
 * Wraps exactly one SecConsts child for binding as a resConst element; the getter and setter are
 * how Java callers reach it.
 */
package com.torrerio.services.metadata.smmd2007;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 *
 * 对资源约束（ResCon）的扩展。
 *
 * <p>
 * resConst complex type的 Java 类。
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "secConsts"
})
@XmlRootElement(name = "resConst")
public class ResConst implements Serializable {

    private static final long serialVersionUID = 1L;

    // The element name is SecConsts, with a capital letter, while propOrder lists the field name
    // secConsts; a null value leaves resConst empty on output.
    @XmlElement(name = "SecConsts", required = true)
    protected SecConsts secConsts;

    /**
     * 获取secConsts属性的值。
     *
     */
    public SecConsts getSecConsts() {
        return this.secConsts;
    }

    /**
     * 设置secConsts属性的值。
     *
     */
    public void setSecConsts(SecConsts value) {
        this.secConsts = value;
    }

}
