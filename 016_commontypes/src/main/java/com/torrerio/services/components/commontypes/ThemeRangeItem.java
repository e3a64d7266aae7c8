package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * One range of a range theme: the values from start (inclusive) to end, its caption and style.
 */
public class ThemeRangeItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public double start;

    public double end;

    public boolean visible = true;

    public String caption;

    public Style style;

    public ThemeRangeItem() {
    }

    public ThemeRangeItem(ThemeRangeItem source) {
        this.start = source.start;
        this.end = source.end;
        this.visible = source.visible;
        this.caption = source.caption;
        // The style is copied, so the item owns its own Style.
        this.style = source.style == null ? null : new Style(source.style);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ThemeRangeItem)) {
            return false;
        }
        ThemeRangeItem target = (ThemeRangeItem) obj;
        // EqualsBuilder compares doubles by their bits. NaN equals NaN, but 0.0 and -0.0 differ.
        // hashCode appends the same five fields.
        return new EqualsBuilder().append(start, target.start).append(end, target.end).append(visible, target.visible).append(caption, target.caption).append(style, target.style).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(1201, 1203).append(start).append(end).append(visible).append(caption).append(style).toHashCode();
    }
}
