package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through
 * LocationAnalystParameterNative.
 */
public class LocationAnalystParameter extends com.torrerio.data.InternalHandleDisposable {

	public LocationAnalystParameter() {
	}

	public void setExpectedSupplyCenterCount(int value) {
		LocationAnalystParameterNative.jni_SetExpectedSupplyCenterCount(getHandle(), value);
	}

	public void setFromCenter(boolean value) {
		LocationAnalystParameterNative.jni_SetFromCenter(getHandle(), value);
	}

	public void setNodeDemandField(String value) {
		LocationAnalystParameterNative.jni_SetNodeDemandField(getHandle(), value);
	}

	public void setTurnWeightField(String value) {
		LocationAnalystParameterNative.jni_SetTurnWeightField(getHandle(), value);
	}

	public void setWeightName(String value) {
		LocationAnalystParameterNative.jni_SetWeightName(getHandle(), value);
	}

	public void setSupplyCenters(SupplyCenters value) {
		LocationAnalystParameterNative.jni_SetSupplyCenters(getHandle(), value);
	}
}
