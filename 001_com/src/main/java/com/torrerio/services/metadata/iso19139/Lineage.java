/*
 * Binds a lineage element to one LI_Lineage child; the statement is reached by calling
 * getLILineage and then getStatement, checking each result for null.
 */
package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "liLineage"
})
@XmlRootElement(name = "lineage")
public class Lineage {

    // The element name is given explicitly because the field name liLineage would not match the
    // LI_Lineage tag.
    @XmlElement(name = "LI_Lineage", required = true)
    protected LILineage liLineage;

    /**
     * 获取liLineage属性的值。
     * 
     * @return
     *     possible object is
     *     {@link LILineage }
     *     
     */
    public LILineage getLILineage() {
        return liLineage;
    }

    /**
     * 设置liLineage属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link LILineage }
     *     
     */
    public void setLILineage(LILineage value) {
        this.liLineage = value;
    }

}
