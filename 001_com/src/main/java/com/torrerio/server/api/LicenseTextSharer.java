package com.torrerio.server.api;

/**
 * Shares the master's licence text with the worker processes: a listener added gets the current
 * text at once and each later change.
 */
public interface LicenseTextSharer {

	/**
	 * Listeners receive the current text at once, then each change.
	 */
	void addLicenseChangeListener(LicenseTextUpdateListener listener);

	void removeListener(LicenseTextUpdateListener listener);
}
