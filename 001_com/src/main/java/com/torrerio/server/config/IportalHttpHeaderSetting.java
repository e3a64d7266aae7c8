/*
 * Holds Access-Control-Allow-Origin settings for HTTP responses: a default allowed origin,
 * initially "*", and an optional array of allowed origins. Equality and hashing cover both,
 * comparing the array element by element.
 */
package com.torrerio.server.config;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class IportalHttpHeaderSetting {

    public String defaultAccessControlAllowOrigin = "*";
    public String[] accessControlAllowOrigins;

    public IportalHttpHeaderSetting() {
    }

    public IportalHttpHeaderSetting(IportalHttpHeaderSetting other) {
        if (other != null) {
            this.defaultAccessControlAllowOrigin = other.defaultAccessControlAllowOrigin;
            if (other.accessControlAllowOrigins != null) {
                // The copy gets its own array holding the same String references, so replacing an
                // entry in one array leaves the other unchanged.
                this.accessControlAllowOrigins = new String[other.accessControlAllowOrigins.length];
                for (int i = 0; i < other.accessControlAllowOrigins.length; i++) {
                    this.accessControlAllowOrigins[i] = other.accessControlAllowOrigins[i];
                }
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof IportalHttpHeaderSetting)) {
            return false;
        }
        // Same-object comparison returns before any field comparison is built.
        if (obj == this) {
            return true;
        }
        IportalHttpHeaderSetting temp = (IportalHttpHeaderSetting) obj;
        EqualsBuilder builder = new EqualsBuilder();
        // Arrays compare by length and then entry by entry; a null array equals only another null
        // array.
        builder.append(this.defaultAccessControlAllowOrigin, temp.defaultAccessControlAllowOrigin)
                .append(this.accessControlAllowOrigins, temp.accessControlAllowOrigins);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(2015081711, 2015081713);
        builder.append(this.defaultAccessControlAllowOrigin).append(this.accessControlAllowOrigins);
        return builder.toHashCode();
    }
}
