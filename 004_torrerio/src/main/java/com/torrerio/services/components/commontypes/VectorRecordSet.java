/*
 * Named set of vector features with arrays of field names and field types. equals compares the
 * name and each array element by element, and hashCode is built from the same contents.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class VectorRecordSet implements Serializable {
    private static final long serialVersionUID = -6170740720763283898L;
    public String layerName;
    public VectorFeature[] features;
    public String[] fields;
    public FieldType[] fieldTypes;

    @Override
    public int hashCode() {
        HashCodeBuilder hash = new HashCodeBuilder(189, 191).append(this.layerName)
                .append(this.features)
                .append(this.fields);

        // Field types are hashed by name, and only when the array has at least one element, so an
        // empty array and a null array contribute the same. Every element must be non-null here,
        // because name() is called on each one.
        if (ArrayUtils.isNotEmpty(this.fieldTypes)) {
            for (FieldType fieldType : this.fieldTypes) {
                hash.append(fieldType.name());
            }
        }
        return hash.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (obj == this) {
            return true;
        }
        if (!(obj instanceof VectorRecordSet)) {
            return false;
        }

        VectorRecordSet otherObj = (VectorRecordSet) obj;
        return new EqualsBuilder().append(this.layerName, otherObj.layerName)
                .append(this.features, otherObj.features)
                .append(this.fields, otherObj.fields)
                .append(this.fieldTypes, otherObj.fieldTypes)
                .isEquals();
    }

}
