package com.torrerio.services.components.commontypes;

/**
 * Status of a cloud licence; only the not-allocated state exists.
 */
public enum CloudLicenseStatus {
    NON_ALLOCATED
}
