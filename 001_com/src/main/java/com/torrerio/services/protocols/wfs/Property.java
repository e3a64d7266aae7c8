package com.torrerio.services.protocols.wfs;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import javax.xml.namespace.QName;

import org.apache.commons.lang.builder.EqualsBuilder;

public class Property implements Serializable {
    /**
     * The name of the property.
     */
    public QName name;
    /**
     * The type of the property, can be one of the predefined types in <code>PropertyType</code>.
     */
    public PropertyType type;
    /**
     * The maximum occurrence constraint of the property.
     */
    public int maxOccurs;
    /**
     * The minimum occurrence constraint of the property.
     */
    public int minOccurs = 0;
    /**
     * The default value of the attribute.
     */
    public String defaultValue;
    /**
     * The fixed value of the attribute.
     */
    public String fixedValue;
    /**
     * Specifies whether a property can be set to null without actually having a value
     */
    public boolean nillable = true;
    /**
     * The minimum length constraint of the property.
     */
    public int minLength;
    /**
     * The maximum length constraint of the property.
     */
    public int maxLength;
    /**
     * The total digits constraint of the property.
     */
    public int totalDigits;
    /**
     * 属性的值，根据type值，可以是许多类型。
     */
    public Object value;

    public Property() {
    }

    /**
     * Copies only the name, occurrence bounds, nillable, type and value; the default and fixed
     * values and the length and digit limits are left at their defaults. The value is copied by
     * reference.
     */
    public Property(Property obj) {
        if (obj == null) {
            throw new IllegalArgumentException(ResourceManager.getCommontypesResource()
                    .getMessage("CommonUtil.checkArgument.null", "property"));
        }
        if (obj.name != null) {
            this.name = new QName(obj.name.getNamespaceURI(), obj.name.getLocalPart(), obj.name.getPrefix());
        }
        this.maxOccurs = obj.maxOccurs;
        this.minOccurs = obj.minOccurs;
        this.nillable = obj.nillable;
        this.type = obj.type;
        this.value = obj.value;
    }

    @Override
    public int hashCode() {
        // Throws NullPointerException when name or type is null. The hash includes the name, which
        // equals also compares.
        StringBuffer buffer = new StringBuffer();
        buffer.append(this.name.toString()).append(this.type.toString()).append(String.valueOf(this.maxOccurs))
                .append(String.valueOf(this.minOccurs)).append(String.valueOf(this.nillable));
        return buffer.toString().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof Property)) {
            return false;
        }

        if (this == obj) {
            return true;
        }

        Property prop = (Property) obj;
        EqualsBuilder builder = new EqualsBuilder();
        // The name, constraints, type and value are compared.
        builder.append(this.name, prop.name);
        builder.append(this.maxOccurs, prop.maxOccurs)
                .append(this.minOccurs, prop.minOccurs);
        builder.append(this.nillable, prop.nillable)
                .append(this.value, prop.value);
        builder.append(this.type, prop.type);
        return builder.isEquals();
    }
}
