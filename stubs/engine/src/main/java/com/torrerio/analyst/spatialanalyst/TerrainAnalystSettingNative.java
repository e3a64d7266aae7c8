package com.torrerio.analyst.spatialanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class TerrainAnalystSettingNative {
	private TerrainAnalystSettingNative() {
	}

	public static native void jni_SetBounds(long handle, com.torrerio.data.Rectangle2D value);

	public static native void jni_SetBoundsType(long handle, BoundsType value);

	public static native void jni_SetCellSize(long handle, double value);

	public static native void jni_SetCellSizeType(long handle, CellSizeType value);
}
