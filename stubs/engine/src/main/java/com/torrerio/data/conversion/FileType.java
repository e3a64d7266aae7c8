package com.torrerio.data.conversion;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class FileType extends com.torrerio.data.Enum {

	private FileType(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final FileType SHP = new FileType(0, 0);

	public static final FileType TIF = new FileType(1, 1);
}
