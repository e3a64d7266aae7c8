package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class SerializeConverterType extends Enum {

	private SerializeConverterType(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final SerializeConverterType SerializeGeojson = new SerializeConverterType(0, 0);
}
