/*
 * Holds the address and token of one remote service. The copy constructor rejects null with
 * IllegalArgumentException, and equals and hashCode use both fields.
 */
package com.torrerio.server.config;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.EqualsBuilder;

public class RemoteService {
    public String serviceURL;
    /**
     * Part of equality, so the same URL with a different token counts as a different service.
     */
    public String token;

    public RemoteService(){

    }

    public RemoteService(RemoteService other){
        if(other == null){
            throw new IllegalArgumentException("cannot be null!");
        }
        this.serviceURL = other.serviceURL;
        this.token = other.token;
    }


    @Override
    public final boolean equals(Object obj) {

        // The instanceof test is false for null, so null yields false.
        if (!(obj instanceof RemoteService)) {
            return false;
        }
        RemoteService that = (RemoteService) obj;
        return new EqualsBuilder()
                .append(this.serviceURL, that.serviceURL)
                .append(this.token, that.token)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(313, 315)
                .append(this.serviceURL)
                .append(this.token)
                .toHashCode();
    }
}
