package com.torrerio.data.conversion;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class ImportMode extends com.torrerio.data.Enum {

	private ImportMode(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final ImportMode OVERWRITE = new ImportMode(0, 0);
}
