/*
 * Describes a tileset by its name, with a copy constructor and with value equality and hashing on
 * that name alone.
 */
package com.torrerio.services.tilesource;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class TilesetDesc implements Serializable{
	
	private static final long serialVersionUID = 2229048375766409041L;
	/**
     * 瓦片集名称
     */
    public String            name;

    public TilesetDesc() {
    }

    public TilesetDesc(TilesetDesc other) {
        // A null source is rejected, so a copy never starts from missing data.
        if (other == null) {
            throw new IllegalArgumentException();
        }
        this.name = other.name;
    }

    @Override
    public boolean equals(final Object other) {
        return other == this || (preEqual(other) && equalTo(other));
    }

    private boolean preEqual(final Object other) {
        boolean result = false;
        // Object is the direct superclass, so this branch always applies and only equalTo decides
        // equality.
        if (TilesetDesc.class.getSuperclass().equals(Object.class)) {
            result = true;
        } else {
            result = super.equals(other);
        }
        return result;
    }

    private boolean equalTo(final Object other) {
        final TilesetDesc obj;
        // instanceof lets a subclass instance compare equal to a plain TilesetDesc with the same
        // name.
        if (other instanceof TilesetDesc) {
            obj = (TilesetDesc)other;
        } else {
            return false;
        }
        final EqualsBuilder equalsBuilder = new EqualsBuilder();
        equalsBuilder.append(this.name, obj.name);
        return equalsBuilder.isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes only the name, agreeing with equalTo, so equal descriptions share a hash code.
        final HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(120000007, 120000009);
        hashCodeBuilder.append(this.name);
        return hashCodeBuilder.toHashCode();
    }

}
