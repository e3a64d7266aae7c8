package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Settings shared by the proximity (Thiessen polygon) analyses: the clip region and where the result goes.
 */
public abstract class AbstractProximityAnalystParameter implements Serializable {

    private static final long serialVersionUID = 1L;

    public Geometry clipRegion;

    public boolean createResultDataset;

    public boolean returnResultRegion;

    public String resultDatasourceName;

    public String resultDatasetName;

    public AbstractProximityAnalystParameter() {
    }

    /**
     * source must not be null, because every field is read from it.
     */
    public AbstractProximityAnalystParameter(AbstractProximityAnalystParameter source) {
        // A null clipRegion stays null. Otherwise a new Geometry is built from it instead of
        // sharing the source's object.
        this.clipRegion = source.clipRegion == null ? null : new Geometry(source.clipRegion);
        this.createResultDataset = source.createResultDataset;
        this.returnResultRegion = source.returnResultRegion;
        this.resultDatasourceName = source.resultDatasourceName;
        this.resultDatasetName = source.resultDatasetName;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof AbstractProximityAnalystParameter)) {
            return false;
        }
        AbstractProximityAnalystParameter target = (AbstractProximityAnalystParameter) obj;
        // Uses the same fields as hashCode below; keep both lists in step. Two null clip regions
        // count as equal.
        return new EqualsBuilder().append(clipRegion, target.clipRegion).append(createResultDataset, target.createResultDataset).append(returnResultRegion, target.returnResultRegion).append(resultDatasourceName, target.resultDatasourceName).append(resultDatasetName, target.resultDatasetName).isEquals();
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder needs both seed numbers odd. The fields here must match those compared
        // in equals.
        return new HashCodeBuilder(1233, 1235).append(clipRegion).append(createResultDataset).append(returnResultRegion).append(resultDatasourceName).append(resultDatasetName).toHashCode();
    }
}
