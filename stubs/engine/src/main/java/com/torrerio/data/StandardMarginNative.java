package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class StandardMarginNative {
	private StandardMarginNative() {
	}

	public static native long jni_Clone(long arg0);

	public static native String jni_ComputeSheetName(double arg0, double arg1, int arg2);

	public static native void jni_Delete(long arg0);

	public static native void jni_GetAnnotationOffset(long arg0, double[] arg1);

	public static native double jni_GetAnnotationRowSpace(long arg0);

	public static native long jni_GetAnnotationStyle(long arg0);

	public static native String jni_GetAnnotation(long arg0);

	public static native void jni_GetBasicScaleOffset(long arg0, double[] arg1);

	public static native long jni_GetBasicScaleStyle(long arg0);

	public static native void jni_GetBottomLeftMapNameOffset(long arg0, double[] arg1);

	public static native void jni_GetBottomLeftSheetNameOffset(long arg0, double[] arg1);

	public static native void jni_GetBottomRightMapNameOffset(long arg0, double[] arg1);

	public static native void jni_GetBottomRightSheetNameOffset(long arg0, double[] arg1);

	public static native void jni_GetBounds(long arg0, double[] arg1);

	public static native double jni_GetContourInterval(long arg0);

	public static native long jni_GetCornerMapNameStyle(long arg0);

	public static native long jni_GetCornerSheetNameStyle(long arg0);

	public static native double jni_GetCrossLength(long arg0);

	public static native void jni_GetInformationOffset(long arg0, double[] arg1);

	public static native double jni_GetInformationRowSpace(long arg0);

	public static native long jni_GetInformationStyle(long arg0);

	public static native String jni_GetInformation(long arg0);

	public static native double jni_GetInsideSpace(long arg0);

	public static native boolean jni_GetItem(long arg0, int arg1);

	public static native double jni_GetKilometerGridHorizontalSpace(long arg0);

	public static native int jni_GetKilometerGridType(long arg0);

	public static native double jni_GetKilometerGridVerticalSpace(long arg0);

	public static native int jni_GetLargeScaleCoordSysType(long arg0);

	public static native int jni_GetLargeScaleSheetType(long arg0);

	public static native long jni_GetLongitudeAndLatitudeStyle(long arg0);

	public static native double jni_GetMagnetAngle(long arg0);

	public static native long jni_GetMapNameStyle(long arg0);

	public static native String jni_GetMapName(long arg0);

	public static native double jni_GetMeridianAngle(long arg0);

	public static native long jni_GetNeighborMapNamesStyle(long arg0);

	public static native String jni_GetNeighborMapNames(long arg0);

	public static native long jni_GetNeighborSheetNamesStyle(long arg0);

	public static native String jni_GetNeighborSheetNames(long arg0);

	public static native double jni_GetOuterBoxLineWidth(long arg0);

	public static native long jni_GetPrjCoordSys(long arg0);

	public static native void jni_GetPublisherOffset(long arg0, double[] arg1);

	public static native long jni_GetPublisherStyle(long arg0);

	public static native String jni_GetPublisher(long arg0);

	public static native void jni_GetSafeInfoOffset(long arg0, double[] arg1);

	public static native long jni_GetSafeInfoStyle(long arg0);

	public static native String jni_GetSafeInfo(long arg0);

	public static native int jni_GetScaleType(long arg0);

	public static native int jni_GetSegmentCount(long arg0);

	public static native long jni_GetSheetNameStyle(long arg0);

	public static native String jni_GetSheetName(long arg0);

	public static native void jni_GetTextScaleOffset(long arg0, double[] arg1);

	public static native long jni_GetTextScaleStyle(long arg0);

	public static native void jni_GetTopCenterMapNameOffset(long arg0, double[] arg1);

	public static native void jni_GetTopCenterSheepNameOffset(long arg0, double[] arg1);

	public static native void jni_GetTopLeftMapNameOffset(long arg0, double[] arg1);

	public static native void jni_GetTopLeftSheepNameOffset(long arg0, double[] arg1);

	public static native void jni_GetTopRightMapNameOffset(long arg0, double[] arg1);

	public static native void jni_GetTopRightSheepNameOffset(long arg0, double[] arg1);

	public static native int jni_GetZoneNumber(long arg0);

	public static native void jni_HideAllElements(long arg0);

	public static native boolean jni_IsCreateLonLatText(long arg0);

	public static native boolean jni_NameIsValid(String arg0);

	public static native long jni_New2(int arg0);

	public static native long jni_New3(String arg0);

	public static native long jni_New4(int arg0, double arg1, double arg2);

	public static native long jni_New5(int arg0, int arg1, double arg2, double arg3, double arg4, double arg5);

	public static native long jni_New();

	public static native void jni_SetAnnotationOffset(long arg0, double arg1, double arg2);

	public static native void jni_SetAnnotationRowSpace(long arg0, double arg1);

	public static native void jni_SetAnnotationStyle(long arg0, long arg1);

	public static native void jni_SetAnnotation(long arg0, String arg1);

	public static native void jni_SetBasicScaleOffset(long arg0, double arg1, double arg2);

	public static native void jni_SetBasicScaleStyle(long arg0, long arg1);

	public static native void jni_SetBottomLeftMapNameOffset(long arg0, double arg1, double arg2);

	public static native void jni_SetBottomLeftSheetNameOffset(long arg0, double arg1, double arg2);

	public static native void jni_SetBottomRightMapNameOffset(long arg0, double arg1, double arg2);

	public static native void jni_SetBottomRightSheetNameOffset(long arg0, double arg1, double arg2);

	public static native void jni_SetContourInterval(long arg0, double arg1);

	public static native void jni_SetCornerMapNameStyle(long arg0, long arg1);

	public static native void jni_SetCornerSheetNameStyle(long arg0, long arg1);

	public static native void jni_SetCrossLength(long arg0, double arg1);

	public static native void jni_SetInformationOffset(long arg0, double arg1, double arg2);

	public static native void jni_SetInformationRowSpace(long arg0, double arg1);

	public static native void jni_SetInformationStyle(long arg0, long arg1);

	public static native void jni_SetInformation(long arg0, String arg1);

	public static native void jni_SetInsideSpace(long arg0, double arg1);

	public static native void jni_SetIsCreateLonLatText(long arg0, boolean arg1);

	public static native void jni_SetItem(long arg0, int arg1, boolean arg2);

	public static native void jni_SetKilometerGridHorizontalSpace(long arg0, double arg1);

	public static native void jni_SetKilometerGridType(long arg0, int arg1);

	public static native void jni_SetKilometerGridVerticalSpace(long arg0, double arg1);

	public static native void jni_SetLargeScaleCoordSysType(long arg0, int arg1);

	public static native void jni_SetLargeScaleSheetType(long arg0, int arg1);

	public static native void jni_SetLongitudeAndLatitudeStyle(long arg0, long arg1);

	public static native void jni_SetMagnetAngle(long arg0, double arg1);

	public static native void jni_SetMapNameStyle(long arg0, long arg1);

	public static native void jni_SetMapName(long arg0, String arg1);

	public static native void jni_SetMeridianAngle(long arg0, double arg1);

	public static native void jni_SetNeighborMapNamesStyle(long arg0, long arg1);

	public static native void jni_SetNeighborMapNames(long arg0, String arg1);

	public static native void jni_SetNeighborSheetNamesStyle(long arg0, long arg1);

	public static native void jni_SetOuterBoxLineWidth(long arg0, double arg1);

	public static native void jni_SetPrjCoordSys(long arg0, long arg1);

	public static native void jni_SetPublisherOffset(long arg0, double arg1, double arg2);

	public static native void jni_SetPublisherStyle(long arg0, long arg1);

	public static native void jni_SetPublisher(long arg0, String arg1);

	public static native void jni_SetSafeInfoOffset(long arg0, double arg1, double arg2);

	public static native void jni_SetSafeInfoStyle(long arg0, long arg1);

	public static native void jni_SetSafeInfo(long arg0, String arg1);

	public static native void jni_SetSegmentCount(long arg0, int arg1);

	public static native void jni_SetSheetNameStyle(long arg0, long arg1);

	public static native void jni_SetTextScaleOffset(long arg0, double arg1, double arg2);

	public static native void jni_SetTextScaleStyle(long arg0, long arg1);

	public static native void jni_SetTopCenterMapNameOffset(long arg0, double arg1, double arg2);

	public static native void jni_SetTopCenterSheepNameOffset(long arg0, double arg1, double arg2);

	public static native void jni_SetTopLeftMapNameOffset(long arg0, double arg1, double arg2);

	public static native void jni_SetTopLeftSheepNameOffset(long arg0, double arg1, double arg2);

	public static native void jni_SetTopRightMapNameOffset(long arg0, double arg1, double arg2);

	public static native void jni_SetTopRightSheepNameOffset(long arg0, double arg1, double arg2);

	public static native void jni_SetZoneNumber(long arg0, int arg1);

	public static native void jni_ShowAllElements(long arg0);
}
