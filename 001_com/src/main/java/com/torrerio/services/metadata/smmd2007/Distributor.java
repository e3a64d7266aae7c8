package com.torrerio.services.metadata.smmd2007;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java 类 Distributor 的复杂类型。
 * 
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"distorCont", "ordInstr", "resFees"})
@XmlRootElement(name = "distributor")
public class Distributor implements Serializable {

	// The serialized form depends on the field names and types below; keep this value in step with
	// them.
	private static final long serialVersionUID = 1L;
    @XmlElement(required = true)
    protected DistorCont distorCont;
    @XmlElement(required = true)
    protected String ordInstr;
    // Fees are held as text, not a number, so no arithmetic or range check applies.
    @XmlElement(required = true)
    protected String resFees;

    /**
     * 获取distorCont属性的值。
     * 
     * @return
     *     possible object is
     *     {@link DistorCont }
     *     
     */
    public DistorCont getDistorCont() {
        return distorCont;
    }

    /**
     * 设置distorCont属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link DistorCont }
     *     
     */
    public void setDistorCont(DistorCont value) {
        this.distorCont = value;
    }

    /**
     * 获取ordInstr属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOrdInstr() {
        return ordInstr;
    }

    /**
     * 设置ordInstr属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOrdInstr(String value) {
        this.ordInstr = value;
    }

    /**
     * 获取resFees属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getResFees() {
        return resFees;
    }

    /**
     * 设置resFees属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setResFees(String value) {
        this.resFees = value;
    }

}
