package com.torrerio.services.components.commontypes;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Base of the thematic map types. memoryData maps the values in the data to the values the theme
 * shows in their place.
 */
public abstract class Theme implements Serializable {

    /**
     * Each concrete theme's default constructor sets type to its own ThemeType value.
     */
    private static final long serialVersionUID = 1L;

    public ThemeType type;

    public Map<String, String> memoryData;

    public Theme() {
    }

    /**
     * Copy constructor for subclasses. memoryData gets a new map, so puts on the copy leave the
     * source alone; a null map stays null.
     */
    public Theme(Theme theme) {
        this.type = theme.type;
        this.memoryData = theme.memoryData == null ? null : new HashMap<>(theme.memoryData);
    }

    public abstract Theme copy();

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Theme)) {
            return false;
        }
        Theme target = (Theme) obj;
        // Subclasses append their own fields on top of this type and memoryData check.
        return new EqualsBuilder().append(type, target.type).append(memoryData, target.memoryData).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(1157, 1159).append(type).append(memoryData).toHashCode();
    }
}
