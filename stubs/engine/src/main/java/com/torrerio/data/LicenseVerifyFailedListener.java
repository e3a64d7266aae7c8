package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: a callback interface.
 */
public interface LicenseVerifyFailedListener extends java.util.EventListener {

	void licenseVerifyFailed(com.torrerio.data.LicenseVerifyFailedEvent arg0);
}
