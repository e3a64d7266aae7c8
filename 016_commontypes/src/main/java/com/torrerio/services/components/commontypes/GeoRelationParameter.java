package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Settings of a spatial relation query between source and reference features.
 */
public class GeoRelationParameter implements Serializable {

    private static final long serialVersionUID = 1L;

    public QueryParameter sourceFilter;

    public QueryParameter referenceFilter;

    public SpatialRelationType spatialRelationType;

    public boolean isBorderInside;

    public boolean returnFeature;

    public boolean returnGeoRelatedOnly;

    public int startRecord;

    public int expectCount;

    public GeoRelationParameter() {
    }

    /**
     * Each filter gets its own QueryParameter copy, so changing the copy's filters leaves the
     * source untouched. The remaining fields are enums or primitives.
     */
    public GeoRelationParameter(GeoRelationParameter source) {
        this.sourceFilter = source.sourceFilter == null ? null : new QueryParameter(source.sourceFilter);
        this.referenceFilter = source.referenceFilter == null ? null : new QueryParameter(source.referenceFilter);
        this.spatialRelationType = source.spatialRelationType;
        this.isBorderInside = source.isBorderInside;
        this.returnFeature = source.returnFeature;
        this.returnGeoRelatedOnly = source.returnGeoRelatedOnly;
        this.startRecord = source.startRecord;
        this.expectCount = source.expectCount;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof GeoRelationParameter)) {
            return false;
        }
        GeoRelationParameter target = (GeoRelationParameter) obj;
        // All eight fields count; the filters compare through QueryParameter.equals.
        return new EqualsBuilder().append(sourceFilter, target.sourceFilter).append(referenceFilter, target.referenceFilter).append(spatialRelationType, target.spatialRelationType).append(isBorderInside, target.isBorderInside).append(returnFeature, target.returnFeature).append(returnGeoRelatedOnly, target.returnGeoRelatedOnly).append(startRecord, target.startRecord).append(expectCount, target.expectCount).isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same eight fields in the same order as equals. It stays consistent with
        // equals as long as QueryParameter's hash agrees with its equals.
        return new HashCodeBuilder(1209, 1211).append(sourceFilter).append(referenceFilter).append(spatialRelationType).append(isBorderInside).append(returnFeature).append(returnGeoRelatedOnly).append(startRecord).append(expectCount).toHashCode();
    }
}
