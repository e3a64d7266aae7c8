package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * One item (bar, sector …) of a graph theme: the expression it shows, its caption and style, and values held in memory.
 */
public class ThemeGraphItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public String caption;

    public String graphExpression;

    public Style uniformStyle;

    public double[] memoryDoubleValues;

    public ThemeGraphItem() {
    }

    public ThemeGraphItem(ThemeGraphItem source) {
        this.caption = source.caption;
        this.graphExpression = source.graphExpression;
        this.uniformStyle = source.uniformStyle == null ? null : new Style(source.uniformStyle);
        // The array is cloned, so writes to the copy's values never reach the source. Style is
        // copied through its own constructor.
        this.memoryDoubleValues = source.memoryDoubleValues == null ? null : source.memoryDoubleValues.clone();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ThemeGraphItem)) {
            return false;
        }
        ThemeGraphItem target = (ThemeGraphItem) obj;
        // EqualsBuilder compares the double array element by element, not by reference. hashCode
        // appends the same four fields, so equal items hash alike.
        return new EqualsBuilder().append(caption, target.caption).append(graphExpression, target.graphExpression).append(uniformStyle, target.uniformStyle).append(memoryDoubleValues, target.memoryDoubleValues).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(1205, 1207).append(caption).append(graphExpression).append(uniformStyle).append(memoryDoubleValues).toHashCode();
    }
}
