package com.torrerio.analyst.spatialanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through
 * InterpolationIDWParameterNative.
 */
public class InterpolationIDWParameter extends InterpolationParameter {

	public InterpolationIDWParameter() {
	}

	public void setPower(int value) {
		InterpolationIDWParameterNative.jni_SetPower(getHandle(), value);
	}
}
