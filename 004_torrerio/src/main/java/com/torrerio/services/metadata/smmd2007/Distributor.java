package com.torrerio.services.metadata.smmd2007;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * 分销商Distributor (Distributor)
 * </p>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "distorCont", "ordInstr", "resFees" })
@XmlRootElement(name = "distributor")
public class Distributor implements Serializable {

    // Fixed at 1 to keep serialized forms compatible.
    private static final long serialVersionUID = 1L;

    @XmlElement(required = true)
    protected DistorCont distorCont;

    // Ordering instructions kept as free text.
    @XmlElement(required = true)
    protected String ordInstr;

    // Fees are kept as text, not as a number, so no currency or arithmetic is implied.
    @XmlElement(required = true)
    protected String resFees;

    /**
     * 获取distorCont属性的值。
     * 
     * @return
     *     possible object is
     *     {@link DistorCont }
     */
    public DistorCont getDistorCont() {
        return this.distorCont;
    }

    /**
     * 设置distorCont属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link DistorCont }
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
     */
    public String getOrdInstr() {
        return this.ordInstr;
    }

    /**
     * 设置ordInstr属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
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
     */
    public String getResFees() {
        return this.resFees;
    }

    /**
     * 设置resFees属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     */
    public void setResFees(String value) {
        this.resFees = value;
    }

}
