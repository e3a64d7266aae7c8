package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through LocationAnalystParameterNative.
 */
public class LocationAnalystParameter extends com.torrerio.data.InternalHandleDisposable {

	public LocationAnalystParameter() {
	}

	public void setExpectedSupplyCenterCount(int arg0) {
		LocationAnalystParameterNative.jni_SetExpectedSupplyCenterCount(getHandle(), arg0);
	}

	public void setFromCenter(boolean arg0) {
		LocationAnalystParameterNative.jni_SetFromCenter(getHandle(), arg0);
	}

	public void setNodeDemandField(String arg0) {
		LocationAnalystParameterNative.jni_SetNodeDemandField(getHandle(), arg0);
	}

	public void setTurnWeightField(String arg0) {
		LocationAnalystParameterNative.jni_SetTurnWeightField(getHandle(), arg0);
	}

	public void setWeightName(String arg0) {
		LocationAnalystParameterNative.jni_SetWeightName(getHandle(), arg0);
	}
}
