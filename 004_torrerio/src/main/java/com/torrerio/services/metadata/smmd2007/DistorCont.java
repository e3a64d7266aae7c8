package com.torrerio.services.metadata.smmd2007;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * 分销商联系人信息 (Distributor Contact)
 * </p>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "rpIndName", "rpOrgName", "rpPosName", "rpCntInfo", "role" })
@XmlRootElement(name = "distorCont")
public class DistorCont implements Serializable {

    // Fixed at 1 to keep serialized forms compatible.
    private static final long serialVersionUID = 1L;

    // Individual, organisation and position names are separate strings; none is checked for
    // presence.
    @XmlElement(required = true)
    protected String rpIndName;

    @XmlElement(required = true)
    protected String rpOrgName;

    @XmlElement(required = true)
    protected String rpPosName;

    // Nested contact details, serialized in full inside distorCont.
    @XmlElement(required = true)
    protected RpCntInfo rpCntInfo;

    // Free text; no role code list is enforced.
    @XmlElement(required = true)
    protected String role;

    /**
     * 获取rpIndName属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     */
    public String getRpIndName() {
        return this.rpIndName;
    }

    /**
     * 设置rpIndName属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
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
     */
    public String getRpOrgName() {
        return this.rpOrgName;
    }

    /**
     * 设置rpOrgName属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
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
     */
    public String getRpPosName() {
        return this.rpPosName;
    }

    /**
     * 设置rpPosName属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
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
     */
    public RpCntInfo getRpCntInfo() {
        return this.rpCntInfo;
    }

    /**
     * 设置rpCntInfo属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link RpCntInfo }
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
     */
    public String getRole() {
        return this.role;
    }

    /**
     * 设置role属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     */
    public void setRole(String value) {
        this.role = value;
    }

}
