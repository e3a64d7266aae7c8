package com.torrerio.analyst.spatialanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through OverlayAnalystNative.
 */
public class OverlayAnalyst extends com.torrerio.data.InternalHandleDisposable {

	public OverlayAnalyst() {
	}

	public static boolean clip(com.torrerio.data.DatasetVector arg0, com.torrerio.data.DatasetVector arg1, com.torrerio.data.DatasetVector arg2, OverlayAnalystParameter arg3) {
		return OverlayAnalystNative.jni_Clip(arg0, arg1, arg2, arg3);
	}

	public static boolean clip(com.torrerio.data.DatasetVector arg0, com.torrerio.data.Geometry[] arg1, com.torrerio.data.DatasetVector arg2, OverlayAnalystParameter arg3) {
		return OverlayAnalystNative.jni_Clip(arg0, arg1, arg2, arg3);
	}

	public static boolean clip(com.torrerio.data.Recordset arg0, com.torrerio.data.Recordset arg1, com.torrerio.data.DatasetVector arg2, OverlayAnalystParameter arg3) {
		return OverlayAnalystNative.jni_Clip(arg0, arg1, arg2, arg3);
	}

	public static boolean erase(com.torrerio.data.DatasetVector arg0, com.torrerio.data.DatasetVector arg1, com.torrerio.data.DatasetVector arg2, OverlayAnalystParameter arg3) {
		return OverlayAnalystNative.jni_Erase(arg0, arg1, arg2, arg3);
	}

	public static boolean erase(com.torrerio.data.DatasetVector arg0, com.torrerio.data.Geometry[] arg1, com.torrerio.data.DatasetVector arg2, OverlayAnalystParameter arg3) {
		return OverlayAnalystNative.jni_Erase(arg0, arg1, arg2, arg3);
	}

	public static boolean erase(com.torrerio.data.Recordset arg0, com.torrerio.data.Recordset arg1, com.torrerio.data.DatasetVector arg2, OverlayAnalystParameter arg3) {
		return OverlayAnalystNative.jni_Erase(arg0, arg1, arg2, arg3);
	}

	public static boolean identity(com.torrerio.data.DatasetVector arg0, com.torrerio.data.DatasetVector arg1, com.torrerio.data.DatasetVector arg2, OverlayAnalystParameter arg3) {
		return OverlayAnalystNative.jni_Identity(arg0, arg1, arg2, arg3);
	}

	public static boolean identity(com.torrerio.data.DatasetVector arg0, com.torrerio.data.Geometry[] arg1, com.torrerio.data.DatasetVector arg2, OverlayAnalystParameter arg3) {
		return OverlayAnalystNative.jni_Identity(arg0, arg1, arg2, arg3);
	}

	public static boolean identity(com.torrerio.data.Recordset arg0, com.torrerio.data.Recordset arg1, com.torrerio.data.DatasetVector arg2, OverlayAnalystParameter arg3) {
		return OverlayAnalystNative.jni_Identity(arg0, arg1, arg2, arg3);
	}

	public static boolean intersect(com.torrerio.data.DatasetVector arg0, com.torrerio.data.DatasetVector arg1, com.torrerio.data.DatasetVector arg2, OverlayAnalystParameter arg3) {
		return OverlayAnalystNative.jni_Intersect(arg0, arg1, arg2, arg3);
	}

	public static boolean intersect(com.torrerio.data.DatasetVector arg0, com.torrerio.data.Geometry[] arg1, com.torrerio.data.DatasetVector arg2, OverlayAnalystParameter arg3) {
		return OverlayAnalystNative.jni_Intersect(arg0, arg1, arg2, arg3);
	}

	public static boolean intersect(com.torrerio.data.Recordset arg0, com.torrerio.data.Recordset arg1, com.torrerio.data.DatasetVector arg2, OverlayAnalystParameter arg3) {
		return OverlayAnalystNative.jni_Intersect(arg0, arg1, arg2, arg3);
	}

	public static boolean union(com.torrerio.data.DatasetVector arg0, com.torrerio.data.DatasetVector arg1, com.torrerio.data.DatasetVector arg2, OverlayAnalystParameter arg3) {
		return OverlayAnalystNative.jni_Union(arg0, arg1, arg2, arg3);
	}

	public static boolean union(com.torrerio.data.DatasetVector arg0, com.torrerio.data.Geometry[] arg1, com.torrerio.data.DatasetVector arg2, OverlayAnalystParameter arg3) {
		return OverlayAnalystNative.jni_Union(arg0, arg1, arg2, arg3);
	}

	public static boolean union(com.torrerio.data.Recordset arg0, com.torrerio.data.Recordset arg1, com.torrerio.data.DatasetVector arg2, OverlayAnalystParameter arg3) {
		return OverlayAnalystNative.jni_Union(arg0, arg1, arg2, arg3);
	}

	public static boolean update(com.torrerio.data.DatasetVector sourceDataset, com.torrerio.data.DatasetVector arg1, com.torrerio.data.DatasetVector arg2, OverlayAnalystParameter arg3) {
		return OverlayAnalystNative.jni_Update(sourceDataset, arg1, arg2, arg3);
	}

	public static boolean update(com.torrerio.data.DatasetVector sourceDataset, com.torrerio.data.Geometry[] arg1, com.torrerio.data.DatasetVector arg2, OverlayAnalystParameter arg3) {
		return OverlayAnalystNative.jni_Update(sourceDataset, arg1, arg2, arg3);
	}

	public static boolean update(com.torrerio.data.Recordset sourceDataset, com.torrerio.data.Recordset arg1, com.torrerio.data.DatasetVector arg2, OverlayAnalystParameter arg3) {
		return OverlayAnalystNative.jni_Update(sourceDataset, arg1, arg2, arg3);
	}

	public static boolean xOR(com.torrerio.data.DatasetVector arg0, com.torrerio.data.DatasetVector arg1, com.torrerio.data.DatasetVector arg2, OverlayAnalystParameter arg3) {
		return OverlayAnalystNative.jni_XOR(arg0, arg1, arg2, arg3);
	}

	public static boolean xOR(com.torrerio.data.DatasetVector arg0, com.torrerio.data.Geometry[] arg1, com.torrerio.data.DatasetVector arg2, OverlayAnalystParameter arg3, com.torrerio.data.SteppedListener[] arg4) {
		return OverlayAnalystNative.jni_XOR(arg0, arg1, arg2, arg3, arg4);
	}

	public static boolean xOR(com.torrerio.data.Recordset arg0, com.torrerio.data.Recordset arg1, com.torrerio.data.DatasetVector arg2, OverlayAnalystParameter arg3) {
		return OverlayAnalystNative.jni_XOR(arg0, arg1, arg2, arg3);
	}
}
