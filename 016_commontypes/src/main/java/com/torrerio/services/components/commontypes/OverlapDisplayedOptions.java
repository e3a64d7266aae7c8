package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Which labels, points and theme symbols may overlap when a map is drawn, and the spacing kept between overlapped texts.
 */
public class OverlapDisplayedOptions implements Serializable {

    private static final long serialVersionUID = 1L;

    public boolean allowPointOverlap;

    public boolean allowPointWithTextDisplay;

    public boolean allowTextAndPointOverlap;

    public boolean allowTextOverlap;

    public boolean allowThemeGraduatedSymbolOverlap;

    public boolean allowThemeGraphOverlap;

    public double horizontalOverlappedSpaceSize;

    public double verticalOverlappedSpaceSize;

    public OverlapDisplayedOptions() {
    }

    /**
     * Copies all eight fields. A new field must be added here as well as in equals and hashCode.
     */
    public OverlapDisplayedOptions(OverlapDisplayedOptions source) {
        this.allowPointOverlap = source.allowPointOverlap;
        this.allowPointWithTextDisplay = source.allowPointWithTextDisplay;
        this.allowTextAndPointOverlap = source.allowTextAndPointOverlap;
        this.allowTextOverlap = source.allowTextOverlap;
        this.allowThemeGraduatedSymbolOverlap = source.allowThemeGraduatedSymbolOverlap;
        this.allowThemeGraphOverlap = source.allowThemeGraphOverlap;
        this.horizontalOverlappedSpaceSize = source.horizontalOverlappedSpaceSize;
        this.verticalOverlappedSpaceSize = source.verticalOverlappedSpaceSize;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof OverlapDisplayedOptions)) {
            return false;
        }
        OverlapDisplayedOptions target = (OverlapDisplayedOptions) obj;
        // EqualsBuilder compares doubles through Double.doubleToLongBits. So NaN equals NaN, while
        // 0.0 and -0.0 differ.
        return new EqualsBuilder().append(allowPointOverlap, target.allowPointOverlap).append(allowPointWithTextDisplay, target.allowPointWithTextDisplay).append(allowTextAndPointOverlap, target.allowTextAndPointOverlap).append(allowTextOverlap, target.allowTextOverlap).append(allowThemeGraduatedSymbolOverlap, target.allowThemeGraduatedSymbolOverlap).append(allowThemeGraphOverlap, target.allowThemeGraphOverlap).append(horizontalOverlappedSpaceSize, target.horizontalOverlappedSpaceSize).append(verticalOverlappedSpaceSize, target.verticalOverlappedSpaceSize).isEquals();
    }

    @Override
    public int hashCode() {
        // Appends the same eight fields in the same order as equals.
        return new HashCodeBuilder(1221, 1223).append(allowPointOverlap).append(allowPointWithTextDisplay).append(allowTextAndPointOverlap).append(allowTextOverlap).append(allowThemeGraduatedSymbolOverlap).append(allowThemeGraphOverlap).append(horizontalOverlappedSpaceSize).append(verticalOverlappedSpaceSize).toHashCode();
    }
}
