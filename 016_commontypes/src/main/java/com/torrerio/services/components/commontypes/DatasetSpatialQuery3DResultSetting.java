package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * What a 3D spatial query on datasets returns: the fields of each dataset, the relation asked for and how the data comes back.
 */
public class DatasetSpatialQuery3DResultSetting implements Serializable {

    private static final long serialVersionUID = 1L;

    public String[] sourceDatasetFields;

    public String[] operateDatasetFields;

    public PositionMode positionMode;

    public DataReturnOption dataReturnOption;

    public DatasetSpatialQuery3DResultSetting() {
    }

    /**
     * The arrays and dataReturnOption get their own copies. positionMode is an enum constant and
     * needs none.
     */
    public DatasetSpatialQuery3DResultSetting(DatasetSpatialQuery3DResultSetting source) {
        this.sourceDatasetFields = source.sourceDatasetFields == null ? null : source.sourceDatasetFields.clone();
        this.operateDatasetFields = source.operateDatasetFields == null ? null : source.operateDatasetFields.clone();
        this.positionMode = source.positionMode;
        this.dataReturnOption = source.dataReturnOption == null ? null : new DataReturnOption(source.dataReturnOption);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof DatasetSpatialQuery3DResultSetting)) {
            return false;
        }
        DatasetSpatialQuery3DResultSetting target = (DatasetSpatialQuery3DResultSetting) obj;
        // Field arrays are compared by contents, so equal lists in distinct arrays count as equal.
        // Order still matters, so ["a","b"] differs from ["b","a"].
        return new EqualsBuilder().append(sourceDatasetFields, target.sourceDatasetFields).append(operateDatasetFields, target.operateDatasetFields).append(positionMode, target.positionMode).append(dataReturnOption, target.dataReturnOption).isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same contents equals compares.
        return new HashCodeBuilder(1203, 1205).append(sourceDatasetFields).append(operateDatasetFields).append(positionMode).append(dataReturnOption).toHashCode();
    }
}
