package com.torrerio.realspace.spatialanalyst;

import com.torrerio.data.*;

/**
 * Stand-in for the native engine's Java API: the bridge to the native library; every method is
 * implemented there, and without the library a call raises UnsatisfiedLinkError.
 */
class ProfileAnalystNative {
	private ProfileAnalystNative() {
	}

	public static native DatasetVector jni_CalculatePlumbProfile(Point2D startPoint, Point2D endPoint, DatasetVector[] models, DatasetGrid surface, Datasource outputDatasource, String outputDatasetName);
}
