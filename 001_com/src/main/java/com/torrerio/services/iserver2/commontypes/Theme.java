/*
 * Base type of the thematic renderings, holding a type tag and a string map. Subclasses extend its
 * equals and hashCode.
 */
package com.torrerio.services.iserver2.commontypes;

import java.io.Serializable;
import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

class Theme implements Serializable {

    private static final long serialVersionUID = 1L;

    public ThemeType themeType;

    public Map<String, String> memoryData;

    @Override
    public boolean equals(Object object) {

        if (object == null) {
            return false;
        }

        if (object == this) {
            return true;
        }

        if (!(object instanceof Theme)) {
            return false;
        }

        Theme theme = (Theme) object;
        // The map is compared by its entries, so two maps of different implementations with the
        // same key-value pairs are equal.
        return new EqualsBuilder().append(this.themeType, theme.themeType).append(this.memoryData, theme.memoryData).isEquals();

    }

    @Override
    public int hashCode() {
        HashCodeBuilder hcb = new HashCodeBuilder(2811, 2813).append(this.memoryData);

        // The tag adds its name to the hash, and adds nothing when it is null.
        if (this.themeType != null) {
            hcb.append(this.themeType.getName());
        }

        return hcb.toHashCode();

    }

}
