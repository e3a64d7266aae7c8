package com.torrerio.services.ogc.filter;

import java.io.Serializable;

/**
 * The distance of a DWithin or Beyond filter, in the unit named by unitURL.
 */
public class Distance implements Serializable {

    private static final long serialVersionUID = 1L;

    public double distance;

    public String unitURL;

    public Distance() {
    }

    public Distance(double distance, String unitURL) {
        this.distance = distance;
        this.unitURL = unitURL;
    }
}
