package com.torrerio.services.components.commontypes;

/**
 * Whether the cloud licence is activated online or offline.
 */
public enum CloudLicenseActiveMode {
    ONLINE,
    OFFLINE
}
