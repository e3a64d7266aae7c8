package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <pre>
 * primary: 主要的
 * </pre>
 *
 * <p>Java class for ST_CI_RoleCode.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="ST_CI_RoleCode">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="primary"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 */
@XmlType(name = "ST_CI_RoleCode")
@XmlEnum
public enum STCIRoleCode {

    /**
     * The XML string must stay the same as the constructor argument, because fromValue matches on
     * the field value, not on the annotation.
     */
    @XmlEnumValue("primary")
    PRIMARY("primary");
    private final String value;

    STCIRoleCode(String v) {
        value = v;
    }

    /**
     * 获取enum的value值
     *
     * @return enum的value值
     */
    public String value() {
        return value;
    }

    /**
     * 基于value返回value相应的枚举值
     *
     * @param v value
     * @return value相应的枚举值
     */
    public static STCIRoleCode fromValue(String v) {
        // This is a linear scan over the constants; comparison is case-sensitive, so "Primary"
        // does not match.
        for (STCIRoleCode c : STCIRoleCode.values()) {
            // A null v never matches, because value is non-null and equals(null) is false, so null
            // falls through to the exception below.
            if (c.value.equals(v)) {
                return c;
            }
        }
        // Unknown strings, null included, raise IllegalArgumentException instead of returning
        // null.
        throw new IllegalArgumentException(v);
    }

}
