package com.torrerio.analyst.spatialanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class OverlayAnalystNative {
	private OverlayAnalystNative() {
	}

	public static native boolean jni_Clip(com.torrerio.data.DatasetVector arg0, com.torrerio.data.DatasetVector arg1, com.torrerio.data.DatasetVector arg2, OverlayAnalystParameter arg3);

	public static native boolean jni_Clip(com.torrerio.data.DatasetVector arg0, com.torrerio.data.Geometry[] arg1, com.torrerio.data.DatasetVector arg2, OverlayAnalystParameter arg3);

	public static native boolean jni_Clip(com.torrerio.data.Recordset arg0, com.torrerio.data.Recordset arg1, com.torrerio.data.DatasetVector arg2, OverlayAnalystParameter arg3);

	public static native boolean jni_Erase(com.torrerio.data.DatasetVector arg0, com.torrerio.data.DatasetVector arg1, com.torrerio.data.DatasetVector arg2, OverlayAnalystParameter arg3);

	public static native boolean jni_Erase(com.torrerio.data.DatasetVector arg0, com.torrerio.data.Geometry[] arg1, com.torrerio.data.DatasetVector arg2, OverlayAnalystParameter arg3);

	public static native boolean jni_Erase(com.torrerio.data.Recordset arg0, com.torrerio.data.Recordset arg1, com.torrerio.data.DatasetVector arg2, OverlayAnalystParameter arg3);

	public static native boolean jni_Identity(com.torrerio.data.DatasetVector arg0, com.torrerio.data.DatasetVector arg1, com.torrerio.data.DatasetVector arg2, OverlayAnalystParameter arg3);

	public static native boolean jni_Identity(com.torrerio.data.DatasetVector arg0, com.torrerio.data.Geometry[] arg1, com.torrerio.data.DatasetVector arg2, OverlayAnalystParameter arg3);

	public static native boolean jni_Identity(com.torrerio.data.Recordset arg0, com.torrerio.data.Recordset arg1, com.torrerio.data.DatasetVector arg2, OverlayAnalystParameter arg3);

	public static native boolean jni_Intersect(com.torrerio.data.DatasetVector arg0, com.torrerio.data.DatasetVector arg1, com.torrerio.data.DatasetVector arg2, OverlayAnalystParameter arg3);

	public static native boolean jni_Intersect(com.torrerio.data.DatasetVector arg0, com.torrerio.data.Geometry[] arg1, com.torrerio.data.DatasetVector arg2, OverlayAnalystParameter arg3);

	public static native boolean jni_Intersect(com.torrerio.data.Recordset arg0, com.torrerio.data.Recordset arg1, com.torrerio.data.DatasetVector arg2, OverlayAnalystParameter arg3);

	public static native boolean jni_Union(com.torrerio.data.DatasetVector arg0, com.torrerio.data.DatasetVector arg1, com.torrerio.data.DatasetVector arg2, OverlayAnalystParameter arg3);

	public static native boolean jni_Union(com.torrerio.data.DatasetVector arg0, com.torrerio.data.Geometry[] arg1, com.torrerio.data.DatasetVector arg2, OverlayAnalystParameter arg3);

	public static native boolean jni_Union(com.torrerio.data.Recordset arg0, com.torrerio.data.Recordset arg1, com.torrerio.data.DatasetVector arg2, OverlayAnalystParameter arg3);

	public static native boolean jni_Update(com.torrerio.data.DatasetVector arg0, com.torrerio.data.DatasetVector arg1, com.torrerio.data.DatasetVector arg2, OverlayAnalystParameter arg3);

	public static native boolean jni_Update(com.torrerio.data.DatasetVector arg0, com.torrerio.data.Geometry[] arg1, com.torrerio.data.DatasetVector arg2, OverlayAnalystParameter arg3);

	public static native boolean jni_Update(com.torrerio.data.Recordset arg0, com.torrerio.data.Recordset arg1, com.torrerio.data.DatasetVector arg2, OverlayAnalystParameter arg3);

	public static native boolean jni_XOR(com.torrerio.data.DatasetVector arg0, com.torrerio.data.DatasetVector arg1, com.torrerio.data.DatasetVector arg2, OverlayAnalystParameter arg3);

	public static native boolean jni_XOR(com.torrerio.data.DatasetVector arg0, com.torrerio.data.Geometry[] arg1, com.torrerio.data.DatasetVector arg2, OverlayAnalystParameter arg3, com.torrerio.data.SteppedListener[] arg4);

	public static native boolean jni_XOR(com.torrerio.data.Recordset arg0, com.torrerio.data.Recordset arg1, com.torrerio.data.DatasetVector arg2, OverlayAnalystParameter arg3);
}
