/*
 * Holds a single string naming the default internet built-in map; copying, equality and hashing
 * all use just that string.
 */
package com.torrerio.server.config;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class IportalDefaultInternetBuildinMapSetting {
    public String defaultInternetMap;

    public IportalDefaultInternetBuildinMapSetting() {
    }

    /**
     * A null source leaves the field null instead of throwing.
     */
    public IportalDefaultInternetBuildinMapSetting(IportalDefaultInternetBuildinMapSetting other) {
        if (other != null) {
            this.defaultInternetMap = other.defaultInternetMap;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof IportalDefaultInternetBuildinMapSetting)) {
            return false;
        }
        // A null name in both objects counts as equal, since EqualsBuilder compares references
        // before calling equals; null against a non-null name is unequal.
        IportalDefaultInternetBuildinMapSetting temp = (IportalDefaultInternetBuildinMapSetting) obj;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.defaultInternetMap, temp.defaultInternetMap);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        // Equal names give equal hashes, and a null name contributes only the multiplication by
        // the second seed.
        HashCodeBuilder builder = new HashCodeBuilder(2014112409, 2014112411);
        builder.append(this.defaultInternetMap);
        return builder.toHashCode();
    }
}
