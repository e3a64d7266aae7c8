package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class GeoGraphicObjectNative {
	private GeoGraphicObjectNative() {
	}

	public static native void jni_AddAvoidRegion(long arg0, long arg1);

	public static native long jni_Clone(long arg0);

	public static native void jni_ComputeScalePoint(long arg0, double arg1, double arg2, int arg3);

	public static native void jni_Delete(long arg0);

	public static native int jni_GetAlgoMaxEditPts(long arg0);

	public static native int jni_GetAlgoMinEditPts(long arg0);

	public static native void jni_GetAnchorPoint(long arg0, double[] arg1);

	public static native int jni_GetAnnotationPosition(long arg0);

	public static native int jni_GetArrowHeadType(long arg0);

	public static native int jni_GetArrowTailType(long arg0);

	public static native int jni_GetAvoidRegionCount(long arg0);

	public static native long jni_GetAvoidRegion(long arg0, int arg1);

	public static native double jni_GetBloodVolume(long arg0);

	public static native double jni_GetCameraAltitude(long arg0);

	public static native int jni_GetCode(long arg0);

	public static native double jni_GetExtendHeight(long arg0);

	public static native boolean jni_GetFillColorLimit(long arg0);

	public static native boolean jni_GetFillLimit(long arg0);

	public static native boolean jni_GetFontColorLimit(long arg0);

	public static native double jni_GetGrid3DMainLineWidth(long arg0);

	public static native double jni_GetGrid3DSurroundLineWidth(long arg0);

	public static native void jni_GetGridSymbolSize(long arg0, double[] arg1);

	public static native int jni_GetInnerCellCount(long arg0);

	public static native void jni_GetInnerCells(long arg0, long[] arg1);

	public static native int jni_GetInnerPositionPointCount(long arg0);

	public static native void jni_GetInnerPositionPoints(long arg0, double[] arg1, double[] arg2);

	public static native int jni_GetLibId(long arg0);

	public static native boolean jni_GetLimitWidthHeight(long arg0);

	public static native boolean jni_GetLineColorLimit(long arg0);

	public static native boolean jni_GetLineTypeLimit(long arg0);

	public static native boolean jni_GetLineWidthLimit(long arg0);

	public static native double jni_GetMainLineWidth3D(long arg0);

	public static native boolean jni_GetMarkHalo(long arg0);

	public static native void jni_GetMiddleMarkBounds(long arg0, double[] arg1);

	public static native boolean jni_GetMiddleMarkExist(long arg0);

	public static native int jni_GetModelID(long arg0);

	public static native void jni_GetModelRotate(long arg0, double[] arg1);

	public static native void jni_GetModelScale(long arg0, double[] arg1);

	public static native boolean jni_GetNegativeImage(long arg0);

	public static native String jni_GetPicturePath(long arg0);

	public static native void jni_GetPictureSize(long arg0, double[] arg1);

	public static native int jni_GetPositionPointCount(long arg0);

	public static native void jni_GetPositionPoints(long arg0, double[] arg1, double[] arg2, double[] arg3);

	public static native void jni_GetRotate2D(long arg0, double[] arg1);

	public static native void jni_GetRotate3D(long arg0, double[] arg1);

	public static native boolean jni_GetRoundCorner(long arg0);

	public static native void jni_GetScale2D(long arg0, double[] arg1);

	public static native double jni_GetScale3D(long arg0);

	public static native boolean jni_GetScaleByMap(long arg0);

	public static native int jni_GetScalePointCount(long arg0);

	public static native void jni_GetScalePoints(long arg0, double[] arg1, double[] arg2, double[] arg3);

	public static native int jni_GetScaleValueCount(long arg0);

	public static native void jni_GetScaleValues(long arg0, double[] arg1);

	public static native int jni_GetShowMode(long arg0);

	public static native double jni_GetShowTipLength(long arg0);

	public static native int jni_GetSubSymbolCount(long arg0);

	public static native void jni_GetSubSymbols(long arg0, int[] arg1, int[] arg2);

	public static native int jni_GetSurroundLineColor(long arg0);

	public static native boolean jni_GetSurroundLineFlag(long arg0);

	public static native boolean jni_GetSurroundLineLimit(long arg0);

	public static native int jni_GetSurroundLineType(long arg0);

	public static native double jni_GetSurroundLineWidth2D(long arg0);

	public static native double jni_GetSurroundLineWidth3D(long arg0);

	public static native String jni_GetSymbolName(long arg0);

	public static native int jni_GetSymbolRankCount(long arg0);

	public static native void jni_GetSymbolRanks(long arg0, int[] arg1);

	public static native int jni_GetSymbolRank(long arg0);

	public static native void jni_GetSymbolSize(long arg0, double[] arg1);

	public static native int jni_GetSymbolType(long arg0);

	public static native String jni_GetTextContent(long arg0);

	public static native long jni_GetTextStyle2D(long arg0);

	public static native long jni_GetTextStyle3D(long arg0);

	public static native String jni_GetUuID(long arg0);

	public static native void jni_GetVectorRotate(long arg0, double[] arg1);

	public static native void jni_GetVectorScale(long arg0, double[] arg1);

	public static native int jni_GetWallOpaqueRate(long arg0);

	public static native double jni_GetWholeHeight(long arg0);

	public static native boolean jni_IsCanFill(long arg0);

	public static native boolean jni_IsPolybezierClose(long arg0);

	public static native boolean jni_IsShowBloodVolume(long arg0);

	public static native long jni_New();

	public static native boolean jni_RemoveAllAvoidRegion(long arg0);

	public static native boolean jni_RemoveAvoidRegion(long arg0, int arg1);

	public static native void jni_SetAnnotationPosition(long arg0, Object arg1);

	public static native void jni_SetArrowHeadType(long arg0, int arg1);

	public static native void jni_SetArrowTailType(long arg0, int arg1);

	public static native void jni_SetAvoidRegion(long arg0, long arg1, int arg2);

	public static native void jni_SetBloodVolume(long arg0, double arg1);

	public static native void jni_SetCameraAltitude(long arg0, double arg1);

	public static native void jni_SetCode(long arg0, int arg1);

	public static native void jni_SetExtendHeight(long arg0, double arg1);

	public static native void jni_SetFillColorLimit(long arg0, boolean arg1);

	public static native void jni_SetFillLimit(long arg0, boolean arg1);

	public static native void jni_SetFontColorLimit(long arg0, boolean arg1);

	public static native void jni_SetGrid3DMainLineWidth(long arg0, double arg1);

	public static native void jni_SetGrid3DSurroundLineWidth(long arg0, double arg1);

	public static native void jni_SetGridSymbolSize(long arg0, double arg1, double arg2);

	public static native void jni_SetIsShowBloodVolume(long arg0, boolean arg1);

	public static native void jni_SetLibId(long arg0, int arg1);

	public static native void jni_SetLimitWidthHeight(long arg0, boolean arg1);

	public static native void jni_SetLineColorLimit(long arg0, boolean arg1);

	public static native void jni_SetLineTypeLimit(long arg0, boolean arg1);

	public static native void jni_SetLineWidthLimit(long arg0, boolean arg1);

	public static native void jni_SetMainLineWidth3D(long arg0, double arg1);

	public static native void jni_SetMarkHalo(long arg0, boolean arg1);

	public static native void jni_SetModelID(long arg0, int arg1);

	public static native void jni_SetModelRotate(long arg0, double arg1, double arg2, double arg3);

	public static native void jni_SetModelScale(long arg0, double arg1, double arg2, double arg3);

	public static native void jni_SetNegativeImage(long arg0, boolean arg1);

	public static native void jni_SetPicturePath(long arg0, String arg1);

	public static native void jni_SetPictureSize(long arg0, double arg1, double arg2);

	public static native void jni_SetPolybezierClose(long arg0, boolean arg1);

	public static native void jni_SetPositionPoints(long arg0, double[] arg1, double[] arg2, double[] arg3);

	public static native void jni_SetRotate2D(long arg0, double arg1, double arg2, double arg3);

	public static native void jni_SetRotate3D(long arg0, double arg1, double arg2, double arg3);

	public static native void jni_SetRoundCorner(long arg0, boolean arg1);

	public static native void jni_SetScale2D(long arg0, double arg1, double arg2, double arg3);

	public static native void jni_SetScale3D(long arg0, double arg1);

	public static native void jni_SetScaleByMap(long arg0, boolean arg1);

	public static native void jni_SetScalePoints(long arg0, double[] arg1, double[] arg2, double[] arg3);

	public static native void jni_SetScaleValues(long arg0, double[] arg1);

	public static native void jni_SetShowMode(long arg0, Object arg1);

	public static native void jni_SetShowTipLength(long arg0, double arg1);

	public static native void jni_SetSubSymbols(long arg0, Object arg1, Object arg2, int arg3);

	public static native void jni_SetSurroundLineColor(long arg0, int arg1);

	public static native void jni_SetSurroundLineFlag(long arg0, boolean arg1);

	public static native void jni_SetSurroundLineLimit(long arg0, boolean arg1);

	public static native void jni_SetSurroundLineType(long arg0, Object arg1);

	public static native void jni_SetSurroundLineWidth2D(long arg0, double arg1);

	public static native void jni_SetSurroundLineWidth3D(long arg0, double arg1);

	public static native void jni_SetSymbolRank(long arg0, int arg1);

	public static native void jni_SetSymbolSize(long arg0, double arg1, double arg2);

	public static native void jni_SetTextContent(long arg0, String arg1);

	public static native void jni_SetTextStyle2D(long arg0, int arg1);

	public static native void jni_SetTextStyle2D(long arg0, long arg1);

	public static native void jni_SetTextStyle3D(long arg0, int arg1);

	public static native void jni_SetTextStyle3D(long arg0, long arg1);

	public static native void jni_SetVectorRotate(long arg0, double arg1, double arg2, double arg3);

	public static native void jni_SetVectorScale(long arg0, double arg1, double arg2, double arg3);

	public static native void jni_SetWallOpaqueRate(long arg0, int arg1);

	public static native void jni_SetWholeHeight(long arg0, double arg1);
}
