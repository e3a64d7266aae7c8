package com.torrerio.realspace;

/**
 * Stand-in for the native engine's Java API: enumeration values.
 */
public class AnalysisMode extends com.torrerio.data.Enum {

	private AnalysisMode(int value, int ugcValue) {
		super(value, ugcValue);
	}
}
