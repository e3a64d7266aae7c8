package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class StandardMarginNative {
	private StandardMarginNative() {
	}

	public static native long jni_Clone(long handle);

	public static native String jni_ComputeSheetName(double x, double y, int arg2);

	public static native void jni_Delete(long handle);

	public static native void jni_GetAnnotationOffset(long handle, double[] value);

	public static native double jni_GetAnnotationRowSpace(long handle);

	public static native long jni_GetAnnotationStyle(long handle);

	public static native String jni_GetAnnotation(long handle);

	public static native void jni_GetBasicScaleOffset(long handle, double[] value);

	public static native long jni_GetBasicScaleStyle(long handle);

	public static native void jni_GetBottomLeftMapNameOffset(long handle, double[] value);

	public static native void jni_GetBottomLeftSheetNameOffset(long handle, double[] value);

	public static native void jni_GetBottomRightMapNameOffset(long handle, double[] value);

	public static native void jni_GetBottomRightSheetNameOffset(long handle, double[] value);

	public static native void jni_GetBounds(long handle, double[] bounds);

	public static native double jni_GetContourInterval(long handle);

	public static native long jni_GetCornerMapNameStyle(long handle);

	public static native long jni_GetCornerSheetNameStyle(long handle);

	public static native double jni_GetCrossLength(long handle);

	public static native void jni_GetInformationOffset(long handle, double[] value);

	public static native double jni_GetInformationRowSpace(long handle);

	public static native long jni_GetInformationStyle(long handle);

	public static native String jni_GetInformation(long handle);

	public static native double jni_GetInsideSpace(long handle);

	public static native boolean jni_GetItem(long handle, int ugcValue);

	public static native double jni_GetKilometerGridHorizontalSpace(long handle);

	public static native int jni_GetKilometerGridType(long handle);

	public static native double jni_GetKilometerGridVerticalSpace(long handle);

	public static native int jni_GetLargeScaleCoordSysType(long handle);

	public static native int jni_GetLargeScaleSheetType(long handle);

	public static native long jni_GetLongitudeAndLatitudeStyle(long handle);

	public static native double jni_GetMagnetAngle(long handle);

	public static native long jni_GetMapNameStyle(long handle);

	public static native String jni_GetMapName(long handle);

	public static native double jni_GetMeridianAngle(long handle);

	public static native long jni_GetNeighborMapNamesStyle(long handle);

	public static native String jni_GetNeighborMapNames(long handle);

	public static native long jni_GetNeighborSheetNamesStyle(long handle);

	public static native String jni_GetNeighborSheetNames(long handle);

	public static native double jni_GetOuterBoxLineWidth(long handle);

	public static native long jni_GetPrjCoordSys(long handle);

	public static native void jni_GetPublisherOffset(long handle, double[] value);

	public static native long jni_GetPublisherStyle(long handle);

	public static native String jni_GetPublisher(long handle);

	public static native void jni_GetSafeInfoOffset(long handle, double[] value);

	public static native long jni_GetSafeInfoStyle(long handle);

	public static native String jni_GetSafeInfo(long handle);

	public static native int jni_GetScaleType(long handle);

	public static native int jni_GetSegmentCount(long handle);

	public static native long jni_GetSheetNameStyle(long handle);

	public static native String jni_GetSheetName(long handle);

	public static native void jni_GetTextScaleOffset(long handle, double[] value);

	public static native long jni_GetTextScaleStyle(long handle);

	public static native void jni_GetTopCenterMapNameOffset(long handle, double[] value);

	public static native void jni_GetTopCenterSheepNameOffset(long handle, double[] value);

	public static native void jni_GetTopLeftMapNameOffset(long handle, double[] value);

	public static native void jni_GetTopLeftSheepNameOffset(long handle, double[] value);

	public static native void jni_GetTopRightMapNameOffset(long handle, double[] value);

	public static native void jni_GetTopRightSheepNameOffset(long handle, double[] value);

	public static native int jni_GetZoneNumber(long handle);

	public static native void jni_HideAllElements(long handle);

	public static native boolean jni_IsCreateLonLatText(long handle);

	public static native boolean jni_NameIsValid(String sheetName);

	public static native long jni_New2(int arg0);

	public static native long jni_New3(String sheetName);

	public static native long jni_New4(int arg0, double left, double bottom);

	public static native long jni_New5(int arg0, int arg1, double left, double bottom, double right, double top);

	public static native long jni_New();

	public static native void jni_SetAnnotationOffset(long handle, double width, double height);

	public static native void jni_SetAnnotationRowSpace(long handle, double value);

	public static native void jni_SetAnnotationStyle(long handle, long arg0);

	public static native void jni_SetAnnotation(long handle, String strAnnotation);

	public static native void jni_SetBasicScaleOffset(long handle, double width, double height);

	public static native void jni_SetBasicScaleStyle(long handle, long arg0);

	public static native void jni_SetBottomLeftMapNameOffset(long handle, double width, double height);

	public static native void jni_SetBottomLeftSheetNameOffset(long handle, double width, double height);

	public static native void jni_SetBottomRightMapNameOffset(long handle, double width, double height);

	public static native void jni_SetBottomRightSheetNameOffset(long handle, double width, double height);

	public static native void jni_SetContourInterval(long handle, double value);

	public static native void jni_SetCornerMapNameStyle(long handle, long arg0);

	public static native void jni_SetCornerSheetNameStyle(long handle, long arg0);

	public static native void jni_SetCrossLength(long handle, double value);

	public static native void jni_SetInformationOffset(long handle, double width, double height);

	public static native void jni_SetInformationRowSpace(long handle, double value);

	public static native void jni_SetInformationStyle(long handle, long arg0);

	public static native void jni_SetInformation(long handle, String strInformation);

	public static native void jni_SetInsideSpace(long handle, double value);

	public static native void jni_SetIsCreateLonLatText(long handle, boolean bValue);

	public static native void jni_SetItem(long handle, int ugcValue, boolean arg1);

	public static native void jni_SetKilometerGridHorizontalSpace(long handle, double value);

	public static native void jni_SetKilometerGridType(long handle, int ugcValue);

	public static native void jni_SetKilometerGridVerticalSpace(long handle, double value);

	public static native void jni_SetLargeScaleCoordSysType(long handle, int ugcValue);

	public static native void jni_SetLargeScaleSheetType(long handle, int ugcValue);

	public static native void jni_SetLongitudeAndLatitudeStyle(long handle, long arg0);

	public static native void jni_SetMagnetAngle(long handle, double value);

	public static native void jni_SetMapNameStyle(long handle, long arg0);

	public static native void jni_SetMapName(long handle, String mapName);

	public static native void jni_SetMeridianAngle(long handle, double value);

	public static native void jni_SetNeighborMapNamesStyle(long handle, long arg0);

	public static native void jni_SetNeighborMapNames(long handle, String strMapNeighborName);

	public static native void jni_SetNeighborSheetNamesStyle(long handle, long arg0);

	public static native void jni_SetOuterBoxLineWidth(long handle, double value);

	public static native void jni_SetPrjCoordSys(long handle, long arg0);

	public static native void jni_SetPublisherOffset(long handle, double width, double height);

	public static native void jni_SetPublisherStyle(long handle, long arg0);

	public static native void jni_SetPublisher(long handle, String publisher);

	public static native void jni_SetSafeInfoOffset(long handle, double width, double height);

	public static native void jni_SetSafeInfoStyle(long handle, long arg0);

	public static native void jni_SetSafeInfo(long handle, String safeInfo);

	public static native void jni_SetSegmentCount(long handle, int value);

	public static native void jni_SetSheetNameStyle(long handle, long arg0);

	public static native void jni_SetTextScaleOffset(long handle, double width, double height);

	public static native void jni_SetTextScaleStyle(long handle, long arg0);

	public static native void jni_SetTopCenterMapNameOffset(long handle, double width, double height);

	public static native void jni_SetTopCenterSheepNameOffset(long handle, double width, double height);

	public static native void jni_SetTopLeftMapNameOffset(long handle, double width, double height);

	public static native void jni_SetTopLeftSheepNameOffset(long handle, double width, double height);

	public static native void jni_SetTopRightMapNameOffset(long handle, double width, double height);

	public static native void jni_SetTopRightSheepNameOffset(long handle, double width, double height);

	public static native void jni_SetZoneNumber(long handle, int value);

	public static native void jni_ShowAllElements(long handle);
}
