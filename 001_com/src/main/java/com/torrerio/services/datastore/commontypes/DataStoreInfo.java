package com.torrerio.services.datastore.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Base of the descriptions of the data stores of the data catalog; each says which kind of store it is.
 */
public class DataStoreInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private DataStoreType datastoreType;

    public DataStoreInfo() {
    }

    /**
     * A null info leaves the type unset.
     */
    public DataStoreInfo(DataStoreInfo info) {
        if (info != null) {
            this.datastoreType = info.datastoreType;
        }
    }

    public DataStoreType getDatastoreType() {
        return datastoreType;
    }

    public void setDatastoreType(DataStoreType datastoreType) {
        this.datastoreType = datastoreType;
    }

    /**
     * On a subclass this still returns a plain DataStoreInfo unless the subclass overrides copy.
     */
    public DataStoreInfo copy() {
        return new DataStoreInfo(this);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Equality and the hash use only the type, so any two infos, subclasses included, with the
        // same type are equal.
        if (!(o instanceof DataStoreInfo)) {
            return false;
        }
        return new EqualsBuilder().append(this.datastoreType, ((DataStoreInfo) o).datastoreType).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(this.datastoreType).toHashCode();
    }
}
