package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * One value of a unique-value theme, with its caption and style.
 */
public class ThemeUniqueItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public String unique;

    public boolean visible = true;

    public String caption;

    public Style style;

    public ThemeUniqueItem() {
    }

    public ThemeUniqueItem(ThemeUniqueItem source) {
        this.unique = source.unique;
        this.visible = source.visible;
        this.caption = source.caption;
        // The style is copied; unique and caption are immutable strings and are shared.
        this.style = source.style == null ? null : new Style(source.style);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ThemeUniqueItem)) {
            return false;
        }
        ThemeUniqueItem target = (ThemeUniqueItem) obj;
        // Equality and hash use the same four fields, so equal items hash alike.
        return new EqualsBuilder().append(unique, target.unique).append(visible, target.visible).append(caption, target.caption).append(style, target.style).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(1203, 1205).append(unique).append(visible).append(caption).append(style).toHashCode();
    }
}
