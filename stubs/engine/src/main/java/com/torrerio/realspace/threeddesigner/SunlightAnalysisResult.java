package com.torrerio.realspace.threeddesigner;

/**
 * Stand-in for the native engine's Java API: holds its values in Java.
 */
public class SunlightAnalysisResult {

	public SunlightAnalysisResult() {
	}
}
