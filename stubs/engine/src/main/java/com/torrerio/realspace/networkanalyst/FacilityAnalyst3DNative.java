package com.torrerio.realspace.networkanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class FacilityAnalyst3DNative {
	private FacilityAnalyst3DNative() {
	}

	public static native com.torrerio.realspace.networkanalyst.FacilityAnalystCheckResult3D jni_Check(long arg0);

	public static native com.torrerio.realspace.networkanalyst.FacilityAnalystResult3D jni_FindCriticalFacilitiesUpFromEdge(long arg0, int[] arg1, int arg2, boolean arg3);

	public static native com.torrerio.realspace.networkanalyst.FacilityAnalystResult3D jni_FindCriticalFacilitiesUpFromNode(long arg0, int[] arg1, int arg2, boolean arg3);

	public static native com.torrerio.realspace.networkanalyst.FacilityAnalystResult3D jni_FindSinkFromEdge(long arg0, int arg1, String arg2, boolean arg3);

	public static native com.torrerio.realspace.networkanalyst.FacilityAnalystResult3D jni_FindSinkFromNode(long arg0, int arg1, String arg2, boolean arg3);

	public static native com.torrerio.realspace.networkanalyst.FacilityAnalystResult3D jni_FindSourceFromEdge(long arg0, int arg1, String arg2, boolean arg3);

	public static native com.torrerio.realspace.networkanalyst.FacilityAnalystResult3D jni_FindSourceFromNode(long arg0, int arg1, String arg2, boolean arg3);

	public static native com.torrerio.realspace.networkanalyst.FacilityAnalystSetting3D jni_GetAnalystSetting(long arg0);

	public static native boolean jni_Load(long arg0);

	public static native void jni_SetAnalystSetting(long arg0, com.torrerio.realspace.networkanalyst.FacilityAnalystSetting3D arg1);

	public static native com.torrerio.realspace.networkanalyst.FacilityAnalystResult3D jni_TraceDownFromEdge(long arg0, int arg1, String arg2, boolean arg3);

	public static native com.torrerio.realspace.networkanalyst.FacilityAnalystResult3D jni_TraceDownFromNode(long arg0, int arg1, String arg2, boolean arg3);

	public static native com.torrerio.realspace.networkanalyst.FacilityAnalystResult3D jni_TraceUpFromEdge(long arg0, int arg1, String arg2, boolean arg3);

	public static native com.torrerio.realspace.networkanalyst.FacilityAnalystResult3D jni_TraceUpFromNode(long arg0, int arg1, String arg2, boolean arg3);
}
