package com.torrerio.server.api;

/**
 * Told the master's licence text, the licence modules it has enabled and the address of its licence
 * server.
 */
public interface LicenseTextUpdateListener {

	/**
	 * All three values arrive together on each change.
	 */
	void licenseChange(String licenseText, String[] enabledmodules, String licenseServer);
}
