package com.torrerio.services.components.commontypes;

public enum LicenseMode {
    /**
     * Reordering these constants changes their ordinal values.
     */
    DefaultLicense,
    CloudLicense,
    WebLicense,
    EduLicense
}
