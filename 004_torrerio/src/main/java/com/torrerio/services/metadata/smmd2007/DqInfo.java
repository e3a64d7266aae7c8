package com.torrerio.services.metadata.smmd2007;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Data Quality Information
 * </p>
 * <p>
 * 数据质量信息
 * </p>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "dqStatement", "linStatement" })
@XmlRootElement(name = "dqInfo")
public class DqInfo implements Serializable {

    // Fixed at 1 to keep serialized forms compatible.
    private static final long serialVersionUID = 1L;

    // The quality statement is written before linStatement, as propOrder requires.
    @XmlElement(required = true)
    protected String dqStatement;

    // The lineage statement is kept as a single free-text string.
    @XmlElement(required = true)
    protected String linStatement;

    /**
     * 获取dqStatement属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     */
    public String getDqStatement() {
        return this.dqStatement;
    }

    /**
     * 设置dqStatement属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     */
    public void setDqStatement(String value) {
        this.dqStatement = value;
    }

    /**
     * 获取linStatement属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     */
    public String getLinStatement() {
        return this.linStatement;
    }

    /**
     * 设置linStatement属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     */
    public void setLinStatement(String value) {
        this.linStatement = value;
    }

}
