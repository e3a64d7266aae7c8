package com.torrerio.analyst.spatialanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through DistanceAnalystNative.
 */
public class DistanceAnalyst {

	public static PathLineResult costPathLine(com.torrerio.data.Point2D sourcePoint, com.torrerio.data.Point2D targetPoint, DistanceAnalystParameter parameter) {
		return DistanceAnalystNative.jni_CostPathLine(sourcePoint, targetPoint, parameter);
	}
}
