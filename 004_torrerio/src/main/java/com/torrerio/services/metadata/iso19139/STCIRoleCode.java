/*
 * Maps the ST_CI_RoleCode enumeration, whose only constant is PRIMARY, to and from its XML string
 * form.
 */
package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>STCIRoleCode 的 Java 类。
 */
@XmlType(name = "ST_CI_RoleCode")
@XmlEnum
public enum STCIRoleCode {

    @XmlEnumValue("primary")
    PRIMARY("primary");

    private final String value;

    STCIRoleCode(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Scans the constants using case-sensitive equals. For example, "primary" yields PRIMARY,
     * while "Primary" or null throws IllegalArgumentException.
     */
    public static STCIRoleCode fromValue(String v) {
        for (STCIRoleCode c : STCIRoleCode.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
