package com.torrerio.analyst.spatialanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through
 * GenerateSpatialDataParameterNative.
 */
public class GenerateSpatialDataParameter extends com.torrerio.data.InternalHandleDisposable {

	public GenerateSpatialDataParameter() {
	}

	public void setReferenceLineM(com.torrerio.data.DatasetVector value) {
		GenerateSpatialDataParameterNative.jni_SetReferenceLineM(getHandle(), value);
	}

	public void setRouteIDField(String value) {
		GenerateSpatialDataParameterNative.jni_SetRouteIDField(getHandle(), value);
	}

	public void setEventTable(com.torrerio.data.DatasetVector value) {
		GenerateSpatialDataParameterNative.jni_SetEventTable(getHandle(), value);
	}

	public void setEventRouteIDField(String value) {
		GenerateSpatialDataParameterNative.jni_SetEventRouteIDField(getHandle(), value);
	}

	public void setMeasureField(String value) {
		GenerateSpatialDataParameterNative.jni_SetMeasureField(getHandle(), value);
	}

	public void setMeasureStartField(String value) {
		GenerateSpatialDataParameterNative.jni_SetMeasureStartField(getHandle(), value);
	}

	public void setMeasureEndField(String value) {
		GenerateSpatialDataParameterNative.jni_SetMeasureEndField(getHandle(), value);
	}

	public void setMeasureOffsetField(String value) {
		GenerateSpatialDataParameterNative.jni_SetMeasureOffsetField(getHandle(), value);
	}

	public void setErrorInfoField(String value) {
		GenerateSpatialDataParameterNative.jni_SetErrorInfoField(getHandle(), value);
	}

	public void setRetainedFields(String[] value) {
		GenerateSpatialDataParameterNative.jni_SetRetainedFields(getHandle(), value);
	}

	public void setOutputDatasetName(String value) {
		GenerateSpatialDataParameterNative.jni_SetOutputDatasetName(getHandle(), value);
	}
}
