/*
 * Defines the allowed set, default and data type of a value. The copy constructor builds a new
 * PossibleValues, and equality and hashing cover all three fields.
 */
package com.torrerio.services.protocols.wcs;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class Definition {
    public PossibleValues possibleValues;
    public String defaultValue;
    public String dataType;

    public Definition() {
    }

    /**
     * Throws IllegalArgumentException on null. possibleValues is copied only when present, and the
     * two strings are shared.
     */
    public Definition(Definition obj) {
        if (obj == null) {
            throw new IllegalArgumentException();
        }

        if (obj.possibleValues != null) {
            this.possibleValues = new PossibleValues(obj.possibleValues);
        }

        this.defaultValue = obj.defaultValue;
        this.dataType = obj.dataType;
    }

    public boolean equals(Object obj) {
        return obj == this || superEquals(obj) && fieldsEqual(obj);
    }

    private boolean superEquals(Object obj) {
        // Always true because the superclass is Object.
        return Definition.class.getSuperclass().equals(Object.class) ||
               super.equals(obj);
    }

    private boolean fieldsEqual(Object obj) {
        Object value = null;
        Object current = null;
        if (!(obj instanceof Definition)) {
            return false;
        }
        Definition check = (Definition) obj;
        EqualsBuilder builder = new EqualsBuilder();
        value = this.possibleValues;
        current = check.possibleValues;
        // Compares by PossibleValues' own equals, and two nulls count as equal.
        builder.append(value, current);
        value = this.defaultValue;
        current = check.defaultValue;
        builder.append(value, current);
        value = this.dataType;
        current = check.dataType;
        builder.append(value, current);
        return builder.isEquals();
    }

    public int hashCode() {
        // Both seeds are odd, as HashCodeBuilder requires. Changing them changes the hash values
        // but not equality.
        HashCodeBuilder builder = new HashCodeBuilder(12025, 12027);
        builder.append(this.possibleValues);
        builder.append(this.defaultValue);
        builder.append(this.dataType);
        return builder.toHashCode();
    }

}
