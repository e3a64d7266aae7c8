package com.torrerio.analyst.gridanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through
 * InterpolationIDWParameterNative.
 */
public class InterpolationIDWParameter extends InterpolationParameter {

	public InterpolationIDWParameter() {
	}
}
