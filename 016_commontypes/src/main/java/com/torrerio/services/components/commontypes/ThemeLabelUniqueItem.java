package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * One unique value of a label theme, with the text style of its labels.
 */
public class ThemeLabelUniqueItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public String unique;

    public TextStyle style;

    public ThemeLabelUniqueItem() {
    }

    public ThemeLabelUniqueItem(ThemeLabelUniqueItem source) {
        this.unique = source.unique;
        // The style is copied; unique is an immutable string and is shared.
        this.style = source.style == null ? null : new TextStyle(source.style);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ThemeLabelUniqueItem)) {
            return false;
        }
        ThemeLabelUniqueItem target = (ThemeLabelUniqueItem) obj;
        // Equality and hash both use unique and style, so equal items hash alike.
        return new EqualsBuilder().append(unique, target.unique).append(style, target.style).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(1211, 1213).append(unique).append(style).toHashCode();
    }
}
