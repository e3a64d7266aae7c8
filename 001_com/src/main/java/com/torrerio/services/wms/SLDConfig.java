/*
 * Serializable set of SLD style names grouped by point, line, polygon and text. It can be copied
 * array by array and compares by array contents.
 */
package com.torrerio.services.wms;

import java.io.Serializable;
import java.util.Arrays;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class SLDConfig implements Serializable {

    private static final long serialVersionUID = 3L;

    public String[] pointStyles;

    public String[] lineStyles;

    public String[] polygonStyles;

    public String[] textStyles;

    public SLDConfig() {
    }

    /**
     * Each non-null array is copied, while the strings in it are shared; a null array stays null,
     * and a null argument throws NullPointerException.
     */
    public SLDConfig(SLDConfig other) {
        if (other.pointStyles != null) {
            this.pointStyles = Arrays.copyOf(other.pointStyles, other.pointStyles.length);
        }
        if (other.lineStyles != null) {
            this.lineStyles = Arrays.copyOf(other.lineStyles, other.lineStyles.length);
        }
        if (other.polygonStyles != null) {
            this.polygonStyles = Arrays.copyOf(other.polygonStyles, other.polygonStyles.length);
        }
        if (other.textStyles != null) {
            this.textStyles = Arrays.copyOf(other.textStyles, other.textStyles.length);
        }
    }

    @Override
    public final int hashCode() {
        // The odd seed numbers 101 and 103 start the hash, and each array is hashed by its
        // elements, which keeps it consistent with equals.
        return new HashCodeBuilder(101, 103).append(this.pointStyles)
                .append(this.lineStyles).append(this.polygonStyles).append(this.textStyles).toHashCode();
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // The instanceof test lets subclasses compare equal; the final modifiers on both methods
        // keep them from changing this.
        if (!(obj instanceof SLDConfig)) {
            return false;
        }
        SLDConfig other = (SLDConfig) obj;

        // Arrays are compared element by element in order, and two null arrays count as equal.
        return new EqualsBuilder().append(this.pointStyles, other.pointStyles).append(this.lineStyles, other.lineStyles)
                .append(this.polygonStyles, other.polygonStyles).append(this.textStyles, other.textStyles)
                .isEquals();
    }
}
