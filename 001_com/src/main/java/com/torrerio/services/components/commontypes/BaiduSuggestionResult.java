/*
 * Serializable search suggestion whose equals and hashCode compare the same seven fields.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.EqualsBuilder;

public class BaiduSuggestionResult implements Serializable {

    private static final long serialVersionUID = -7295904763945450337L;
    public String name;
    public String city;
    public String district;
    public ThirdPartyLocation location;
    public String business;
    public String cityid;
    public String uid;

    /**
     * Every string field except name starts empty; name and location stay null.
     */
    public BaiduSuggestionResult() {
        this.city = "";
        this.district = "";
        this.business = "";
        this.cityid = "";
        this.uid = "";
    }

    @Override
    public int hashCode() {
        // Uses the same odd seed pair as the search result class, which HashCodeBuilder requires.
        return new HashCodeBuilder(1303220935, 1303220937).append(name).append(city).append(district).append(location).append(business).append(cityid)
                .append(uid).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // An exact class check keeps equals symmetric, since subclass instances are never equal.
        if (obj.getClass() != getClass()) {
            return false;
        }
        BaiduSuggestionResult fe = (BaiduSuggestionResult) obj;
        return new EqualsBuilder().append(name, fe.name).append(city, fe.city).append(district, fe.district).append(location, fe.location).append(business, fe.business).append(cityid, fe.cityid)
                .append(uid, fe.uid).isEquals();
    }
}
