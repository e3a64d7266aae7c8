/*
 * Represents the resourceConstraints element as a holder for exactly one MD_LegalConstraints
 * child. JAXB fills and reads the protected field directly, so any logic added to the accessors is
 * bypassed during binding.
 */
package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>定义resourceConstraints元素的类型。
 * <p>
 * <p>.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "mdLegalConstraints"
})
@XmlRootElement(name = "resourceConstraints")
public class ResourceConstraints {


    // The XML name is given explicitly to match MD_LegalConstraints; the field stays null until it
    // is assigned.
    @XmlElement(name = "MD_LegalConstraints", required = true)
    protected MDLegalConstraints mdLegalConstraints;

    /**
     * 获取mdLegalConstraints属性的值。
     *
     * @return possible object is
     * {@link MDLegalConstraints }
     */
    public MDLegalConstraints getMDLegalConstraints() {
        return mdLegalConstraints;
    }

    /**
     * 设置mdLegalConstraints属性的值。
     *
     * @param value allowed object is
     *              {@link MDLegalConstraints }
     */
    public void setMDLegalConstraints(MDLegalConstraints value) {
        // Passing null removes the child element from the Java object.
        this.mdLegalConstraints = value;
    }

}
