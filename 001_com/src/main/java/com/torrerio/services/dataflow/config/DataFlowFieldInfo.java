/*
 * Names one feature field and its FieldType, with a copy constructor and equality over both
 * values.
 */
package com.torrerio.services.dataflow.config;

import com.torrerio.services.components.commontypes.FieldType;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class DataFlowFieldInfo implements Serializable{

    private static final long serialVersionUID = -8408821879360822843L;

    public String name;

    public FieldType type;

    public DataFlowFieldInfo() {
    }

    /**
     * Copies name and type as references; a null source throws IllegalArgumentException.
     */
    public DataFlowFieldInfo(DataFlowFieldInfo dataflowFieldInfo) {
        if (dataflowFieldInfo == null) {
            throw new IllegalArgumentException("dataflowFeatureFieldInfo cannot be null.");
        }

        this.name = dataflowFieldInfo.name;
        this.type = dataflowFieldInfo.type;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so DataFlowFeatureMetaData can hash and
        // compare its arrays of these consistently.
        return new HashCodeBuilder().append(this.name).append(this.type).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof DataFlowFieldInfo)) {
            return false;
        }

        DataFlowFieldInfo other = (DataFlowFieldInfo) obj;
        return new EqualsBuilder().append(this.name, other.name).append(this.type, other.type)
                .isEquals();
    }
}
