package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Base of the licence settings: which kind of licence is used.
 */
public class LicenseSetting implements Serializable {

    private static final long serialVersionUID = 1L;

    public LicenseMode licenseMode;

    public LicenseSetting() {
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // The check uses instanceof, so a subclass object with the same mode equals a plain
        // LicenseSetting.
        if (!(obj instanceof LicenseSetting)) {
            return false;
        }
        LicenseSetting target = (LicenseSetting) obj;
        // Only licenseMode is compared. Fields added in a subclass count only if that subclass
        // overrides equals.
        return new EqualsBuilder().append(licenseMode, target.licenseMode).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(1225, 1227).append(licenseMode).toHashCode();
    }
}
