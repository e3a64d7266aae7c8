package com.torrerio.services.stacapi;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

/**
 * Spatial extent of a collection: its bounding boxes (left, bottom, right, top) and their CRS URI.
 */
public class STACSpatialSpec implements Serializable {
    private static final long serialVersionUID = -5890396493212391834L;
    private double[][] bbox;
    private String crs;

    public STACSpatialSpec() {

    }

    public STACSpatialSpec(double[][] bbox, String crs) {
        // The array is kept as given, not copied. Changing it later changes equals and hashCode.
        this.bbox = bbox;
        this.crs = crs;
    }

    public double[][] getBbox() {
        return bbox;
    }

    public void setBbox(double[][] bbox) {
        this.bbox = bbox;
    }

    public String getCrs() {
        return crs;
    }

    public void setCrs(String crs) {
        this.crs = crs;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        STACSpatialSpec that = (STACSpatialSpec) o;
        // deepEquals compares bbox by value, where equals on double[][] would compare references.
        // Doubles compare like Double.equals, so NaN equals NaN and 0.0 differs from -0.0.
        return Arrays.deepEquals(bbox, that.bbox) && Objects.equals(crs, that.crs);
    }

    @Override
    public int hashCode() {
        // Uses deepHashCode so the hash agrees with deepEquals.
        return Objects.hash(Arrays.deepHashCode(bbox), crs);
    }
}
