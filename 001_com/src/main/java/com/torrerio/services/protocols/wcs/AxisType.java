/*
 * Describes an axis by identifier, data type and a list of allowed keys, with a copy constructor
 * and equality by value. The copy gets its own key list but shares the strings, so adding a key to
 * one list does not change the other. Both equals and hashCode use all three fields through the
 * commons-lang builders, which keeps the hashes of equal objects equal.
 */
package com.torrerio.services.protocols.wcs;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class AxisType {
    public List<String> availableKeys;
    public String dataType;
    public String identifier;

    public AxisType() {
    }

    /**
     * Throws IllegalArgumentException on null. A null key list stays null instead of becoming
     * empty, which keeps the copy equal to its source.
     */
    public AxisType(AxisType obj) {
        if (obj == null) {
            throw new IllegalArgumentException();
        }

        if (obj.availableKeys != null) {
            this.availableKeys = new ArrayList<>();
            for (String string : obj.availableKeys) {
                this.availableKeys.add(string);
            }
        }

        this.dataType = obj.dataType;
        this.identifier = obj.identifier;
    }

    public boolean equals(Object obj) {
        // The same object returns true at once; otherwise superEquals and fieldsEqual must both
        // hold.
        return obj == this || superEquals(obj) && fieldsEqual(obj);
    }

    private boolean superEquals(Object obj) {
        // The superclass is Object, so this is always true and Object's identity equals is never
        // reached.
        return AxisType.class.getSuperclass().equals(Object.class) ||
               super.equals(obj);
    }

    private boolean fieldsEqual(Object obj) {
        Object value = null;
        Object current = null;
        if (!(obj instanceof AxisType)) {
            return false;
        }
        AxisType check = (AxisType) obj;
        EqualsBuilder builder = new EqualsBuilder();
        value = this.availableKeys;
        current = check.availableKeys;
        // EqualsBuilder counts two nulls as equal and compares lists with List.equals, so key
        // order matters: ["a","b"] does not equal ["b","a"].
        builder.append(value, current);
        value = this.dataType;
        current = check.dataType;
        builder.append(value, current);
        value = this.identifier;
        current = check.identifier;
        builder.append(value, current);
        return builder.isEquals();
    }

    public int hashCode() {
        // HashCodeBuilder requires both seeds to be odd. Changing them changes every hash but not
        // equality.
        HashCodeBuilder builder = new HashCodeBuilder(12021, 12023);
        builder.append(this.availableKeys);
        builder.append(this.dataType);
        builder.append(this.identifier);
        return builder.toHashCode();
    }

}
