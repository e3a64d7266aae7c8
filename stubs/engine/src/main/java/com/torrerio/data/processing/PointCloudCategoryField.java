package com.torrerio.data.processing;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class PointCloudCategoryField extends com.torrerio.data.Enum {

	private PointCloudCategoryField(int value, int ugcValue) {
		super(value, ugcValue);
	}
}
