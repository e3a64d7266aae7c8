package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class VersionConflictOption extends Enum {

	private VersionConflictOption(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final VersionConflictOption getUGCValue = new VersionConflictOption(0, 0);
}
