package com.torrerio.analyst.spatialanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through TerrainAnalystSettingNative.
 */
public class TerrainAnalystSetting extends com.torrerio.data.InternalHandleDisposable {

	public TerrainAnalystSetting() {
	}

	public void setBounds(com.torrerio.data.Rectangle2D value) {
		TerrainAnalystSettingNative.jni_SetBounds(getHandle(), value);
	}

	public void setBoundsType(BoundsType value) {
		TerrainAnalystSettingNative.jni_SetBoundsType(getHandle(), value);
	}

	public void setCellSize(double value) {
		TerrainAnalystSettingNative.jni_SetCellSize(getHandle(), value);
	}

	public void setCellSizeType(CellSizeType value) {
		TerrainAnalystSettingNative.jni_SetCellSizeType(getHandle(), value);
	}
}
