/*
 * Binds an LI_Lineage element to one statement child; Lineage wraps it one level up.
 */
package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "statement"
})
@XmlRootElement(name = "LI_Lineage")
public class LILineage {

    // No name is given, so the child element is named statement after the field; renaming the
    // field changes the XML and must be matched in propOrder.
    @XmlElement(required = true)
    protected Statement statement;

    /**
     * 获取statement属性的值。
     * 
     * @return
     *     possible object is
     *     {@link Statement }
     *     
     */
    public Statement getStatement() {
        return statement;
    }

    /**
     * 设置statement属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link Statement }
     *     
     */
    public void setStatement(Statement value) {
        this.statement = value;
    }

}
