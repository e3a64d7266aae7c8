package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: base of a layer's display settings (vector, image,
 * grid, NetCDF). Each kind keeps its own native handles and clears them itself.
 */
public abstract class LayerSetting {
	LayerSetting() {
	}

	public abstract LayerSettingType getType();

	abstract void clearHandle();
}
