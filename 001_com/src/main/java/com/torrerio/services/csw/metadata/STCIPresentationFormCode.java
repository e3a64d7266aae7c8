/*
 * Holds the single presentation form string Catalog/Registry Service and converts between it and
 * the enum constant.
 */
package com.torrerio.services.csw.metadata;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "ST_CI_PresentationFormCode")
@XmlEnum
public enum STCIPresentationFormCode {


    @XmlEnumValue("Catalog/Registry Service")
    CATALOG_REGISTRY_SERVICE("Catalog/Registry Service");
    private final String value;

    STCIPresentationFormCode(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static STCIPresentationFormCode fromValue(String v) {
        for (STCIPresentationFormCode c : STCIPresentationFormCode.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
