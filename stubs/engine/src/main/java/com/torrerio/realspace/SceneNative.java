package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class SceneNative {
	private SceneNative() {
	}

	public static native int jni_AddExcavationRegion(long handle, long styleHandle, String value);

	public static native long jni_AddSlider(long handle, String type);

	public static native void jni_AddTerrainLayers(long handle);

	public static native void jni_ClearCustomClipPlane(long handle);

	public static native void jni_ClearExcavationRegions(long handle);

	public static native void jni_ClipByBox(long handle, long arg0, int arg1);

	public static native double jni_ComputeSphericalArea(double[] arg0, double[] latitudes);

	public static native double jni_ComputeSphericalDistance(double arg0, double arg1, double arg2, double arg3);

	public static native void jni_Delete(long handle);

	public static native void jni_EnsureVisible2(long handle, double left, double bottom, double right, double top, int milliseconds);

	public static native void jni_EnsureVisible3(long handle, long arg0);

	public static native void jni_EnsureVisible(long handle, double left, double bottom, double right, double top);

	public static native void jni_FlyCircle(long handle, long geometryHandle, double speedRatio);

	public static native void jni_FlyPlay(long handle, long lineHandle, double speedRatio, double distance);

	public static native void jni_FlyToBymillisecondsCameraDirect(long handle, double arg0, double arg1, double arg2, int arg3, double arg4, double arg5, int milliseconds, boolean isDirect);

	public static native void jni_FlyToBymillisecondsCamera(long handle, double arg0, double arg1, double arg2, int arg3, double arg4, double arg5, int milliseconds);

	public static native void jni_FlyToBymillisecondsWithObject(long handle, long targetObjectHandle, int milliseconds);

	public static native void jni_FlyToCameraDirect(long handle, double arg0, double arg1, double arg2, int arg3, double arg4, double arg5, boolean isDirect);

	public static native void jni_FlyToCamera(long handle, double arg0, double arg1, double arg2, int arg3, double arg4, double arg5);

	public static native void jni_FlyToGeometry(long handle, long targetObjectHandle, int arg1);

	public static native void jni_FlyToLookAtByMilliseconds(long handle, double arg0, double arg1, double altitude, int arg3, double arg4, double arg5, double range, int milliseconds);

	public static native void jni_FlyToLookAt(long handle, double arg0, double arg1, double altitude, int arg3, double arg4, double arg5, double range);

	public static native boolean jni_FromXML(long handle, String xml, String arg1, long workspaceHandle);

	public static native double jni_GetAltitude(long handle, double longitude, double latitude);

	public static native void jni_GetAtmosphereSwipeRegion(long handle, double[] rect);

	public static native void jni_GetAutoLockOffset(long handle, double[] offset);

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

	public static native void jni_GetGlobalImageSwipeRegion(long handle, double[] values);

	public static native long jni_GetGlobalTINTerrain(long handle);

	public static native double jni_GetHeight2(long handle, double longitude, double latitude, boolean getResultWithTracking);

	public static native double jni_GetHeight(long handle, double longitude, double latitude);

	public static native float jni_GetHue(long handle);

	public static native String jni_GetIServerCacheDirectory(long handle);

	public static native void jni_GetImageBounds(long handle, int[] bounds);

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

	public static native void jni_GetTerrainInfo(long handle, double[] altitude);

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

	public static native boolean jni_Open(long handle, String iserverUrl, String strSceneName);

	public static native boolean jni_OutputScenePicture(long handle, String picturePath, int width, int height);

	public static native void jni_OutputSceneToBitmap(long handle, long arg0);

	public static native void jni_Pan(long handle, double offsetLongitude, double offsetLatitude);

	public static native void jni_Pitch(long handle, double deltaAngle);

	public static native void jni_PixelToScene(long handle, long arg0, double[] scenePoint, double[] globe);

	public static native boolean jni_PixelToWorld(long handle, long arg0, double[] scenePoint, int arg2, double[] globe);

	public static native double[] jni_PseudoCartesianToSpherical(double x, double y, double z);

	public static native void jni_Refresh(long handle);

	public static native boolean jni_RemoveExcavationRegion(long handle, int arg0);

	public static native boolean jni_RemoveSlider(long handle, String name);

	public static native boolean jni_RemoveSplitter(long handle, String name);

	public static native void jni_RemoveTerrainLayers(long handle);

	public static native void jni_Reset(long handle);

	public static native boolean jni_Roll2(long handle, double x, double y, double angle);

	public static native void jni_SceneToPixel(long handle, long arg0, double[] globe, double[] scenePoint);

	public static native void jni_SetAtmosphereSwipeEnable(long handle, boolean value);

	public static native void jni_SetAtmosphereSwipeRegion(long handle, double left, double bottom, double right, double top);

	public static native void jni_SetAtmosphereVisible(long handle, boolean value);

	public static native void jni_SetAutoLockOffset(long handle, double x, double y, double z);

	public static native void jni_SetAutoLockTarget(long handle, int arg0);

	public static native void jni_SetAutoLockTarget(long handle, long arg0);

	public static native void jni_SetBrightness(long handle, float value);

	public static native void jni_SetCameraAngle(long handle, double value);

	public static native void jni_SetCameraSeparation(long handle, double value);

	public static native void jni_SetCameraValue(long handle, double arg0, double arg1, double arg2, int arg3, double arg4, double arg5);

	public static native void jni_SetClipLineColor(long handle, int red, int green, int blue, int alpha);

	public static native void jni_SetConstrast(long handle, float value);

	public static native void jni_SetCreateSkirt(long handle, boolean value);

	public static native void jni_SetCrossVisible(long handle, boolean value);

	public static native void jni_SetDepthBias(long handle, float fConstant, float fScale);

	public static native void jni_SetDrawMode(long handle);

	public static native boolean jni_SetExcavationRegionTag(long handle, int arg0, String arg1);

	public static native void jni_SetFirstPersonCameraValue(long handle, double arg0, double arg1, double altitude, int arg3, double arg4, double arg5);

	public static native void jni_SetFog(long handle, long fogHandle);

	public static native void jni_SetFullScreen(long handle, boolean value);

	public static native void jni_SetGamma(long handle, float value);

	public static native void jni_SetGlobalImageSwipeEnable(long handle, boolean swipeEnable);

	public static native void jni_SetGlobalImageSwipeRegion(long handle, double left, double bottom, double right, double top);

	public static native void jni_SetGlobalImageVisible(long handle, boolean value);

	public static native void jni_SetHue(long handle, float value);

	public static native void jni_SetIServerCacheDirectory(long handle, String value);

	public static native void jni_SetIsFirstPersonView(long handle, boolean value);

	public static native void jni_SetIsSpace3DEffectVailed(long handle, boolean arg0);

	public static native void jni_SetLookAtValue(long handle, double arg0, double arg1, double altitude, int arg3, double arg4, double arg5, double range);

	public static native void jni_SetMultiViewportMode(long handle, int arg0);

	public static native void jni_SetOceanBoundaryTexture(long handle, String strTexPath, double[] dblTexBounds, int transColor);

	public static native void jni_SetOceanVisible(long handle, boolean value);

	public static native void jni_SetOverlapDisplayed(long handle, boolean value);

	public static native void jni_SetParallaxMode(long handle, int arg0);

	public static native void jni_SetReceiveShadow(long handle, boolean value);

	public static native void jni_SetSaturation(long handle, float value);

	public static native void jni_SetScaleLegendVisible(long handle, boolean value);

	public static native void jni_SetSceneType(long handle, int arg0);

	public static native void jni_SetServerCacheDirectory(long handle, String value);

	public static native void jni_SetShadowVisibleDistance(long handle, double value);

	public static native void jni_SetStereoEnable(long handle, boolean value);

	public static native void jni_SetStereoMode(long handle, int arg0);

	public static native void jni_SetTINTerrainHistory(long handle, String arg0);

	public static native void jni_SetTerrainExaggeration(long handle, double value);

	public static native void jni_SetTransparency(long handle, int value);

	public static native void jni_SetUndergroundBackColor(long handle, int alpha, int red, int green, int blue);

	public static native void jni_SetUndergroundDepth(long handle, double value);

	public static native void jni_SetUndergroundVisible(long handle, boolean value);

	public static native void jni_SetWorkspace(long handle, long workspaceHandle);

	public static native void jni_SetZoomFlyPitching(long handle, boolean value);

	public static native double[] jni_SphericalToCartesian(double x, double y, double z);

	public static native double[] jni_SphericalToPseudoCartesian(double x, double y, double z);

	public static native void jni_StopFly(long handle);

	public static native String jni_ToXML(long handle, String arg0);

	public static native void jni_ViewEntire(long handle);

	public static native void jni_Zoom(long handle, double scale);

	public static native void jni_ceilBounds(double left, double bottom, double right, double top, int z, double[] values);

	public static native double jni_getCameraFOV(long handle);

	public static native double jni_getFogVisibleAltitude(long handle);

	public static native double jni_getMaxCameraDistance(long handle);

	public static native double jni_getMinCameraDistance(long handle);

	public static native String jni_getName(long handle);

	public static native long jni_getTerrainLayers(long handle);

	public static native void jni_rollEye(long handle, double angle);

	public static native void jni_roll(long handle, double deltaAngle);

	public static native void jni_setCameraFOV(long handle, double arg0);

	public static native void jni_setFogVisibleAltitude(long handle, double value);

	public static native void jni_setMaxCameraDistance(long handle, double value);

	public static native void jni_setMinCameraDistance(long handle, double value);

	public static native void jni_setName(long handle, String value);

	public static native void jni_toBounds(int z, int x, int y, double[] values);
}
