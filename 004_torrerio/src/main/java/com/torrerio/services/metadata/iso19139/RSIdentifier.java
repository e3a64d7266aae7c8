package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>定义RS_Identifier元素的类型。
 * <p>
 * <p>.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "code"
})
@XmlRootElement(name = "RS_Identifier")
public class RSIdentifier {

    // With no name given, the element name defaults to the field name code, so renaming the field
    // also renames the XML element.
    @XmlElement(required = true)
    protected Code code;

    /**
     * 获取 code 属性的值。
     *
     * @return possible object is
     * {@link Code }
     */
    public Code getCode() {
        return code;
    }

    /**
     * 设置 code 属性的值。
     *
     * @param value allowed object is
     *              {@link Code }
     */
    public void setCode(Code value) {
        // Null is accepted and leaves the mandatory code element out of the output.
        this.code = value;
    }

}
