package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Settings shared by the minimum-distance analyses: the reference data, the distance range and where the result goes.
 */
public abstract class AbstractComputeMinDistanceParameter implements Serializable {

    private static final long serialVersionUID = 1L;

    public String referenceDatasourceName;

    public String referenceDatasetName;

    public QueryParameter referenceFilterQueryParameter;

    /**
     * minDistance and maxDistance are not checked against each other here.
     */
    public double minDistance;
    public String resultDatasourceName;

    public double maxDistance;

    public boolean isCreateResultDataset;

    public String resultDatasetName;

    public AbstractComputeMinDistanceParameter() {
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof AbstractComputeMinDistanceParameter)) {
            return false;
        }
        AbstractComputeMinDistanceParameter target = (AbstractComputeMinDistanceParameter) obj;
        // EqualsBuilder compares doubles by their bits, so NaN equals NaN while 0.0 and -0.0
        // differ. The instanceof test lets any two subclasses compare on these base fields alone.
        return new EqualsBuilder().append(referenceDatasourceName, target.referenceDatasourceName).append(referenceDatasetName, target.referenceDatasetName).append(referenceFilterQueryParameter, target.referenceFilterQueryParameter).append(minDistance, target.minDistance).append(maxDistance, target.maxDistance).append(isCreateResultDataset, target.isCreateResultDataset).append(resultDatasetName, target.resultDatasetName).isEquals();
    }

    @Override
    public int hashCode() {
        // This appends the same fields as equals, so equal objects hash alike; keep both lists in
        // step. HashCodeBuilder needs both numbers odd.
        return new HashCodeBuilder(1231, 1233).append(referenceDatasourceName).append(referenceDatasetName).append(referenceFilterQueryParameter).append(minDistance).append(maxDistance).append(isCreateResultDataset).append(resultDatasetName).toHashCode();
    }
}
