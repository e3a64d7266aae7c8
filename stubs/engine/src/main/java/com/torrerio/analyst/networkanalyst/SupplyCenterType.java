package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class SupplyCenterType extends com.torrerio.data.Enum {

	private SupplyCenterType(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final SupplyCenterType FIXEDCENTER = new SupplyCenterType(0, 0);

	public static final SupplyCenterType NULL = new SupplyCenterType(1, 1);

	public static final SupplyCenterType OPTIONALCENTER = new SupplyCenterType(2, 2);
}
