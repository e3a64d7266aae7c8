package com.torrerio.services.util;

import com.torrerio.services.components.commontypes.MeasureParameter;
import com.torrerio.services.components.commontypes.MeasureResult;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Unit;

/**
 * 不依赖 iServer 内核的量算工具类，按平面方式量算距离。
 */
public final class GeoToolsCalculateTool {

    private GeoToolsCalculateTool() {
    }

    /**
     * 按平面方式量算折线长度。各线段长度之和为量算参数坐标系单位下的长度，再换算为量算参数指定的单位（未指定时为坐标系单位）。
     * 某一端点为 null 的线段不计入。
     *
     * @param points 量算的点数组。
     * @param measureParam 量算参数。
     * @return 量算结果。
     */
    public static MeasureResult measureDistance(Point2D[] points, MeasureParameter measureParam) {
        MeasureResult result = new MeasureResult();
        // measureParam, its prjCoordSys and coordUnit must be non-null; equals is called on
        // coordUnit whenever the length is nonzero.
        Unit coordUnit = measureParam.prjCoordSys.coordUnit;
        result.unit = measureParam.unit == null ? coordUnit : measureParam.unit;
        double length = 0;
        // A null array or fewer than two points gives length 0.
        for (int i = 0; points != null && i < points.length - 1; i++) {
            if (points[i] != null && points[i + 1] != null) {
                // Each segment adds its plane length, e.g. (0,0) to (3,4) adds 5.
                length += Math.hypot(points[i + 1].x - points[i].x, points[i + 1].y - points[i].y);
            }
        }
        if (length == 0 || coordUnit.equals(result.unit)) {
            result.distance = length;
        } else {
            // The length passes through meters: multiplied by the meters per coordinate unit, then
            // divided by the meters per result unit. Factors 1 and 1000 turn 2500 into 2.5.
            result.distance = length * TileTool.getMeterPerDegreeForAGS(coordUnit) / TileTool.getMeterPerDegreeForAGS(result.unit);
        }
        return result;
    }
}
