package com.torrerio.services.ogc.filter;

/**
 * The distance of a DWithin or Beyond filter, in the unit named by unitURL.
 */
public class Distance extends Filter {

    private static final long serialVersionUID = 1L;

    public double distance;

    public String unitURL;

    public Distance() {
        // A leaf with no sub-expressions. This form leaves distance at 0 and unitURL null.
        super("Distance", 0);
    }

    public Distance(double distance, String unitURL) {
        super("Distance", 0);
        this.distance = distance;
        this.unitURL = unitURL;
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.Distance;
    }
}
