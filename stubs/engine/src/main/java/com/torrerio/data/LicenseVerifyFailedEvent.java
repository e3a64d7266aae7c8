package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: an event object.
 */
public class LicenseVerifyFailedEvent extends java.util.EventObject {

	private static final long serialVersionUID = 1L;

	public LicenseVerifyFailedEvent(License source, int arg1, String arg2) {
		super(source);
	}
}
