/*
 * A DomainInfo of code type, carrying a count and an array of CodeInfo entries. Both constructors
 * fix type to DomainType.CODE. equals compares the inherited name, description, fieldName, type
 * and valueType, plus the count and each CodeInfo. hashCode covers the same fields and hashes the
 * two type fields by their names.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class CodeDomainInfo extends DomainInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public int codeCount;

    public CodeInfo[] codeInfos;

    /**
     * 构造函数
     * 
     * @param name
     * @param description
     * @param fieldName
     * @param valueType
     */
    public CodeDomainInfo(String name, String description, String fieldName, FieldType valueType) {
        super(name, description, fieldName, valueType);
        // Set after the superclass constructor runs, so type is CODE whatever DomainInfo assigned.
        this.type = DomainType.CODE;
    }

    public CodeDomainInfo() {
        this.type = DomainType.CODE;
    }

    /**
     * 对比函数。判断对象是否相等。
     * 
     * @param obj
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // instanceof accepts subclasses. DomainInfo's own equals is not consulted.
        if (!(obj instanceof CodeDomainInfo)) {
            return false;
        } else {
            CodeDomainInfo that = (CodeDomainInfo) obj;
            // EqualsBuilder compares the codeInfos arrays element by element, using
            // CodeInfo.equals.
            return new EqualsBuilder().append(this.description, that.description).append(this.name, that.name)
                    .append(this.fieldName, that.fieldName).append(this.type, that.type)
                    .append(this.valueType, that.valueType).append(this.codeCount, that.codeCount)
                    .append(this.codeInfos, that.codeInfos).isEquals();
        }
    }

    /**
     * 哈希函数
     */
    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(3, 5).append(this.name);
        // A null type, fieldName, valueType or codeInfos is left out of the hash. name and
        // description are appended even when null.
        if (null != this.type) {
            builder.append(this.type.name());
        }

        if (null != this.fieldName) {
            builder.append(this.fieldName);
        }
        if (null != this.valueType) {
            builder.append(this.valueType.name());
        }
        builder.append(this.codeCount);
        if (null != this.codeInfos) {
            // The array is hashed element by element, through CodeInfo.hashCode.
            builder.append(this.codeInfos);
        }
        builder.append(this.description);

        return builder.toHashCode();
    }

}
