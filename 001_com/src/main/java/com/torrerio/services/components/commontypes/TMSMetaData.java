/*
 * Holds a TMS metadata entry made of a type, a MIME type and a link, with value equality over
 * those three strings.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.EqualsBuilder;

public class TMSMetaData implements Serializable {

    private static final long serialVersionUID = 2582503780038950368L;
    public String type;
    public String mimeType;
    public String href;

    public TMSMetaData() {

    }

    public TMSMetaData(String type, String mimeType, String href) {
        this.type = type;
        this.mimeType = mimeType;
        this.href = href;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields as equals, in the same order, so equal entries give equal
        // hash codes; the constants are the odd seed and multiplier the builder requires.
        return new HashCodeBuilder(1303220935, 1303220937).append(type).append(mimeType).append(href).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (null == obj) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        // Requiring the exact class means a subclass instance never equals a plain TMSMetaData,
        // even with identical fields.
        if (obj.getClass() != getClass()) {
            return false;
        }

        TMSMetaData another = (TMSMetaData) obj;
        EqualsBuilder builder = new EqualsBuilder();

        return builder.append(this.type, another.type).append(this.mimeType, another.mimeType)
                .append(this.href, another.href).isEquals();
    }

}
