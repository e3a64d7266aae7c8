/*
 * Holds a per-user upload capacity limit kept as a String, with null-tolerant copying and
 * string-based equality.
 */
package com.torrerio.server.config;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.EqualsBuilder;

public class IportalUploadSetting {
    public String userMaxCapacity;

    public IportalUploadSetting() {
    }

    public IportalUploadSetting(IportalUploadSetting other) {
        if (other != null) {
            this.userMaxCapacity = other.userMaxCapacity;
        }
    }

    @Override
    public boolean equals(Object obj){
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof IportalUploadSetting)) {
            return false;
        }
        IportalUploadSetting temp = (IportalUploadSetting) obj;
        // Mixes the lang3 EqualsBuilder with the older lang HashCodeBuilder; both work on the
        // string's own equals and hashCode, so the two stay consistent.
        org.apache.commons.lang3.builder.EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.userMaxCapacity, temp.userMaxCapacity);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(1400000005, 1400000007);
        builder.append(this.userMaxCapacity);
        return builder.toHashCode();
    }
}
