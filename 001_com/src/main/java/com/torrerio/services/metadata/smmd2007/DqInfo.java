package com.torrerio.services.metadata.smmd2007;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java 类 DqInfo 的复杂类型。
 * 
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"dqStatement", "linStatement"})
@XmlRootElement(name = "dqInfo")
public class DqInfo implements Serializable {

	// The serialized form depends on the field names and types below; keep this value in step with
	// them.
	private static final long serialVersionUID = 1L;
    // Both statements are unchecked free text.
    @XmlElement(required = true)
    protected String dqStatement;
    @XmlElement(required = true)
    protected String linStatement;

    /**
     * 获取dqStatement属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDqStatement() {
        return dqStatement;
    }

    /**
     * 设置dqStatement属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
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
     *     
     */
    public String getLinStatement() {
        return linStatement;
    }

    /**
     * 设置linStatement属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLinStatement(String value) {
        this.linStatement = value;
    }

}
