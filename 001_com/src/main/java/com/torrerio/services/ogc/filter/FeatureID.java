package com.torrerio.services.ogc.filter;

/**
 * Selects the feature with the given id.
 */
public class FeatureID extends Filter {

    private static final long serialVersionUID = 1L;

    public String featureID;

    public FeatureID(String featureID) {
        // A leaf. FilterParser has no FeatureId case, so createWhereClause throws OGCException on
        // it.
        super("FeatureId", 0);
        this.featureID = featureID;
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.FeatureId;
    }
}
