package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class GeoGraphicObjectNative {
	private GeoGraphicObjectNative() {
	}

	public static native void jni_AddAvoidRegion(long handle, long arg0);

	public static native long jni_Clone(long handle);

	public static native void jni_ComputeScalePoint(long handle, double x, double y, int index);

	public static native void jni_Delete(long handle);

	public static native int jni_GetAlgoMaxEditPts(long handle);

	public static native int jni_GetAlgoMinEditPts(long handle);

	public static native void jni_GetAnchorPoint(long handle, double[] a2D);

	public static native int jni_GetAnnotationPosition(long handle);

	public static native int jni_GetArrowHeadType(long handle);

	public static native int jni_GetArrowTailType(long handle);

	public static native int jni_GetAvoidRegionCount(long handle);

	public static native long jni_GetAvoidRegion(long handle, int index);

	public static native double jni_GetBloodVolume(long handle);

	public static native double jni_GetCameraAltitude(long handle);

	public static native int jni_GetCode(long handle);

	public static native double jni_GetExtendHeight(long handle);

	public static native boolean jni_GetFillColorLimit(long handle);

	public static native boolean jni_GetFillLimit(long handle);

	public static native boolean jni_GetFontColorLimit(long handle);

	public static native double jni_GetGrid3DMainLineWidth(long handle);

	public static native double jni_GetGrid3DSurroundLineWidth(long handle);

	public static native void jni_GetGridSymbolSize(long handle, double[] sizes);

	public static native int jni_GetInnerCellCount(long handle);

	public static native void jni_GetInnerCells(long handle, long[] handles);

	public static native int jni_GetInnerPositionPointCount(long handle);

	public static native void jni_GetInnerPositionPoints(long handle, double[] x, double[] y);

	public static native int jni_GetLibId(long handle);

	public static native boolean jni_GetLimitWidthHeight(long handle);

	public static native boolean jni_GetLineColorLimit(long handle);

	public static native boolean jni_GetLineTypeLimit(long handle);

	public static native boolean jni_GetLineWidthLimit(long handle);

	public static native double jni_GetMainLineWidth3D(long handle);

	public static native boolean jni_GetMarkHalo(long handle);

	public static native void jni_GetMiddleMarkBounds(long handle, double[] arg0);

	public static native boolean jni_GetMiddleMarkExist(long handle);

	public static native int jni_GetModelID(long handle);

	public static native void jni_GetModelRotate(long handle, double[] modelRotate);

	public static native void jni_GetModelScale(long handle, double[] modelScale);

	public static native boolean jni_GetNegativeImage(long handle);

	public static native String jni_GetPicturePath(long handle);

	public static native void jni_GetPictureSize(long handle, double[] sizes);

	public static native int jni_GetPositionPointCount(long handle);

	public static native void jni_GetPositionPoints(long handle, double[] x, double[] y, double[] z);

	public static native void jni_GetRotate2D(long handle, double[] arg0);

	public static native void jni_GetRotate3D(long handle, double[] orient);

	public static native boolean jni_GetRoundCorner(long handle);

	public static native void jni_GetScale2D(long handle, double[] xyz);

	public static native double jni_GetScale3D(long handle);

	public static native boolean jni_GetScaleByMap(long handle);

	public static native int jni_GetScalePointCount(long handle);

	public static native void jni_GetScalePoints(long handle, double[] x, double[] y, double[] z);

	public static native int jni_GetScaleValueCount(long handle);

	public static native void jni_GetScaleValues(long handle, double[] values);

	public static native int jni_GetShowMode(long handle);

	public static native double jni_GetShowTipLength(long handle);

	public static native int jni_GetSubSymbolCount(long handle);

	public static native void jni_GetSubSymbols(long handle, int[] libID, int[] code);

	public static native int jni_GetSurroundLineColor(long handle);

	public static native boolean jni_GetSurroundLineFlag(long handle);

	public static native boolean jni_GetSurroundLineLimit(long handle);

	public static native int jni_GetSurroundLineType(long handle);

	public static native double jni_GetSurroundLineWidth2D(long handle);

	public static native double jni_GetSurroundLineWidth3D(long handle);

	public static native String jni_GetSymbolName(long handle);

	public static native int jni_GetSymbolRankCount(long handle);

	public static native void jni_GetSymbolRanks(long handle, int[] arg0);

	public static native int jni_GetSymbolRank(long handle);

	public static native void jni_GetSymbolSize(long handle, double[] size2D);

	public static native int jni_GetSymbolType(long handle);

	public static native String jni_GetTextContent(long handle);

	public static native long jni_GetTextStyle2D(long handle);

	public static native long jni_GetTextStyle3D(long handle);

	public static native String jni_GetUuID(long handle);

	public static native void jni_GetVectorRotate(long handle, double[] vectorRotate);

	public static native void jni_GetVectorScale(long handle, double[] scale);

	public static native int jni_GetWallOpaqueRate(long handle);

	public static native double jni_GetWholeHeight(long handle);

	public static native boolean jni_IsCanFill(long handle);

	public static native boolean jni_IsPolybezierClose(long handle);

	public static native boolean jni_IsShowBloodVolume(long handle);

	public static native long jni_New();

	public static native boolean jni_RemoveAllAvoidRegion(long handle);

	public static native boolean jni_RemoveAvoidRegion(long handle, int index);

	public static native void jni_SetAnnotationPosition(long handle, Object arg0);

	public static native void jni_SetArrowHeadType(long handle, int arrowHeadType);

	public static native void jni_SetArrowTailType(long handle, int arrowTailType);

	public static native void jni_SetAvoidRegion(long handle, long arg0, int index);

	public static native void jni_SetBloodVolume(long handle, double value);

	public static native void jni_SetCameraAltitude(long handle, double cameraAltitude);

	public static native void jni_SetCode(long handle, int code);

	public static native void jni_SetExtendHeight(long handle, double extendHeight);

	public static native void jni_SetFillColorLimit(long handle, boolean fillColorLimit);

	public static native void jni_SetFillLimit(long handle, boolean fillLimit);

	public static native void jni_SetFontColorLimit(long handle, boolean fontColorLimit);

	public static native void jni_SetGrid3DMainLineWidth(long handle, double grid3DMainLineWidth);

	public static native void jni_SetGrid3DSurroundLineWidth(long handle, double grid3DSurroundLineWidth);

	public static native void jni_SetGridSymbolSize(long handle, double width, double height);

	public static native void jni_SetIsShowBloodVolume(long handle, boolean isShow);

	public static native void jni_SetLibId(long handle, int libID);

	public static native void jni_SetLimitWidthHeight(long handle, boolean isLimit);

	public static native void jni_SetLineColorLimit(long handle, boolean lineColorLimit);

	public static native void jni_SetLineTypeLimit(long handle, boolean lineTypeLimit);

	public static native void jni_SetLineWidthLimit(long handle, boolean lineWidthLimit);

	public static native void jni_SetMainLineWidth3D(long handle, double mainLineWidth3D);

	public static native void jni_SetMarkHalo(long handle, boolean markHalo);

	public static native void jni_SetModelID(long handle, int modelID);

	public static native void jni_SetModelRotate(long handle, double x, double y, double z);

	public static native void jni_SetModelScale(long handle, double x, double y, double z);

	public static native void jni_SetNegativeImage(long handle, boolean negativeImage);

	public static native void jni_SetPicturePath(long handle, String picturePath);

	public static native void jni_SetPictureSize(long handle, double width, double height);

	public static native void jni_SetPolybezierClose(long handle, boolean isClose);

	public static native void jni_SetPositionPoints(long handle, double[] x, double[] y, double[] z);

	public static native void jni_SetRotate2D(long handle, double x, double y, double z);

	public static native void jni_SetRotate3D(long handle, double x, double y, double z);

	public static native void jni_SetRoundCorner(long handle, boolean roundCorner);

	public static native void jni_SetScale2D(long handle, double x, double y, double z);

	public static native void jni_SetScale3D(long handle, double scale3D);

	public static native void jni_SetScaleByMap(long handle, boolean scaleByMap);

	public static native void jni_SetScalePoints(long handle, double[] x, double[] y, double[] z);

	public static native void jni_SetScaleValues(long handle, double[] scaleValues);

	public static native void jni_SetShowMode(long handle, Object arg0);

	public static native void jni_SetShowTipLength(long handle, double showTipLength);

	public static native void jni_SetSubSymbols(long handle, Object arg0, Object arg1, int index);

	public static native void jni_SetSurroundLineColor(long handle, int arg0);

	public static native void jni_SetSurroundLineFlag(long handle, boolean surroundLineFlag);

	public static native void jni_SetSurroundLineLimit(long handle, boolean surroundLineLimit);

	public static native void jni_SetSurroundLineType(long handle, Object arg0);

	public static native void jni_SetSurroundLineWidth2D(long handle, double surroundLineWidth2D);

	public static native void jni_SetSurroundLineWidth3D(long handle, double surroundLineWidth3D);

	public static native void jni_SetSymbolRank(long handle, int symbolRank);

	public static native void jni_SetSymbolSize(long handle, double width, double height);

	public static native void jni_SetTextContent(long handle, String textContent);

	public static native void jni_SetTextStyle2D(long handle, int arg0);

	public static native void jni_SetTextStyle2D(long handle, long arg0);

	public static native void jni_SetTextStyle3D(long handle, int arg0);

	public static native void jni_SetTextStyle3D(long handle, long arg0);

	public static native void jni_SetVectorRotate(long handle, double x, double y, double z);

	public static native void jni_SetVectorScale(long handle, double x, double y, double z);

	public static native void jni_SetWallOpaqueRate(long handle, int value);

	public static native void jni_SetWholeHeight(long handle, double wholeHeight);
}
