package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * One range of label values of a label theme, with its caption and text style.
 */
public class ThemeLabelItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public double start;

    public double end;

    public String caption;

    public TextStyle style;

    public boolean visible = true;

    public ThemeLabelItem() {
    }

    public ThemeLabelItem(ThemeLabelItem source) {
        this.start = source.start;
        this.end = source.end;
        this.caption = source.caption;
        // The style is copied, so the item owns its own TextStyle.
        this.style = source.style == null ? null : new TextStyle(source.style);
        this.visible = source.visible;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ThemeLabelItem)) {
            return false;
        }
        ThemeLabelItem target = (ThemeLabelItem) obj;
        // EqualsBuilder compares doubles by their bits. NaN equals NaN, but 0.0 and -0.0 differ.
        // hashCode appends the same five fields.
        return new EqualsBuilder().append(start, target.start).append(end, target.end).append(caption, target.caption).append(style, target.style).append(visible, target.visible).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(1207, 1209).append(start).append(end).append(caption).append(style).append(visible).toHashCode();
    }
}
