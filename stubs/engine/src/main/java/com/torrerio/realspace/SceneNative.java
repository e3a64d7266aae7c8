package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class SceneNative {
	private SceneNative() {
	}

	public static native int jni_AddExcavationRegion(long arg0, long arg1, String arg2);

	public static native long jni_AddSlider(long arg0, String arg1);

	public static native void jni_AddTerrainLayers(long arg0);

	public static native void jni_ClearCustomClipPlane(long arg0);

	public static native void jni_ClearExcavationRegions(long arg0);

	public static native void jni_ClipByBox(long arg0, long arg1, int arg2);

	public static native double jni_ComputeSphericalArea(double[] arg0, double[] arg1);

	public static native double jni_ComputeSphericalDistance(double arg0, double arg1, double arg2, double arg3);

	public static native void jni_Delete(long arg0);

	public static native void jni_EnsureVisible2(long arg0, double arg1, double arg2, double arg3, double arg4, int arg5);

	public static native void jni_EnsureVisible3(long arg0, long arg1);

	public static native void jni_EnsureVisible(long arg0, double arg1, double arg2, double arg3, double arg4);

	public static native void jni_FlyCircle(long arg0, long arg1, double arg2);

	public static native void jni_FlyPlay(long arg0, long arg1, double arg2, double arg3);

	public static native void jni_FlyToBymillisecondsCameraDirect(long arg0, double arg1, double arg2, double arg3, int arg4, double arg5, double arg6, int arg7, boolean arg8);

	public static native void jni_FlyToBymillisecondsCamera(long arg0, double arg1, double arg2, double arg3, int arg4, double arg5, double arg6, int arg7);

	public static native void jni_FlyToBymillisecondsWithObject(long arg0, long arg1, int arg2);

	public static native void jni_FlyToCameraDirect(long arg0, double arg1, double arg2, double arg3, int arg4, double arg5, double arg6, boolean arg7);

	public static native void jni_FlyToCamera(long arg0, double arg1, double arg2, double arg3, int arg4, double arg5, double arg6);

	public static native void jni_FlyToGeometry(long arg0, long arg1, int arg2);

	public static native void jni_FlyToLookAtByMilliseconds(long arg0, double arg1, double arg2, double arg3, int arg4, double arg5, double arg6, double arg7, int arg8);

	public static native void jni_FlyToLookAt(long arg0, double arg1, double arg2, double arg3, int arg4, double arg5, double arg6, double arg7);

	public static native boolean jni_FromXML(long arg0, String arg1, String arg2, long arg3);

	public static native double jni_GetAltitude(long arg0, double arg1, double arg2);

	public static native void jni_GetAtmosphereSwipeRegion(long arg0, double[] arg1);

	public static native void jni_GetAutoLockOffset(long arg0, double[] arg1);

	public static native int jni_GetBoxClipPart(long arg0);

	public static native float jni_GetBrightness(long arg0);

	public static native double jni_GetCameraAngle(long arg0);

	public static native double jni_GetCameraSeparation(long arg0);

	public static native long jni_GetCamera(long arg0, double[] arg1);

	public static native long jni_GetClipBox(long arg0);

	public static native int[] jni_GetClipLineColor(long arg0);

	public static native float jni_GetConstrast(long arg0);

	public static native float[] jni_GetDepthBias(long arg0);

	public static native int jni_GetExcavationRegionCount(long arg0);

	public static native String jni_GetExcavationRegionTag(long arg0, int arg1);

	public static native long jni_GetExcavationRegion(long arg0, int arg1);

	public static native double jni_GetFPS(long arg0);

	public static native long jni_GetFirstPersonCamera(long arg0, double[] arg1);

	public static native long jni_GetFog(long arg0);

	public static native float jni_GetGamma(long arg0);

	public static native void jni_GetGlobalImageSwipeRegion(long arg0, double[] arg1);

	public static native long jni_GetGlobalTINTerrain(long arg0);

	public static native double jni_GetHeight2(long arg0, double arg1, double arg2, boolean arg3);

	public static native double jni_GetHeight(long arg0, double arg1, double arg2);

	public static native float jni_GetHue(long arg0);

	public static native String jni_GetIServerCacheDirectory(long arg0);

	public static native void jni_GetImageBounds(long arg0, int[] arg1);

	public static native boolean jni_GetIsFirstPersonView(long arg0);

	public static native long jni_GetLayers(long arg0);

	public static native long jni_GetLookAt(long arg0, double[] arg1);

	public static native int jni_GetMultiViewportMode(long arg0);

	public static native int jni_GetParallaxMode(long arg0);

	public static native float jni_GetSaturation(long arg0);

	public static native int jni_GetSceneType(long arg0);

	public static native long jni_GetScreenLayer(long arg0);

	public static native double jni_GetShadowVisibleDistance(long arg0);

	public static native int jni_GetSliderCount(long arg0);

	public static native int jni_GetSplitterCount(long arg0);

	public static native int jni_GetStereoMode(long arg0);

	public static native String jni_GetTINTerrainHistory(long arg0);

	public static native double jni_GetTerrainExaggeration(long arg0);

	public static native void jni_GetTerrainInfo(long arg0, double[] arg1);

	public static native long jni_GetTrackingLayer(long arg0);

	public static native int jni_GetTransparency(long arg0);

	public static native int[] jni_GetUndergroundBackColor(long arg0);

	public static native double jni_GetUndergroundDepth(long arg0);

	public static native boolean jni_HaveGlobalTINTerrain(long arg0);

	public static native String jni_IServerCacheDirectory(long arg0);

	public static native int jni_IndexOfExcavationRegion(long arg0, String arg1);

	public static native boolean jni_IsActiveStereoSupported(long arg0);

	public static native boolean jni_IsAtmosphereSwipeEnable(long arg0);

	public static native boolean jni_IsAtmosphereVisible(long arg0);

	public static native boolean jni_IsCreateSkirt(long arg0);

	public static native boolean jni_IsCrossVisible(long arg0);

	public static native boolean jni_IsFullScreen(long arg0);

	public static native boolean jni_IsGlobalImageSwipeEnable(long arg0);

	public static native boolean jni_IsGlobalImageVisible(long arg0);

	public static native boolean jni_IsOceanVisible(long arg0);

	public static native boolean jni_IsOverlapDisplayed(long arg0);

	public static native boolean jni_IsReceiveShadow(long arg0);

	public static native boolean jni_IsScaleLegendVisible(long arg0);

	public static native boolean jni_IsStereoEnable(long arg0);

	public static native boolean jni_IsUndergroundVisible(long arg0);

	public static native boolean jni_IsZoomFlyPitching(long arg0);

	public static native void jni_NewSelfEventHandle(long arg0, com.torrerio.realspace.Scene arg1);

	public static native long jni_New(String arg0);

	public static native boolean jni_Open(long arg0, String arg1, String arg2);

	public static native boolean jni_OutputScenePicture(long arg0, String arg1, int arg2, int arg3);

	public static native void jni_OutputSceneToBitmap(long arg0, long arg1);

	public static native void jni_Pan(long arg0, double arg1, double arg2);

	public static native void jni_Pitch(long arg0, double arg1);

	public static native void jni_PixelToScene(long arg0, long arg1, double[] arg2, double[] arg3);

	public static native boolean jni_PixelToWorld(long arg0, long arg1, double[] arg2, int arg3, double[] arg4);

	public static native double[] jni_PseudoCartesianToSpherical(double arg0, double arg1, double arg2);

	public static native void jni_Refresh(long arg0);

	public static native boolean jni_RemoveExcavationRegion(long arg0, int arg1);

	public static native boolean jni_RemoveSlider(long arg0, String arg1);

	public static native boolean jni_RemoveSplitter(long arg0, String arg1);

	public static native void jni_RemoveTerrainLayers(long arg0);

	public static native void jni_Reset(long arg0);

	public static native boolean jni_Roll2(long arg0, double arg1, double arg2, double arg3);

	public static native void jni_SceneToPixel(long arg0, long arg1, double[] arg2, double[] arg3);

	public static native void jni_SetAtmosphereSwipeEnable(long arg0, boolean arg1);

	public static native void jni_SetAtmosphereSwipeRegion(long arg0, double arg1, double arg2, double arg3, double arg4);

	public static native void jni_SetAtmosphereVisible(long arg0, boolean arg1);

	public static native void jni_SetAutoLockOffset(long arg0, double arg1, double arg2, double arg3);

	public static native void jni_SetAutoLockTarget(long arg0, int arg1);

	public static native void jni_SetAutoLockTarget(long arg0, long arg1);

	public static native void jni_SetBrightness(long arg0, float arg1);

	public static native void jni_SetCameraAngle(long arg0, double arg1);

	public static native void jni_SetCameraSeparation(long arg0, double arg1);

	public static native void jni_SetCameraValue(long arg0, double arg1, double arg2, double arg3, int arg4, double arg5, double arg6);

	public static native void jni_SetClipLineColor(long arg0, int arg1, int arg2, int arg3, int arg4);

	public static native void jni_SetConstrast(long arg0, float arg1);

	public static native void jni_SetCreateSkirt(long arg0, boolean arg1);

	public static native void jni_SetCrossVisible(long arg0, boolean arg1);

	public static native void jni_SetDepthBias(long arg0, float arg1, float arg2);

	public static native void jni_SetDrawMode(long arg0);

	public static native boolean jni_SetExcavationRegionTag(long arg0, int arg1, String arg2);

	public static native void jni_SetFirstPersonCameraValue(long arg0, double arg1, double arg2, double arg3, int arg4, double arg5, double arg6);

	public static native void jni_SetFog(long arg0, long arg1);

	public static native void jni_SetFullScreen(long arg0, boolean arg1);

	public static native void jni_SetGamma(long arg0, float arg1);

	public static native void jni_SetGlobalImageSwipeEnable(long arg0, boolean arg1);

	public static native void jni_SetGlobalImageSwipeRegion(long arg0, double arg1, double arg2, double arg3, double arg4);

	public static native void jni_SetGlobalImageVisible(long arg0, boolean arg1);

	public static native void jni_SetHue(long arg0, float arg1);

	public static native void jni_SetIServerCacheDirectory(long arg0, String arg1);

	public static native void jni_SetIsFirstPersonView(long arg0, boolean arg1);

	public static native void jni_SetIsSpace3DEffectVailed(long arg0, boolean arg1);

	public static native void jni_SetLookAtValue(long arg0, double arg1, double arg2, double arg3, int arg4, double arg5, double arg6, double arg7);

	public static native void jni_SetMultiViewportMode(long arg0, int arg1);

	public static native void jni_SetOceanBoundaryTexture(long arg0, String arg1, double[] arg2, int arg3);

	public static native void jni_SetOceanVisible(long arg0, boolean arg1);

	public static native void jni_SetOverlapDisplayed(long arg0, boolean arg1);

	public static native void jni_SetParallaxMode(long arg0, int arg1);

	public static native void jni_SetReceiveShadow(long arg0, boolean arg1);

	public static native void jni_SetSaturation(long arg0, float arg1);

	public static native void jni_SetScaleLegendVisible(long arg0, boolean arg1);

	public static native void jni_SetSceneType(long arg0, int arg1);

	public static native void jni_SetServerCacheDirectory(long arg0, String arg1);

	public static native void jni_SetShadowVisibleDistance(long arg0, double arg1);

	public static native void jni_SetStereoEnable(long arg0, boolean arg1);

	public static native void jni_SetStereoMode(long arg0, int arg1);

	public static native void jni_SetTINTerrainHistory(long arg0, String arg1);

	public static native void jni_SetTerrainExaggeration(long arg0, double arg1);

	public static native void jni_SetTransparency(long arg0, int arg1);

	public static native void jni_SetUndergroundBackColor(long arg0, int arg1, int arg2, int arg3, int arg4);

	public static native void jni_SetUndergroundDepth(long arg0, double arg1);

	public static native void jni_SetUndergroundVisible(long arg0, boolean arg1);

	public static native void jni_SetWorkspace(long arg0, long arg1);

	public static native void jni_SetZoomFlyPitching(long arg0, boolean arg1);

	public static native double[] jni_SphericalToCartesian(double arg0, double arg1, double arg2);

	public static native double[] jni_SphericalToPseudoCartesian(double arg0, double arg1, double arg2);

	public static native void jni_StopFly(long arg0);

	public static native String jni_ToXML(long arg0, String arg1);

	public static native void jni_ViewEntire(long arg0);

	public static native void jni_Zoom(long arg0, double arg1);

	public static native void jni_ceilBounds(double arg0, double arg1, double arg2, double arg3, int arg4, double[] arg5);

	public static native double jni_getCameraFOV(long arg0);

	public static native double jni_getFogVisibleAltitude(long arg0);

	public static native double jni_getMaxCameraDistance(long arg0);

	public static native double jni_getMinCameraDistance(long arg0);

	public static native String jni_getName(long arg0);

	public static native long jni_getTerrainLayers(long arg0);

	public static native void jni_rollEye(long arg0, double arg1);

	public static native void jni_roll(long arg0, double arg1);

	public static native void jni_setCameraFOV(long arg0, double arg1);

	public static native void jni_setFogVisibleAltitude(long arg0, double arg1);

	public static native void jni_setMaxCameraDistance(long arg0, double arg1);

	public static native void jni_setMinCameraDistance(long arg0, double arg1);

	public static native void jni_setName(long arg0, String arg1);

	public static native void jni_toBounds(int arg0, int arg1, int arg2, double[] arg3);
}
