package com.torrerio.services.rest.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.restlet.data.MediaType;

/**
 * URL 后缀名与媒体类型的映射，例如 json 对应 application/json。
 */
public class MediaTypeMappingInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String urlPostfix;

    private MediaType mediaType;

    public MediaTypeMappingInfo(String urlPostfix, String mediaTypeName) {
        this.urlPostfix = urlPostfix;
        // A null name gives a null mediaType. Otherwise the name is trimmed first, so "
        // application/json " parses the same as "application/json".
        this.mediaType = mediaTypeName == null ? null : MediaType.valueOf(mediaTypeName.trim());
    }

    public String getUrlPostfix() {
        return urlPostfix;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof MediaTypeMappingInfo)) {
            return false;
        }
        MediaTypeMappingInfo other = (MediaTypeMappingInfo) obj;
        // Both fields take part in equals and in hashCode, which keeps the two consistent when the
        // class is used as a hash key.
        return new EqualsBuilder().append(urlPostfix, other.urlPostfix).append(mediaType, other.mediaType).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(urlPostfix).append(mediaType).toHashCode();
    }
}
