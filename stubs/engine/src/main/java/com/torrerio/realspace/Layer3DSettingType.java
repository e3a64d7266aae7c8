package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class Layer3DSettingType extends com.torrerio.data.Enum {

	private Layer3DSettingType(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final Layer3DSettingType GRID = new Layer3DSettingType(0, 0);

	public static final Layer3DSettingType IMAGE = new Layer3DSettingType(1, 1);

	public static final Layer3DSettingType VECTOR = new Layer3DSettingType(2, 2);

	public static final Layer3DSettingType VOLUME = new Layer3DSettingType(3, 3);
}
