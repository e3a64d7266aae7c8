/*
 * Supplies the only scope code, service, used as the text content of MDScopeCode, and maps that
 * string to SERVICE and back.
 */
package com.torrerio.services.csw.metadata;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "ST_MD_ScopeCode")
@XmlEnum
public enum STMDScopeCode {


    @XmlEnumValue("service")
    SERVICE("service");
    private final String value;

    STMDScopeCode(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Equality is exact, and a null argument matches nothing and ends in the
     * IllegalArgumentException.
     */
    public static STMDScopeCode fromValue(String v) {
        for (STMDScopeCode c : STMDScopeCode.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
