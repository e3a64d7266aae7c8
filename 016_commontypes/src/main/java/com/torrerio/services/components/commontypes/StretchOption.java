package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * How an image service stretches the values of its images, with the factor each kind of stretch
 * reads.
 */
public class StretchOption implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The kinds of stretch, named as the engine's image stretch types.
     */
    public enum StretchType {
        NONE, STANDARDDEVIATION, MINIMUMMAXIMUM, HISTOGRAMEQUALIZATION, HISTOGRAMSPECIFICATION, GAUSSIAN, PERCENTCLIP
    }

    public StretchType stretchType;

    public double gaussianCoefficient;

    public boolean useMedianValue;

    public double stdevCoefficient;

    public double minPercent;

    public double maxPercent;

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof StretchOption)) {
            return false;
        }
        StretchOption that = (StretchOption) obj;
        // All six fields are compared whatever stretchType is, so two options of one type that
        // differ in any other factor are unequal.
        return new EqualsBuilder().append(stretchType, that.stretchType)
                .append(gaussianCoefficient, that.gaussianCoefficient).append(useMedianValue, that.useMedianValue)
                .append(stdevCoefficient, that.stdevCoefficient).append(minPercent, that.minPercent)
                .append(maxPercent, that.maxPercent).isEquals();
    }

    @Override
    public int hashCode() {
        // Same six fields as equals, so equal options hash equal.
        return new HashCodeBuilder(1309, 1311).append(stretchType).append(gaussianCoefficient)
                .append(useMedianValue).append(stdevCoefficient).append(minPercent).append(maxPercent)
                .toHashCode();
    }
}
