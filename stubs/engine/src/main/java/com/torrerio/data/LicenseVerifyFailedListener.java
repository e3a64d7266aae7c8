package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface LicenseVerifyFailedListener extends java.util.EventListener {

	void licenseVerifyFailed(LicenseVerifyFailedEvent arg0);
}
