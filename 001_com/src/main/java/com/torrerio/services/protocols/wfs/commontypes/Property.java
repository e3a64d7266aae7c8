/*
 * Describes one attribute of a feature type: a qualified name, a PropertyType, occurrence and
 * length limits, nillability, default and fixed values, and an optional value. Instances come from
 * three places: the no-arg constructor, the copy constructor that FeatureType uses when it copies
 * itself, or valueOf, which maps a FieldInfo through PropertyType.valueOf(FieldType).
 */
package com.torrerio.services.protocols.wfs.commontypes;

import com.torrerio.services.components.commontypes.FieldInfo;
import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import javax.xml.namespace.QName;

import org.apache.commons.lang.builder.EqualsBuilder;

/**
 * 要素属性类
 *
 */
public
class Property implements Serializable {

    /**
     *  属性名称， 不能为 null
     */
    public QName name;

    /**
     *  属性值类型
     */
    public PropertyType type;

    /**
     *  最大可出现次数
     */
    public int maxOccurs;

    /**
     *  最小可出现次数
     */
    public int minOccurs = 0;

    /**
     *  最小长度
     */
    public int minLength;

    /**
     *  最大长度
     */
    public int maxLength;

    /**
     *  数字总位数(整数部分与小数部分的位数之和)
     */
    public int totalDigits;

    /**
     *  是否允许为 null 值
     */
    public boolean nillable = true;

    /**
     * 默认值
     */
    public String defaultValue;

    /**
     * 固定值
     */
    public String fixedValue;

    /**
     *  属性值
     */
    public Object value;

    public Property() {
    }

    /**
     * Copies the name, rebuilt from namespace, local part and prefix, along with the occurrence
     * limits, nillable, type and value. Type and value are shared by reference. A null argument
     * throws IllegalArgumentException with a localized message.
     */
    public Property(Property property) {
        if (property == null) {
            throw new IllegalArgumentException(ResourceManager
                    .getCommontypesResource().getMessage("CommonUtil.checkArgument.null", "property"));
        }
        if (property.name != null) {
            QName name = property.name;
            this.name = new QName(name.getNamespaceURI(), name.getLocalPart(), name.getPrefix());
        }
        this.maxOccurs = property.maxOccurs;
        this.minOccurs = property.minOccurs;
        this.nillable = property.nillable;
        this.type = property.type;
        this.value = property.value;
    }

    /**
     * 构造属性 封装FieldInfo
     *
     * @param info 字段信息
     * @return 对应的要素属性
     */
    public static Property valueOf(FieldInfo info) {
        // The name gets only a local part taken from the field name, with no namespace. maxOccurs
        // and minOccurs stay 0, and the other fields keep their defaults.
        Property property = new Property();
        property.name = new QName(info.name);
        property.type = PropertyType.valueOf(info.type);
        // A required field is not nillable.
        property.nillable = !info.isRequired;
        return property;
    }

    @Override
    public int hashCode() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(this.name.toString())
                .append(this.type.toString())
                .append(String.valueOf(this.maxOccurs)).append(String.valueOf(this.minOccurs))
                .append(String.valueOf(this.nillable));
        return buffer.toString().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof also rejects null, so no separate null check is needed.
        if (!(obj instanceof Property)) {
            return false;
        }
        if (this == obj) {
            return true;
        }

        Property p = (Property) obj;
        EqualsBuilder builder = new EqualsBuilder();
        // Name, occurs, nillable, value and type are compared. value is compared with its own equals.
        builder.append(this.name, p.name).append(this.maxOccurs, p.maxOccurs).append(this.minOccurs, p.minOccurs).append(this.nillable, p.nillable).append(this.value, p.value);
        builder.append(this.type, p.type);
        return builder.isEquals();
    }
}
