/*
 * Limits the role code to the single value primary. value() gives the string, and fromValue turns
 * it back into PRIMARY.
 */
package com.torrerio.services.csw.metadata;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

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

    public static STCIRoleCode fromValue(String v) {
        for (STCIRoleCode c : STCIRoleCode.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        // It is reached for any string other than exactly primary, such as Primary or null.
        throw new IllegalArgumentException(v);
    }

}
