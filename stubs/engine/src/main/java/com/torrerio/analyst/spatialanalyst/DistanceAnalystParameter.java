package com.torrerio.analyst.spatialanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through DistanceAnalystParameterNative.
 */
public class DistanceAnalystParameter extends com.torrerio.data.InternalHandleDisposable {

	public DistanceAnalystParameter() {
	}

	public void setCostGrid(com.torrerio.data.DatasetGrid value) {
		DistanceAnalystParameterNative.jni_SetCostGrid(getHandle(), value);
	}

	public void setPathLineSmoothMethod(SmoothMethod value) {
		DistanceAnalystParameterNative.jni_SetPathLineSmoothMethod(getHandle(), value);
	}

	public void setPathLineSmoothDegree(int value) {
		DistanceAnalystParameterNative.jni_SetPathLineSmoothDegree(getHandle(), value);
	}

	public void setTargetDatasource(com.torrerio.data.Datasource value) {
		DistanceAnalystParameterNative.jni_SetTargetDatasource(getHandle(), value);
	}

	public void setMaxUpslopeDegree(double value) {
		DistanceAnalystParameterNative.jni_SetMaxUpslopeDegree(getHandle(), value);
	}

	public void setMaxDownslopeDegree(double value) {
		DistanceAnalystParameterNative.jni_SetMaxDownslopeDegree(getHandle(), value);
	}
}
