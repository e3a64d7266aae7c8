/*
 * Enum-style type tags for layer settings: four shared constants, each passing the same number as
 * value and ugcValue to the Enum base, with NetCDF using 5. The private constructor allows no
 * others.
 */
package com.torrerio.mapping;

public class LayerSettingType extends com.torrerio.data.Enum
{
	private LayerSettingType(int value, int ugcValue)
		{
			super(value, ugcValue);
		}

		/**
		 * Vector图层风格类型。
		 */
		public static final LayerSettingType VECTOR = new LayerSettingType(0, 0);

		/**
		 * Grid图层风格类型。
		 */
		public static final LayerSettingType GRID = new LayerSettingType(1, 1);

		/**
		 * Image图层风格类型。
		 */
		public static final LayerSettingType IMAGE = new LayerSettingType(2, 2);
		
		/**
		 * NetCDF图层风格类型。
		 */
		public static final LayerSettingType NetCDF = new LayerSettingType(5, 5);

}
