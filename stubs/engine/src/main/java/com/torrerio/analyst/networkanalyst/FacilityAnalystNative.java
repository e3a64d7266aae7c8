package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class FacilityAnalystNative {
	private FacilityAnalystNative() {
	}

	public static native com.torrerio.analyst.networkanalyst.BurstAnalyseResult jni_BurstAnalyseFromEdge(long arg0, int[] arg1, int arg2, boolean arg3);

	public static native com.torrerio.analyst.networkanalyst.BurstAnalyseResult jni_BurstAnalyseFromNode(long arg0, int[] arg1, int arg2, boolean arg3);

	public static native int[] jni_FindConnectedEdgesFromEdges(long arg0, int[] arg1);

	public static native int[] jni_FindConnectedEdgesFromNodes(long arg0, int[] arg1);

	public static native com.torrerio.analyst.networkanalyst.FacilityAnalystResult jni_FindCriticalFacilitiesDownFromEdge(long arg0, int[] arg1, int arg2, boolean arg3);

	public static native com.torrerio.analyst.networkanalyst.FacilityAnalystResult jni_FindCriticalFacilitiesDownFromNode(long arg0, int[] arg1, int arg2, boolean arg3);

	public static native com.torrerio.analyst.networkanalyst.FacilityAnalystResult jni_FindCriticalFacilitiesUpFromEdge(long arg0, int[] arg1, int arg2, boolean arg3);

	public static native com.torrerio.analyst.networkanalyst.FacilityAnalystResult jni_FindCriticalFacilitiesUpFromNode(long arg0, int[] arg1, int arg2, boolean arg3);

	public static native int[] jni_FindUnconnectedEdgesFromEdges(long arg0, int[] arg1);

	public static native int[] jni_FindUnconnectedEdgesFromNodes(long arg0, int[] arg1);

	public static native boolean jni_Load(long arg0);

	public static native void jni_SetAnalystSetting(long arg0, com.torrerio.analyst.networkanalyst.FacilityAnalystSetting arg1);

	public static native com.torrerio.analyst.networkanalyst.FacilityAnalystResult jni_TraceDownFromEdge(long arg0, int arg1, String arg2, boolean arg3);

	public static native com.torrerio.analyst.networkanalyst.FacilityAnalystResult jni_TraceDownFromNode(long arg0, int arg1, String arg2, boolean arg3);

	public static native com.torrerio.analyst.networkanalyst.FacilityAnalystResult jni_TraceUpFromEdge(long arg0, int arg1, String arg2, boolean arg3);

	public static native com.torrerio.analyst.networkanalyst.FacilityAnalystResult jni_TraceUpFromNode(long arg0, int arg1, String arg2, boolean arg3);
}
