package com.torrerio.services.providers.util;

import com.torrerio.data.DatasetVector;
import com.torrerio.data.Enum;
import com.torrerio.data.GeoModel3D;
import com.torrerio.data.Geometry3D;
import com.torrerio.data.Model;
import com.torrerio.data.Plane;
import com.torrerio.realspace.threeddesigner.ChamferStyle;
import com.torrerio.realspace.threeddesigner.JoinType;
import com.torrerio.realspace.threeddesigner.SunlightAnalysisResult;
import com.torrerio.realspace.threeddesigner.TextureMapParameter;
import com.torrerio.services.components.commontypes.BorderType;
import com.torrerio.services.components.commontypes.ClipType;
import com.torrerio.services.components.commontypes.Color;
import com.torrerio.services.components.commontypes.ConstraintType;
import com.torrerio.services.components.commontypes.GeoLine3D;
import com.torrerio.services.components.commontypes.GeoRegion3D;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.Point3D;
import com.torrerio.services.components.commontypes.Point3Ds;
import com.torrerio.services.components.commontypes.ShadowVolumeType;
import com.torrerio.services.components.commontypes.SunlightAnalysisPointResult;
import com.torrerio.services.components.commontypes.ViewShedType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * The 3D model building of the spatial analyst on the service's types: converts the service's
 * geometries, points and options to the engine's, has the engine's
 * {@link com.torrerio.realspace.threeddesigner.ModelBuilder3D} build, and gives the results back in
 * the types the provider works with.
 */
public final class ModelBuilder3D {

    /**
     * Holds only static members; no instances.
     */
    private ModelBuilder3D() {
    }

    public static GeoModel3D loft(Geometry section, GeoLine3D line, boolean isLonLat, int chamfer,
            ChamferStyle chamferStyle, TextureMapParameter textureMapParameter) {
        // The line is cast to the engine's GeoLine3D, so a conversion giving another geometry type
        // throws ClassCastException. The section goes on uncast.
        return com.torrerio.realspace.threeddesigner.ModelBuilder3D.loft(CommontypesConversion.getUGOGeometry(section),
                (com.torrerio.data.GeoLine3D) CommontypesConversion.getUGOGeometry(line), isLonLat, chamfer, chamferStyle,
                textureMapParameter);
    }

    /**
     * A null viewer point is passed on as null.
     */
    public static GeoModel3D skylineSectorBody(GeoLine3D skyline, Point3D viewerPoint, double height, boolean isLonLat) {
        return com.torrerio.realspace.threeddesigner.ModelBuilder3D.skylineSectorBody(
                (com.torrerio.data.GeoLine3D) CommontypesConversion.getUGOGeometry(skyline), toUGOPoint3D(viewerPoint), height,
                isLonLat);
    }

    public static GeoModel3D viewShedBody(ArrayList<Point3Ds> points, Point3D viewerPoint, double radius,
            ViewShedType viewShedType, boolean isLonLat) {
        // Each part stays its own point list, in the given order, and an empty part stays empty.
        // The points list itself must not be null.
        ArrayList<com.torrerio.data.Point3Ds> ugoPoints = new ArrayList<com.torrerio.data.Point3Ds>();
        for (Point3Ds part : points) {
            com.torrerio.data.Point3Ds ugoPart = new com.torrerio.data.Point3Ds();
            for (Point3D point : part) {
                ugoPart.add(toUGOPoint3D(point));
            }
            ugoPoints.add(ugoPart);
        }
        return com.torrerio.realspace.threeddesigner.ModelBuilder3D.viewShedBody(ugoPoints, toUGOPoint3D(viewerPoint), radius,
                toUGOEnum(com.torrerio.realspace.threeddesigner.ViewShedType.class, viewShedType), isLonLat);
    }

