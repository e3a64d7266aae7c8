package com.torrerio.analyst.spatialanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through TerrainAnalystSettingNative.
 */
public class TerrainAnalystSetting extends com.torrerio.data.InternalHandleDisposable {

	public TerrainAnalystSetting() {
	}
}
