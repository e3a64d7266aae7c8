/*
 * Stand-in for GeoTools (GT 19 era), which no reachable registry serves. Written from the
 * server's callers: only the members they use.
 */
package org.geotools.math;

/** Running minimum and maximum of the values added. */
public class Statistics {
	private double minimum = Double.NaN;
	private double maximum = Double.NaN;

	public void add(double value) {
		if (Double.isNaN(value)) {
			return;
		}
		minimum = Double.isNaN(minimum) ? value : Math.min(minimum, value);
		maximum = Double.isNaN(maximum) ? value : Math.max(maximum, value);
	}

	public double minimum() {
		return minimum;
	}

	public double maximum() {
		return maximum;
	}
}
