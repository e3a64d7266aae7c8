/*
 * Declares the native calls that TINTile forwards to: creation from row, column and level,
 * deletion, per-field getters and setters, byte-array load and save, bounds, and raster
 * attachment.
 */
package com.torrerio.data.processing;

public class TINTileNative {

	public static native long jni_New(int row, int col, int level);

	public static native void jni_Delete(long handle);

	public static native void jni_Close(long handle);

	public static native boolean jni_IsValid(long handle);

	public static native int jni_GetRow(long handle);

	public static native void jni_SetRow(long handle, int row);

	public static native int jni_GetCol(long handle);

	public static native void jni_SetCol(long handle, int col);

	public static native int jni_GetLevel(long handle);

	public static native void jni_SetLevel(long handle, int level);

	public static native boolean jni_Load(long handle, byte[] buf);

	public static native byte[] jni_Save(long handle);

	/**
	 * Both fills the passed array and returns a double array; TINTile reads only the array it
	 * passed in.
	 */
	public static native double[] jni_GetBounds(long handle, double[] bounds);

	/**
	 * Returns a separate raster handle, which TINTile releases with jni_Close rather than
	 * jni_Delete.
	 */
	public static native long jni_SetImageGrid(long handle, int width, int height, double left, double bottom,
			double right, double top, double[] data);

}
