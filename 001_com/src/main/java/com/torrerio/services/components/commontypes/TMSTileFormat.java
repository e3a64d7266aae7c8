/*
 * Describes a TMS tile format by pixel width and height, MIME type and file extension, with value
 * equality over all four fields.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * TMS 切片格式
 */
public class TMSTileFormat implements Serializable {
    private static final long serialVersionUID = -503159949230560724L;
    public int width;
    public int height;
    public String mimeType;
    public String extension;

    public TMSTileFormat() {

    }

    public TMSTileFormat(int width, int height, String mimeType, String extension) {
        this.width = width;
        this.height = height;
        this.mimeType = mimeType;
        this.extension = extension;
    }

    @Override
    public int hashCode() {
        // Covers the same four fields as equals, so equal formats hash alike; fields are combined
        // in order, so a 256 by 512 format and a 512 by 256 format hash differently.
        return new HashCodeBuilder(1303220935, 1303220937).append(width).append(height).append(mimeType)
                .append(extension).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (null == obj) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        // Requiring the exact class means a subclass instance is never equal to a plain
        // TMSTileFormat.
        if (obj.getClass() != getClass()) {
            return false;
        }

        TMSTileFormat another = (TMSTileFormat) obj;
        EqualsBuilder builder = new EqualsBuilder();

        // Ints compare by value and strings with equals, with nulls matching only nulls; a format
        // with a null extension equals another only if that one's extension is null too.
        return builder.append(this.width, another.width).append(this.height, another.height)
                .append(this.mimeType, another.mimeType).append(this.extension, another.extension).isEquals();
    }

}
