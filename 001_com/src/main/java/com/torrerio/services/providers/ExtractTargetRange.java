/*
 * Mutable range of min and max bounds with an extract type, which the constructor leaves null.
 */
package com.torrerio.services.providers;

class ExtractTargetRange {
	public double max;
	public double min;
	public UGCSpatialAnalystProvider.ExtractType type;
	
	public ExtractTargetRange(double min, double max){
		this.min = min;
		this.max = max;
	}
	
}
