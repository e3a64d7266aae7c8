package com.torrerio.realspace.threeddesigner;

import com.torrerio.data.*;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Stand-in for the native engine's Java API: engine work goes through ModelBuilder3DNative.
 */
public class ModelBuilder3D {

	public static Geometry3D linearExtrude(Geometry geometry, boolean isLonLat, double height, double twist, double scaleX, double scaleY) {
		return ModelBuilder3DNative.jni_LinearExtrude(geometry, isLonLat, height, twist, scaleX, scaleY);
	}

	public static ArrayList<Geometry> envelop(GeoRegion3D region, double height) {
		return ModelBuilder3DNative.jni_Envelop(region, height);
	}

	public static ArrayList<Geometry> envelop(GeoModel3D model, double height) {
		return ModelBuilder3DNative.jni_Envelop(model, height);
	}

	public static GeoModel3D loft(Geometry section, GeoLine3D line, boolean isLonLat, int chamfer, ChamferStyle chamferStyle, TextureMapParameter textureMapParameter) {
		return ModelBuilder3DNative.jni_Loft(section, line, isLonLat, chamfer, chamferStyle, textureMapParameter);
	}

	public static GeoModel3D skylineSectorBody(GeoLine3D skyline, Point3D viewerPoint, double height, boolean isLonLat) {
		return ModelBuilder3DNative.jni_SkylineSectorBody(skyline, viewerPoint, height, isLonLat);
	}

	public static GeoModel3D viewShedBody(ArrayList<Point3Ds> points, Point3D viewerPoint, double radius, ViewShedType viewShedType, boolean isLonLat) {
		return ModelBuilder3DNative.jni_ViewShedBody(points, viewerPoint, radius, viewShedType, isLonLat);
	}

	public static GeoModel3D modelOffsetting(GeoModel3D model, boolean isLonLat, double distance) {
		return ModelBuilder3DNative.jni_ModelOffsetting(model, isLonLat, distance);
	}

	public static GeoModel3D lineOffsetting(GeoLine3D line, boolean isLonLat, double distance) {
		return ModelBuilder3DNative.jni_LineOffsetting(line, isLonLat, distance);
	}

	public static GeoModel3D regionOffsetting(GeoRegion3D region, boolean isLonLat, double distance, JoinType joinType) {
		return ModelBuilder3DNative.jni_RegionOffsetting(region, isLonLat, distance, joinType);
	}

	public static Model convexHull(Model model) {
		return ModelBuilder3DNative.jni_ConvexHull(model);
	}

	public static Geometry[] getSection(GeoModel3D model, Plane plane) {
		return ModelBuilder3DNative.jni_GetSection(model, plane);
	}

	public static GeoRegion3D planeProjection(GeoModel3D model) {
		return ModelBuilder3DNative.jni_PlaneProjection(model);
	}

	public static GeoModel3D shadowVolume(GeoModel3D model, String shadowLightType, Calendar time, TimeZone timeZone, Point3D viewerPosition) {
		return ModelBuilder3DNative.jni_ShadowVolume(model, shadowLightType, time, timeZone, viewerPosition);
	}

	public static SunlightAnalysisResult[] sunlightAnalysis(Point3Ds points, Calendar startTime, Calendar endTime, double[] keys, java.awt.Color[] colors, double timeInterval, double segmentThreshold, ArrayList<DatasetVector> obstacles, TimeZone timeZone, boolean isLonLat, double distanceThreshold) {
		return ModelBuilder3DNative.jni_SunlightAnalysis(points, startTime, endTime, keys, colors, timeInterval, segmentThreshold, obstacles, timeZone, isLonLat, distanceThreshold);
	}

	public static SunlightAnalysisResult[] sunlightAnalysis(Geometry3D geometry, GeoModel3D resultModel, Calendar startTime, Calendar endTime, double[] keys, java.awt.Color[] colors, double timeInterval, double segmentThreshold, ArrayList<DatasetVector> obstacles, TimeZone timeZone, boolean isLonLat, double distanceThreshold) {
		return ModelBuilder3DNative.jni_SunlightAnalysis(geometry, resultModel, startTime, endTime, keys, colors, timeInterval, segmentThreshold, obstacles, timeZone, isLonLat, distanceThreshold);
	}

	public static boolean buildGeoBody(ArrayList<Geometry> result, ArrayList<Point3Ds> points, boolean isLonLat, Geometry clipRegion) {
		return ModelBuilder3DNative.jni_BuildGeoBody(result, points, isLonLat, clipRegion);
	}

	public static Geometry[] extractBorder(GeoModel3D model, BorderType borderType) {
		return ModelBuilder3DNative.jni_ExtractBorder(model, borderType);
	}

	public static boolean modelClip(GeoModel3D model, Geometry[] clipRegions, ClipType clipType, ConstraintType constraintType) {
		return ModelBuilder3DNative.jni_ModelClip(model, clipRegions, clipType, constraintType);
	}
}
