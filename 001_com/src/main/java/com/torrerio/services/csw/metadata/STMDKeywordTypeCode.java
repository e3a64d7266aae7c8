/*
 * Restricts the keyword type code to the single string theme and converts between that string and
 * THEME.
 */
package com.torrerio.services.csw.metadata;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "ST_MD_KeywordTypeCode")
@XmlEnum
public enum STMDKeywordTypeCode {


    @XmlEnumValue("theme")
    THEME("theme");
    private final String value;

    STMDKeywordTypeCode(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Does a linear scan over values(). With one constant it compares once, and a mismatch such as
     * Theme throws IllegalArgumentException.
     */
    public static STMDKeywordTypeCode fromValue(String v) {
        for (STMDKeywordTypeCode c : STMDKeywordTypeCode.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
