package com.torrerio.services.metadata.smmd2007;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java 类 DistorCont 的复杂类型。
 * 
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"rpIndName", "rpOrgName", "rpPosName", "rpCntInfo", "role"})
@XmlRootElement(name = "distorCont")
public class DistorCont implements Serializable {

	// The serialized form depends on the field names and types below; keep this value in step with
	// them.
	private static final long serialVersionUID = 1L;
    // The name, organisation and position fields are plain Strings with no check that any of them
    // is set; nulls are just left out of the output.
    @XmlElement(required = true)
    protected String rpIndName;
    @XmlElement(required = true)
    protected String rpOrgName;
    @XmlElement(required = true)
    protected String rpPosName;
    @XmlElement(required = true)
    protected RpCntInfo rpCntInfo;
    // role is free text here, and no code list is enforced.
    @XmlElement(required = true)
    protected String role;

    /**
     * 获取rpIndName属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRpIndName() {
        return rpIndName;
    }

    /**
     * 设置rpIndName属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRpIndName(String value) {
        this.rpIndName = value;
    }

    /**
     * 获取rpOrgName属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRpOrgName() {
        return rpOrgName;
    }

    /**
     * 设置rpOrgName属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRpOrgName(String value) {
        this.rpOrgName = value;
    }

    /**
     * 获取rpPosName属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRpPosName() {
        return rpPosName;
    }

    /**
     * 设置rpPosName属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRpPosName(String value) {
        this.rpPosName = value;
    }

    /**
     * 获取rpCntInfo属性的值。
     * 
     * @return
     *     possible object is
     *     {@link RpCntInfo }
     *     
     */
    public RpCntInfo getRpCntInfo() {
        return rpCntInfo;
    }

    /**
     * 设置rpCntInfo属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link RpCntInfo }
     *     
     */
    public void setRpCntInfo(RpCntInfo value) {
        this.rpCntInfo = value;
    }

    /**
     * 获取role属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRole() {
        return role;
    }

    /**
     * 设置role属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRole(String value) {
        this.role = value;
    }

}
