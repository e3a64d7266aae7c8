package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class ProductVersion extends Enum {

	private ProductVersion(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public static final ProductVersion V600 = new ProductVersion(0, 0);
}
