package com.torrerio.data.processing;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class ConfigType extends com.torrerio.data.Enum {

	private ConfigType(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final ConfigType CONFIGUE_FILE = new ConfigType(0, 0);

	public static final ConfigType CONFIG_AND_INDEX_FILE = new ConfigType(1, 1);

	public static final ConfigType INDEX_DATA_FILE = new ConfigType(2, 2);

	public static final ConfigType value = new ConfigType(3, 3);
}
