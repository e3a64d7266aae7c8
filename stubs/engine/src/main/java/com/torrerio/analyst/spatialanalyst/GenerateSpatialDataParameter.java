package com.torrerio.analyst.spatialanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through
 * GenerateSpatialDataParameterNative.
 */
public class GenerateSpatialDataParameter extends com.torrerio.data.InternalHandleDisposable {

	public GenerateSpatialDataParameter() {
	}
}
