/*
 * Pairs a property name with its content string, and bases equality and hashing on both values so
 * that entries can be compared or kept in hash-based collections.
 */
package com.torrerio.server.config;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class OAuthMeta implements Serializable {
    private static final long serialVersionUID = -3652458293499202678L;
    public String property;
    public String content;

    @Override
    public boolean equals(Object other) {
        // The instanceof test is also false for null, so no separate null check is needed.
        if (!(other instanceof OAuthMeta)) {
            return false;
        }
        OAuthMeta that = (OAuthMeta) other;
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        equalsBuilder.append(this.property, that.property);
        equalsBuilder.append(this.content, that.content);
        return equalsBuilder.isEquals();
    }

    @Override
    public int hashCode() {
        // Both fields go into the hash, matching equals, so equal entries always hash alike.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(113, 115);
        hashCodeBuilder.append(this.property);
        hashCodeBuilder.append(this.content);
        return hashCodeBuilder.toHashCode();
    }
}
