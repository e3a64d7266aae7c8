/*
 * Turns a loose parameter map into a BufferAnalystParameter, filling each absent key with a fixed
 * default and parsing the two side distances from strings. Map values must already have the cast
 * types, or a ClassCastException escapes.
 */
package com.torrerio.annotation;

import com.torrerio.analyst.spatialanalyst.BufferAnalystParameter;
import com.torrerio.analyst.spatialanalyst.BufferEndType;
import com.torrerio.analyst.spatialanalyst.BufferRadiusUnit;

import java.util.Map;

public class BufferAnalystParameterBuilder implements IParameterBuilder {

    @Override
    public Object build(Map<String, Object> parameterMap) {
        BufferEndType bufferEndType = (BufferEndType) parameterMap.getOrDefault("bufferEndType", BufferEndType.FLAT);
        int semicircleLineSegment = (Integer) parameterMap.getOrDefault("semicircleLineSegment", 100);
        // Defaults are 10 on each side, in meters unless another radius unit is given.
        String leftDistance = (String) parameterMap.getOrDefault("leftDistance", "10");
        String rightDistance = (String) parameterMap.getOrDefault("rightDistance", "10");
        BufferRadiusUnit bufferRadiusUnit = (BufferRadiusUnit) parameterMap.getOrDefault("bufferRadiusUnit", BufferRadiusUnit.Meter);
        BufferAnalystParameter parameter = new BufferAnalystParameter();
        parameter.setEndType(bufferEndType);
        parameter.setSemicircleLineSegment(semicircleLineSegment);
        parameter.setRadiusUnit(bufferRadiusUnit);
        // A distance that does not parse as a number goes to resolveDistance, which tries once
        // more and otherwise hands back the original string, so "10" becomes 10.0 while "width" is
        // passed on as text.
        try {
            parameter.setLeftDistance(Double.parseDouble(leftDistance));
        } catch (NumberFormatException e) {
            parameter.setLeftDistance(resolveDistance(leftDistance));
        }
        try {
            parameter.setRightDistance(Double.parseDouble(rightDistance));
        } catch (NumberFormatException e) {
            parameter.setRightDistance(resolveDistance(rightDistance));
        }
        return parameter;
    }

    private Object resolveDistance(String distance) {
        Object result;
        try {
            result = Double.valueOf(distance);
            return result;
        } catch (NumberFormatException e) {
            // not numeric: keep the raw value (e.g. a field name)
        }
        return distance;
    }
}