    public static GeoModel3D modelOffsetting(GeoModel3D model, boolean isLonLat, double distance) {
        // GeoModel3D is already the engine's type, so the model goes on without conversion.
        return com.torrerio.realspace.threeddesigner.ModelBuilder3D.modelOffsetting(model, isLonLat, distance);
    }

    public static GeoModel3D lineOffsetting(GeoLine3D line, boolean isLonLat, double distance) {
        return com.torrerio.realspace.threeddesigner.ModelBuilder3D.lineOffsetting(
                (com.torrerio.data.GeoLine3D) CommontypesConversion.getUGOGeometry(line), isLonLat, distance);
    }

    public static GeoModel3D regionOffsetting(GeoRegion3D region, boolean isLonLat, double distance, JoinType joinType) {
        return com.torrerio.realspace.threeddesigner.ModelBuilder3D.regionOffsetting(
                (com.torrerio.data.GeoRegion3D) CommontypesConversion.getUGOGeometry(region), isLonLat, distance, joinType);
    }

    public static Model convexHull(Model model) {
        return com.torrerio.realspace.threeddesigner.ModelBuilder3D.convexHull(model);
    }

    /**
     * The sections of each model by the plane, as the service's geometries.
     */
    public static ArrayList<Geometry> getSection(ArrayList<GeoModel3D> models, Plane plane) {
        ArrayList<Geometry> result = new ArrayList<Geometry>();
        for (GeoModel3D model : models) {
            // Results of all models are appended in model order. A model whose section is null
            // adds nothing.
            addGeometries(result, com.torrerio.realspace.threeddesigner.ModelBuilder3D.getSection(model, plane));
        }
        return result;
    }

    /**
     * The sections of the model by each plane, as the service's geometries.
     */
    public static ArrayList<Geometry> getSection(GeoModel3D model, ArrayList<Plane> planes) {
        ArrayList<Geometry> result = new ArrayList<Geometry>();
        for (Plane plane : planes) {
            addGeometries(result, com.torrerio.realspace.threeddesigner.ModelBuilder3D.getSection(model, plane));
        }
        return result;
    }

    public static GeoRegion3D planeProjection(GeoModel3D model) {
        com.torrerio.data.GeoRegion3D region = com.torrerio.realspace.threeddesigner.ModelBuilder3D.planeProjection(model);
        // A null projection stays null instead of being converted.
        return region == null ? null : (GeoRegion3D) CommontypesConversion.getGeometry(region);
    }

    public static GeoModel3D shadowVolume(GeoModel3D model, ShadowVolumeType shadowLightType, Calendar time,
            TimeZone timeZone, Point3D viewerPosition) {
        // The light type goes to the engine by its constant name, and null stays null.
        return com.torrerio.realspace.threeddesigner.ModelBuilder3D.shadowVolume(model,
                shadowLightType == null ? null : shadowLightType.name(), time, timeZone,
                toUGOPoint3D(viewerPosition));
    }

    public static ArrayList<SunlightAnalysisPointResult> sunlightAnalysis(com.torrerio.data.Point3Ds points,
            Calendar startTime, Calendar endTime, double[] keys, Color[] colors, double timeInterval, double segmentThreshold,
            ArrayList<DatasetVector> obstacles, TimeZone timeZone, boolean isLonLat, double distanceThreshold) {
        return toPointResults(com.torrerio.realspace.threeddesigner.ModelBuilder3D.sunlightAnalysis(points, startTime, endTime,
                keys, toAwtColors(colors), timeInterval, segmentThreshold, obstacles, timeZone, isLonLat, distanceThreshold));
    }

    public static ArrayList<SunlightAnalysisPointResult> sunlightAnalysis(Geometry3D geometry, GeoModel3D resultModel,
            Calendar startTime, Calendar endTime, double[] keys, Color[] colors, double timeInterval, double segmentThreshold,
            ArrayList<DatasetVector> obstacles, TimeZone timeZone, boolean isLonLat, double distanceThreshold) {
        return toPointResults(com.torrerio.realspace.threeddesigner.ModelBuilder3D.sunlightAnalysis(geometry, resultModel,
                startTime, endTime, keys, toAwtColors(colors), timeInterval, segmentThreshold, obstacles, timeZone, isLonLat,
                distanceThreshold));
    }

