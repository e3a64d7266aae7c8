package com.torrerio.data.processing;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class ProcessFileType extends com.torrerio.data.Enum {

	private ProcessFileType(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final ProcessFileType NORMAL = new ProcessFileType(0, 0);
}
