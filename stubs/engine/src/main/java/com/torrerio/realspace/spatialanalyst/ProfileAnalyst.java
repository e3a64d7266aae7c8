package com.torrerio.realspace.spatialanalyst;

import com.torrerio.data.*;

/**
 * Stand-in for the native engine's Java API: engine work goes through ProfileAnalystNative.
 */
public class ProfileAnalyst {

	public static DatasetVector calculatePlumbProfile(Point2D startPoint, Point2D endPoint, DatasetVector[] models, DatasetGrid surface, Datasource outputDatasource, String outputDatasetName) {
		return ProfileAnalystNative.jni_CalculatePlumbProfile(startPoint, endPoint, models, surface, outputDatasource, outputDatasetName);
	}
}
