/*
 * Builds level-of-detail tables in which each level halves the resolution and doubles the scale of
 * the one before it. Tables are built from fixed level-0 values or from any known level. Helpers
 * extract the resolution and scale columns and find a level by matching a resolution within a
 * tolerance.
 */
package com.torrerio.services.util;

import com.torrerio.services.components.commontypes.LODInfo;

import java.util.ArrayList;
import java.util.List;

public final class LODUtils {

    /**
     * Absolute tolerance used by getLevel when none is given.
     */
    private static final double DEFAULT_TOLERANCE = 0.01;

    public static List<LODInfo> getWebMercatorLODs(int startLevel, int endLevel) {
        // Level-0 resolution and scale that buildLODs derives the other levels from.
        double initLODResolution = 156543.03392804097;
        double initLODScale = 1.6901635716026555E-9;
        return buildLODs(initLODResolution, initLODScale, startLevel, endLevel);
    }

    public static List<LODInfo> getLODs(LODInfo initLOD, int startLevel, int endLevel) {
        // Rescales the given level back to level 0. For example, level 2 with resolution 100 and
        // scale s gives resolution 400 and scale s/4.
        return buildLODs(initLOD.resolution * Math.pow(2, initLOD.level), initLOD.scale / Math.pow(2, initLOD.level), startLevel, endLevel);
    }

    private static List<LODInfo> buildLODs(double initResolution, double initScale, int startLevel, int endLevel) {
        List<LODInfo> lods = new ArrayList<LODInfo>();
        double resolution = initResolution;
        double scale = initScale;
        // Jumps straight to startLevel, dividing the resolution and multiplying the scale by
        // 2^startLevel. Only positive start levels are adjusted.
        if (startLevel > 0) {
            resolution = resolution / Math.pow(2, startLevel);
            scale = scale * Math.pow(2, startLevel);
        }
        // Levels run from startLevel to endLevel inclusive; the list is empty when endLevel <
        // startLevel.
        for (int i = startLevel; i < endLevel + 1; i++) {
            LODInfo lod = new LODInfo();
            lod.resolution = resolution;
            lod.scale = scale;
            lod.level = i;
            lods.add(lod);
            resolution = resolution / 2;
            scale = scale * 2;
        }
        return lods;
    }

    public static double[] getResolutions(List<LODInfo> lods) {
        if (lods == null) {
            return new double[0];
        }
        double[] resolutions = new double[lods.size()];
        for (int i = 0; i < lods.size(); i++) {
            resolutions[i] = lods.get(i).resolution;
        }
        return resolutions;
    }

    public static double[] getScales(List<LODInfo> lodInfos) {
        if (lodInfos == null) {
            return new double[0];
        }
        double[] scales = new double[lodInfos.size()];
        for (int i = 0; i < lodInfos.size(); i++) {
            scales[i] = lodInfos.get(i).scale;
        }
        return scales;
    }

    public static int getLevel(List<LODInfo> lods, double resolution) {
        // Uses the default tolerance of 0.01.
        return getLevel(lods, resolution, DEFAULT_TOLERANCE);
    }

    public static int getLevel(List<LODInfo> lods, double resolution, double tolerance) {
        // Returns the level of the first LOD in list order whose resolution matches, or -1 if none
        // does.
        int level = -1;
        for (LODInfo lod : lods) {
            if (isResolutionMatch(lod.resolution, resolution, tolerance)) {
                level = lod.level;
                break;
            }
        }
        return level;
    }

    private static boolean isResolutionMatch(double lod, double searchingLOD, double tolerance) {
        // The difference must be strictly less than the tolerance; equal to it is not a match.
        return Math.abs(lod - searchingLOD) < tolerance;
    }
}
