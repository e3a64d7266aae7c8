/*
 * Restricts the online function code to the single constant accessLink and maps it between its XML
 * string and the enum.
 */
package com.torrerio.services.csw.metadata;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "ST_CI_OnLineFunctionCode")
@XmlEnum
public enum STCIOnLineFunctionCode {


    @XmlEnumValue("accessLink")
    ACCESS_LINK("accessLink");
    private final String value;

    STCIOnLineFunctionCode(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Scans values() and compares exactly and case-sensitively. fromValue("AccessLink") or null
     * finds no match and throws an IllegalArgumentException with the rejected string as its
     * message.
     */
    public static STCIOnLineFunctionCode fromValue(String v) {
        for (STCIOnLineFunctionCode c : STCIOnLineFunctionCode.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
