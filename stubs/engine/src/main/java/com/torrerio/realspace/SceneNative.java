package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class SceneNative {
	private SceneNative() {
	}

	public static native int jni_AddExcavationRegion(long handle, long arg0, String arg1);

	public static native long jni_AddSlider(long handle, String arg0);

	public static native void jni_AddTerrainLayers(long handle);

	public static native void jni_ClearCustomClipPlane(long handle);

	public static native void jni_ClearExcavationRegions(long handle);

	public static native void jni_ClipByBox(long handle, long arg0, int arg1);

	public static native double jni_ComputeSphericalArea(double[] arg0, double[] arg1);

	public static native double jni_ComputeSphericalDistance(double arg0, double arg1, double arg2, double arg3);

	public static native void jni_Delete(long handle);

	public static native void jni_EnsureVisible2(long handle, double arg0, double arg1, double arg2, double arg3, int arg4);

	public static native void jni_EnsureVisible3(long handle, long arg0);

	public static native void jni_EnsureVisible(long handle, double arg0, double arg1, double arg2, double arg3);

	public static native void jni_FlyCircle(long handle, long arg0, double arg1);

	public static native void jni_FlyPlay(long handle, long arg0, double arg1, double arg2);

	public static native void jni_FlyToBymillisecondsCameraDirect(long handle, double arg0, double arg1, double arg2, int arg3, double arg4, double arg5, int arg6, boolean arg7);

	public static native void jni_FlyToBymillisecondsCamera(long handle, double arg0, double arg1, double arg2, int arg3, double arg4, double arg5, int arg6);

	public static native void jni_FlyToBymillisecondsWithObject(long handle, long arg0, int arg1);

	public static native void jni_FlyToCameraDirect(long handle, double arg0, double arg1, double arg2, int arg3, double arg4, double arg5, boolean arg6);

	public static native void jni_FlyToCamera(long handle, double arg0, double arg1, double arg2, int arg3, double arg4, double arg5);

	public static native void jni_FlyToGeometry(long handle, long arg0, int arg1);

	public static native void jni_FlyToLookAtByMilliseconds(long handle, double arg0, double arg1, double arg2, int arg3, double arg4, double arg5, double arg6, int arg7);

	public static native void jni_FlyToLookAt(long handle, double arg0, double arg1, double arg2, int arg3, double arg4, double arg5, double arg6);

	public static native boolean jni_FromXML(long handle, String arg0, String arg1, long arg2);

	public static native double jni_GetAltitude(long handle, double arg0, double arg1);

	public static native void jni_GetAtmosphereSwipeRegion(long handle, double[] arg0);

	public static native void jni_GetAutoLockOffset(long handle, double[] arg0);

	public static native int jni_GetBoxClipPart(long handle);

	public static native float jni_GetBrightness(long handle);

	public static native double jni_GetCameraAngle(long handle);

	public static native double jni_GetCameraSeparation(long handle);

	public static native long jni_GetCamera(long handle, double[] arg0);

	public static native long jni_GetClipBox(long handle);

	public static native int[] jni_GetClipLineColor(long handle);

	public static native float jni_GetConstrast(long handle);

	public static native float[] jni_GetDepthBias(long handle);

	public static native int jni_GetExcavationRegionCount(long handle);

	public static native String jni_GetExcavationRegionTag(long handle, int arg0);

	public static native long jni_GetExcavationRegion(long handle, int arg0);

	public static native double jni_GetFPS(long handle);

	public static native long jni_GetFirstPersonCamera(long handle, double[] arg0);

	public static native long jni_GetFog(long handle);

	public static native float jni_GetGamma(long handle);

	public static native void jni_GetGlobalImageSwipeRegion(long handle, double[] arg0);

	public static native long jni_GetGlobalTINTerrain(long handle);

	public static native double jni_GetHeight2(long handle, double arg0, double arg1, boolean arg2);

	public static native double jni_GetHeight(long handle, double arg0, double arg1);

	public static native float jni_GetHue(long handle);

	public static native String jni_GetIServerCacheDirectory(long handle);

	public static native void jni_GetImageBounds(long handle, int[] arg0);

	public static native boolean jni_GetIsFirstPersonView(long handle);

	public static native long jni_GetLayers(long handle);

	public static native long jni_GetLookAt(long handle, double[] arg0);

	public static native int jni_GetMultiViewportMode(long handle);

	public static native int jni_GetParallaxMode(long handle);

	public static native float jni_GetSaturation(long handle);

	public static native int jni_GetSceneType(long handle);

	public static native long jni_GetScreenLayer(long handle);

	public static native double jni_GetShadowVisibleDistance(long handle);

	public static native int jni_GetSliderCount(long handle);

	public static native int jni_GetSplitterCount(long handle);

	public static native int jni_GetStereoMode(long handle);

	public static native String jni_GetTINTerrainHistory(long handle);

	public static native double jni_GetTerrainExaggeration(long handle);

	public static native void jni_GetTerrainInfo(long handle, double[] arg0);

	public static native long jni_GetTrackingLayer(long handle);

	public static native int jni_GetTransparency(long handle);

	public static native int[] jni_GetUndergroundBackColor(long handle);

	public static native double jni_GetUndergroundDepth(long handle);

	public static native boolean jni_HaveGlobalTINTerrain(long handle);

	public static native String jni_IServerCacheDirectory(long handle);

	public static native int jni_IndexOfExcavationRegion(long handle, String arg0);

	public static native boolean jni_IsActiveStereoSupported(long handle);

	public static native boolean jni_IsAtmosphereSwipeEnable(long handle);

	public static native boolean jni_IsAtmosphereVisible(long handle);

	public static native boolean jni_IsCreateSkirt(long handle);

	public static native boolean jni_IsCrossVisible(long handle);

	public static native boolean jni_IsFullScreen(long handle);

	public static native boolean jni_IsGlobalImageSwipeEnable(long handle);

	public static native boolean jni_IsGlobalImageVisible(long handle);

	public static native boolean jni_IsOceanVisible(long handle);

	public static native boolean jni_IsOverlapDisplayed(long handle);

	public static native boolean jni_IsReceiveShadow(long handle);

	public static native boolean jni_IsScaleLegendVisible(long handle);

	public static native boolean jni_IsStereoEnable(long handle);

	public static native boolean jni_IsUndergroundVisible(long handle);

	public static native boolean jni_IsZoomFlyPitching(long handle);

	public static native void jni_NewSelfEventHandle(long handle, Scene arg0);

	public static native long jni_New(String arg0);

	public static native boolean jni_Open(long handle, String arg0, String arg1);

	public static native boolean jni_OutputScenePicture(long handle, String arg0, int arg1, int arg2);

	public static native void jni_OutputSceneToBitmap(long handle, long arg0);

	public static native void jni_Pan(long handle, double arg0, double arg1);

	public static native void jni_Pitch(long handle, double arg0);

	public static native void jni_PixelToScene(long handle, long arg0, double[] arg1, double[] arg2);

	public static native boolean jni_PixelToWorld(long handle, long arg0, double[] arg1, int arg2, double[] arg3);

	public static native double[] jni_PseudoCartesianToSpherical(double arg0, double arg1, double arg2);

	public static native void jni_Refresh(long handle);

	public static native boolean jni_RemoveExcavationRegion(long handle, int arg0);

	public static native boolean jni_RemoveSlider(long handle, String arg0);

	public static native boolean jni_RemoveSplitter(long handle, String arg0);

	public static native void jni_RemoveTerrainLayers(long handle);

	public static native void jni_Reset(long handle);

	public static native boolean jni_Roll2(long handle, double arg0, double arg1, double arg2);

	public static native void jni_SceneToPixel(long handle, long arg0, double[] arg1, double[] arg2);

	public static native void jni_SetAtmosphereSwipeEnable(long handle, boolean arg0);

	public static native void jni_SetAtmosphereSwipeRegion(long handle, double arg0, double arg1, double arg2, double arg3);

	public static native void jni_SetAtmosphereVisible(long handle, boolean arg0);

	public static native void jni_SetAutoLockOffset(long handle, double arg0, double arg1, double arg2);

	public static native void jni_SetAutoLockTarget(long handle, int arg0);

	public static native void jni_SetAutoLockTarget(long handle, long arg0);

	public static native void jni_SetBrightness(long handle, float arg0);

	public static native void jni_SetCameraAngle(long handle, double arg0);

	public static native void jni_SetCameraSeparation(long handle, double arg0);

	public static native void jni_SetCameraValue(long handle, double arg0, double arg1, double arg2, int arg3, double arg4, double arg5);

	public static native void jni_SetClipLineColor(long handle, int arg0, int arg1, int arg2, int arg3);

	public static native void jni_SetConstrast(long handle, float arg0);

	public static native void jni_SetCreateSkirt(long handle, boolean arg0);

	public static native void jni_SetCrossVisible(long handle, boolean arg0);

	public static native void jni_SetDepthBias(long handle, float arg0, float arg1);

	public static native void jni_SetDrawMode(long handle);

	public static native boolean jni_SetExcavationRegionTag(long handle, int arg0, String arg1);

	public static native void jni_SetFirstPersonCameraValue(long handle, double arg0, double arg1, double arg2, int arg3, double arg4, double arg5);

	public static native void jni_SetFog(long handle, long arg0);

	public static native void jni_SetFullScreen(long handle, boolean arg0);

	public static native void jni_SetGamma(long handle, float arg0);

	public static native void jni_SetGlobalImageSwipeEnable(long handle, boolean arg0);

	public static native void jni_SetGlobalImageSwipeRegion(long handle, double arg0, double arg1, double arg2, double arg3);

	public static native void jni_SetGlobalImageVisible(long handle, boolean arg0);

	public static native void jni_SetHue(long handle, float arg0);

	public static native void jni_SetIServerCacheDirectory(long handle, String arg0);

	public static native void jni_SetIsFirstPersonView(long handle, boolean arg0);

	public static native void jni_SetIsSpace3DEffectVailed(long handle, boolean arg0);

	public static native void jni_SetLookAtValue(long handle, double arg0, double arg1, double arg2, int arg3, double arg4, double arg5, double arg6);

	public static native void jni_SetMultiViewportMode(long handle, int arg0);

	public static native void jni_SetOceanBoundaryTexture(long handle, String arg0, double[] arg1, int arg2);

	public static native void jni_SetOceanVisible(long handle, boolean arg0);

	public static native void jni_SetOverlapDisplayed(long handle, boolean arg0);

	public static native void jni_SetParallaxMode(long handle, int arg0);

	public static native void jni_SetReceiveShadow(long handle, boolean arg0);

	public static native void jni_SetSaturation(long handle, float arg0);

	public static native void jni_SetScaleLegendVisible(long handle, boolean arg0);

	public static native void jni_SetSceneType(long handle, int arg0);

	public static native void jni_SetServerCacheDirectory(long handle, String arg0);

	public static native void jni_SetShadowVisibleDistance(long handle, double arg0);

	public static native void jni_SetStereoEnable(long handle, boolean arg0);

	public static native void jni_SetStereoMode(long handle, int arg0);

	public static native void jni_SetTINTerrainHistory(long handle, String arg0);

	public static native void jni_SetTerrainExaggeration(long handle, double arg0);

	public static native void jni_SetTransparency(long handle, int arg0);

	public static native void jni_SetUndergroundBackColor(long handle, int arg0, int arg1, int arg2, int arg3);

	public static native void jni_SetUndergroundDepth(long handle, double arg0);

	public static native void jni_SetUndergroundVisible(long handle, boolean arg0);

	public static native void jni_SetWorkspace(long handle, long arg0);

	public static native void jni_SetZoomFlyPitching(long handle, boolean arg0);

	public static native double[] jni_SphericalToCartesian(double arg0, double arg1, double arg2);

	public static native double[] jni_SphericalToPseudoCartesian(double arg0, double arg1, double arg2);

	public static native void jni_StopFly(long handle);

	public static native String jni_ToXML(long handle, String arg0);

	public static native void jni_ViewEntire(long handle);

	public static native void jni_Zoom(long handle, double arg0);

	public static native void jni_ceilBounds(double arg0, double arg1, double arg2, double arg3, int arg4, double[] arg5);

	public static native double jni_getCameraFOV(long handle);

	public static native double jni_getFogVisibleAltitude(long handle);

	public static native double jni_getMaxCameraDistance(long handle);

	public static native double jni_getMinCameraDistance(long handle);

	public static native String jni_getName(long handle);

	public static native long jni_getTerrainLayers(long handle);

	public static native void jni_rollEye(long handle, double arg0);

	public static native void jni_roll(long handle, double arg0);

	public static native void jni_setCameraFOV(long handle, double arg0);

	public static native void jni_setFogVisibleAltitude(long handle, double arg0);

	public static native void jni_setMaxCameraDistance(long handle, double arg0);

	public static native void jni_setMinCameraDistance(long handle, double arg0);

	public static native void jni_setName(long handle, String arg0);

	public static native void jni_toBounds(int arg0, int arg1, int arg2, double[] arg3);
}
