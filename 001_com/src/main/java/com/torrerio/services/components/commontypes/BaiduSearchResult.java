/*
 * Serializable place search result whose equals and hashCode compare the same seven fields.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.EqualsBuilder;

public class BaiduSearchResult implements Serializable {
    private static final long serialVersionUID = -2696883147783514245L;
    public String name;
    public String address;
    public ThirdPartyLocation location;
    public String telephone;
    public String street_id;
    public int detail;
    public String uid;

    /**
     * All string fields start empty and detail starts at 0, while location stays null.
     */
    public BaiduSearchResult() {
        this.name = "";
        this.address = "";
        this.telephone = "";
        this.street_id = "";
        this.detail = 0;
        this.uid = "";
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder requires both seeds to be odd, and these are.
        return new HashCodeBuilder(1303220935, 1303220937).append(name).append(address).append(location).append(telephone).append(street_id)
                .append(detail).append(uid).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // An exact class match is required, so a subclass instance never equals this one.
        if (obj.getClass() != getClass()) {
            return false;
        }
        BaiduSearchResult fe = (BaiduSearchResult) obj;
        return new EqualsBuilder().append(name, fe.name).append(address, fe.address).append(location, fe.location).append(telephone, fe.telephone).append(street_id, fe.street_id)
                .append(detail, fe.detail).append(uid, fe.uid).isEquals();
    }
}