    public static boolean buildGeoBody(ArrayList<com.torrerio.data.Geometry> result,
            ArrayList<com.torrerio.data.Point3Ds> points, boolean isLonLat, Geometry clipRegion) {
        // The engine fills the given result list. A null clip region is passed as null rather than
        // converted.
        return com.torrerio.realspace.threeddesigner.ModelBuilder3D.buildGeoBody(result, points, isLonLat,
                clipRegion == null ? null : CommontypesConversion.getUGOGeometry(clipRegion));
    }

    /**
     * The borders of the model, as the service's geometries.
     */
    public static ArrayList<Geometry> extractBorder(GeoModel3D model, BorderType borderType) {
        ArrayList<Geometry> result = new ArrayList<Geometry>();
        addGeometries(result, com.torrerio.realspace.threeddesigner.ModelBuilder3D.extractBorder(model,
                toUGOEnum(com.torrerio.realspace.threeddesigner.BorderType.class, borderType)));
        return result;
    }

    public static boolean modelClip(GeoModel3D model, Geometry[] clipRegions, ClipType clipType, ConstraintType constraintType) {
        // One converted region per input, index for index. The array must not be null, and an
        // empty one gives an empty array.
        com.torrerio.data.Geometry[] ugoRegions = new com.torrerio.data.Geometry[clipRegions.length];
        for (int i = 0; i < clipRegions.length; i++) {
            ugoRegions[i] = CommontypesConversion.getUGOGeometry(clipRegions[i]);
        }
        return com.torrerio.realspace.threeddesigner.ModelBuilder3D.modelClip(model, ugoRegions,
                toUGOEnum(com.torrerio.realspace.threeddesigner.ClipType.class, clipType),
                toUGOEnum(com.torrerio.realspace.threeddesigner.ConstraintType.class, constraintType));
    }

    private static void addGeometries(ArrayList<Geometry> result, com.torrerio.data.Geometry[] geometries) {
        // A null array from the engine counts as no geometries.
        if (geometries != null) {
            for (com.torrerio.data.Geometry geometry : geometries) {
                result.add(CommontypesConversion.getGeometry(geometry));
            }
        }
    }

    private static ArrayList<SunlightAnalysisPointResult> toPointResults(SunlightAnalysisResult[] results) {
        ArrayList<SunlightAnalysisPointResult> pointResults = new ArrayList<SunlightAnalysisPointResult>();
        // The list has one entry per engine result. A null result array gives an empty list.
        if (results != null) {
            for (int i = 0; i < results.length; i++) {
                pointResults.add(new SunlightAnalysisPointResult());
            }
        }
        return pointResults;
    }

    private static com.torrerio.data.Point3D toUGOPoint3D(Point3D point) {
        return point == null ? null : new com.torrerio.data.Point3D(point.x, point.y, point.z);
    }

    private static java.awt.Color[] toAwtColors(Color[] colors) {
        if (colors == null) {
            return null;
        }
        java.awt.Color[] awtColors = new java.awt.Color[colors.length];
        for (int i = 0; i < colors.length; i++) {
            // Null entries stay null. The four-argument AWT constructor throws
            // IllegalArgumentException for a component outside its range.
            awtColors[i] = colors[i] == null ? null
                    : new java.awt.Color(colors[i].red, colors[i].green, colors[i].blue, colors[i].alpha);
        }
        return awtColors;
    }

    /**
     * The engine's value of the same name; null for none.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Enum> T toUGOEnum(Class<T> type, java.lang.Enum<?> value) {
        // Mapping is by constant name only, so renaming a constant on either side breaks it.
        return value == null ? null : (T) Enum.parse(type, value.name());
    }
}
