/*
 * Pairs a token with an HTTP referer and gives value equality over both fields, so equal pairs
 * match as map keys or set members. The no-argument constructor leaves both fields null.
 */
package com.torrerio.services.agsrest.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class SecurityParameter {
    public String token;
    public String httpReferer;

    public SecurityParameter() {

    }

    public SecurityParameter(String token, String httpReferer) {
        this.token = token;
        this.httpReferer = httpReferer;
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder requires both seeds to be odd, which 111 and 113 are, and an even seed
        // throws. It hashes the same two fields that equals compares and accepts nulls.
        return new HashCodeBuilder(111, 113).append(this.token).append(this.httpReferer).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        // instanceof is false for null, so a null argument returns false here; subclass instances
        // pass this check.
        if (!(obj instanceof SecurityParameter)) {
            return false;
        }

        SecurityParameter securityParameter = (SecurityParameter) obj;
        // EqualsBuilder treats two nulls as equal, so two default-constructed instances are equal.
        return new EqualsBuilder().append(this.token, securityParameter.token).append(this.httpReferer, securityParameter.httpReferer).isEquals();
    }
}
