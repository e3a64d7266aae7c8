package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class LicenseMode extends Enum {

	private LicenseMode(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final LicenseMode NOLICENSE = new LicenseMode(0, 0);
}
