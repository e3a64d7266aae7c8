/*
 * Describes the features a dataflow service carries: a type name, field definitions, an epsg value
 * and the name of the identifier field, with deep copying and value equality.
 */
package com.torrerio.services.dataflow.config;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class DataFlowFeatureMetaData implements  Serializable{

    private static final long serialVersionUID = -4254834560051418135L;

    public String featureType;

    public DataFlowFieldInfo[] fieldInfos;
    
    /**
     * Defaults to -1 and is copied and compared as given; nothing here checks its value.
     */
    public int epsg = -1;

    public String idFieldName;

    public DataFlowFeatureMetaData() {
    }

    /**
     * Copies fieldInfos element by element, so the copy never shares the array or its entries with
     * the source. A null array stays null, and a null element makes the DataFlowFieldInfo copy
     * constructor throw IllegalArgumentException.
     */
    public DataFlowFeatureMetaData(DataFlowFeatureMetaData metaData) {
        if (metaData == null) {
            throw new IllegalArgumentException("metaData cannot be null.");
        }

        this.featureType = metaData.featureType;

        if (metaData.fieldInfos != null) {
            this.fieldInfos = new DataFlowFieldInfo[metaData.fieldInfos.length];
            for (int i = 0; i < metaData.fieldInfos.length; i++) {
                this.fieldInfos[i] = new DataFlowFieldInfo(metaData.fieldInfos[i]);
            }
        }
        this.epsg = metaData.epsg;

        this.idFieldName = metaData.idFieldName;
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder walks the fieldInfos array element by element, so two arrays with equal
        // entries give the same hash, in line with equals.
        return new HashCodeBuilder().append(this.featureType).append(this.fieldInfos).append(this.epsg).append(this.idFieldName).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof DataFlowFeatureMetaData)) {
            return false;
        }

        DataFlowFeatureMetaData other = (DataFlowFeatureMetaData) obj;
        // EqualsBuilder compares the arrays by length and then pair by pair with
        // DataFlowFieldInfo.equals, not by reference, so the same fields in a different order are
        // unequal.
        return new EqualsBuilder().append(this.featureType, other.featureType)
                .append(this.fieldInfos, other.fieldInfos).append(this.epsg, other.epsg)
                .append(this.idFieldName, other.idFieldName).isEquals();
    }
}
