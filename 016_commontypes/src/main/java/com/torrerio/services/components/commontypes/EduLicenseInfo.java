package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * The education licence the education licence centre answered: its message, description,
 * validity date ("yyyy-MM-dd") and licence text.
 */
public class EduLicenseInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String des;

    /**
     * Kept as text. In the yyyy-MM-dd form, comparing strings orders dates, e.g. "2019-09-30"
     * sorts before "2019-10-01".
     */
    public String validity;

    public String data;

    public String message;

    /**
     * All four fields take part in equality.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof EduLicenseInfo)) {
            return false;
        }
        EduLicenseInfo target = (EduLicenseInfo) obj;
        return new EqualsBuilder().append(des, target.des).append(validity, target.validity).append(data, target.data)
                .append(message, target.message).isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields equals compares.
        return new HashCodeBuilder(1229, 1231).append(des).append(validity).append(data).append(message).toHashCode();
    }
}
