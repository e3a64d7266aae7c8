package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>定义 role 元素的类型。
 * <p>
 * <p>.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "ciRoleCode"
})
@XmlRootElement(name = "role")
public class Role {


    // The CI_RoleCode element name is given explicitly because the default would be the field name
    // ciRoleCode, which does not match the XML tag.
    @XmlElement(name = "CI_RoleCode", required = true)
    protected CIRoleCode ciRoleCode;

    /**
     * 获取 ciRoleCode 属性的值。
     *
     * @return possible object is
     * {@link CIRoleCode }
     */
    public CIRoleCode getCIRoleCode() {
        return ciRoleCode;
    }

    /**
     * 设置 ciRoleCode 属性的值。
     *
     * @param value allowed object is
     *              {@link CIRoleCode }
     */
    public void setCIRoleCode(CIRoleCode value) {
        // Null is accepted and clears the role code, so the role element is written with no child.
        this.ciRoleCode = value;
    }

}
