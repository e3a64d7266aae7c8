package com.torrerio.realspace.threeddesigner;

import com.torrerio.data.*;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class ModelBuilder3DNative {
	private ModelBuilder3DNative() {
	}

	public static native Geometry3D jni_LinearExtrude(Geometry geometry, boolean isLonLat, double height, double twist, double scaleX, double scaleY);

	public static native ArrayList<Geometry> jni_Envelop(GeoRegion3D region, double height);

	public static native ArrayList<Geometry> jni_Envelop(GeoModel3D model, double height);

	public static native GeoModel3D jni_Loft(Geometry section, GeoLine3D line, boolean isLonLat, int chamfer, ChamferStyle chamferStyle, TextureMapParameter textureMapParameter);

	public static native GeoModel3D jni_SkylineSectorBody(GeoLine3D skyline, Point3D viewerPoint, double height, boolean isLonLat);

	public static native GeoModel3D jni_ViewShedBody(ArrayList<Point3Ds> points, Point3D viewerPoint, double radius, ViewShedType viewShedType, boolean isLonLat);

	public static native GeoModel3D jni_ModelOffsetting(GeoModel3D model, boolean isLonLat, double distance);

	public static native GeoModel3D jni_LineOffsetting(GeoLine3D line, boolean isLonLat, double distance);

	public static native GeoModel3D jni_RegionOffsetting(GeoRegion3D region, boolean isLonLat, double distance, JoinType joinType);

	public static native Model jni_ConvexHull(Model model);

	public static native Geometry[] jni_GetSection(GeoModel3D model, Plane plane);

	public static native GeoRegion3D jni_PlaneProjection(GeoModel3D model);

	public static native GeoModel3D jni_ShadowVolume(GeoModel3D model, String shadowLightType, Calendar time, TimeZone timeZone, Point3D viewerPosition);

	public static native SunlightAnalysisResult[] jni_SunlightAnalysis(Point3Ds points, Calendar startTime, Calendar endTime, double[] keys, java.awt.Color[] colors, double timeInterval, double segmentThreshold, ArrayList<DatasetVector> obstacles, TimeZone timeZone, boolean isLonLat, double distanceThreshold);

	public static native SunlightAnalysisResult[] jni_SunlightAnalysis(Geometry3D geometry, GeoModel3D resultModel, Calendar startTime, Calendar endTime, double[] keys, java.awt.Color[] colors, double timeInterval, double segmentThreshold, ArrayList<DatasetVector> obstacles, TimeZone timeZone, boolean isLonLat, double distanceThreshold);

	public static native boolean jni_BuildGeoBody(ArrayList<Geometry> result, ArrayList<Point3Ds> points, boolean isLonLat, Geometry clipRegion);

	public static native Geometry[] jni_ExtractBorder(GeoModel3D model, BorderType borderType);

	public static native boolean jni_ModelClip(GeoModel3D model, Geometry[] clipRegions, ClipType clipType, ConstraintType constraintType);
}
