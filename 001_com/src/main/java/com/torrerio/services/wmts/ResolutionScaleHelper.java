/*
 * Converts between a map scale and a resolution (ground units per pixel) for a given unit and dpi.
 * unitScales holds a per-unit factor, and both conversions apply the same formula 1 / (value ×
 * factor × dpi). Because the formula is its own inverse, each method undoes the other. The scale
 * handled here is a fraction (1/denominator), not the denominator itself.
 */
package com.torrerio.services.wmts;

import com.torrerio.services.components.commontypes.Unit;

import java.util.HashMap;
import java.util.Map;

/**
 * Scale与resolution互转工具类
 * 
 */
class ResolutionScaleHelper {

    /**
     * Maps each supported unit to its factor; a Unit missing from this map is rejected by both
     * conversion methods.
     */
    private static final Map<Unit, Double> unitScales = new HashMap<Unit, Double>();
    /* 英寸和米，1英寸=2.54cm */
    private static final double INCH_TO_METER = 0.0254;
    /**
     * Inches per meter, about 39.37.
     */
    private static final double METER_TO_INCH = 1 / INCH_TO_METER;

    /* 度，每度对应的英寸数 */
    private static final double DEGREE_TO_METER = 4.382657117845416E06;
     
    /* 码，1码≈0.9144m */
    private static final double YARD_TO_METER = 0.9144018288036576;

    /* 千米，1千米=1000米 */
    private static final double KILOMETER_TO_METER = 1000;

    /* 英里，1英里≈1609.347米 */
    private static final double MILE_TO_METER = 1609.3472186944373;

    /* 厘米，1米=100厘米 */
    private static final double CENTIMETER_TO_METER = 0.01;

    /* 分米，1分米=10厘米 */
    private static final double DECIMETER_TO_METER = 10 * CENTIMETER_TO_METER;

    static {
        // The METER entry has to be stored first, because the following lines read it back; if it
        // were missing, get would return null and unboxing would throw during class
        // initialisation.
        unitScales.put(Unit.METER, METER_TO_INCH); 
        // Each linear unit's factor is its size in meters times inches per meter; for example, a
        // kilometer gives 1000 × 39.37 ≈ 39370.
        unitScales.put(Unit.YARD, YARD_TO_METER * unitScales.get(Unit.METER));
        unitScales.put(Unit.KILOMETER, KILOMETER_TO_METER * unitScales.get(Unit.METER));
        unitScales.put(Unit.MILE, MILE_TO_METER * unitScales.get(Unit.METER));
        unitScales.put(Unit.CENTIMETER, CENTIMETER_TO_METER * unitScales.get(Unit.METER));
        unitScales.put(Unit.DECIMETER, DECIMETER_TO_METER * unitScales.get(Unit.METER));
        // DEGREE takes its constant directly and is not multiplied by the meter factor.
        unitScales.put(Unit.DEGREE, DEGREE_TO_METER);
    }

    /** 默认dpi */
    public static final double WMTSDPI = 90.71428571428572;

    /**
     * The dots per inch fixed for this helper instance; it is used as a multiplier in both
     * conversions.
     */
    private double dpi;

    public ResolutionScaleHelper(double dpi) {
        this.dpi = dpi;
    }

    /**
     * 根据unit和resolution，返回这个地图的scale
     * 
     * @param resolution
     * @param unit
     * @return 返回scale
     */
    public double getScaleFromResolution(double resolution, Unit unit) {

        // A null unit is rejected before the map lookup.
        if (null == unit) {
            throw new IllegalArgumentException(" unit null");
        }

        if (!unitScales.containsKey(unit)) {
            throw new IllegalArgumentException("unit " + unit + " not supported");
        }
        // Example: resolution 1 in METER at dpi 90.714… gives 1 / (1 × 39.37 × 90.714) ≈ 1/3571.4,
        // so the map is drawn at 1:3571.
        return (1 / (resolution * (unitScales.get(unit)) * dpi));
    }

    /**
     * 根据unit和scale，返回这个地图的resolution
     * 
     * @param scale
     * @param unit
     * @return 返回resolution
     */
    public double getResolutionFromScale(double scale, Unit unit) {

        if (null == unit) {
            throw new IllegalArgumentException(" unit null");
        }

        if (!unitScales.containsKey(unit)) {
            throw new IllegalArgumentException("unit " + unit + " not supported");
        }
        // This is the same formula as the scale conversion; for example, scale 1/3571.4 in METER
        // at dpi 90.714… returns a resolution of 1.
        return (1 / (scale * (unitScales.get(unit)) * dpi));
    }
}
