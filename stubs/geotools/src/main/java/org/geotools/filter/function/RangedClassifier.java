/*
 * Stand-in for GeoTools (GT 19 era), which no reachable registry serves. Written from the
 * server's callers: only the members they use.
 */
package org.geotools.filter.function;

/** Classes of values, each from its minimum to its maximum. */
public class RangedClassifier {
	private final Comparable<?>[] min;
	private final Comparable<?>[] max;

	public RangedClassifier(Comparable<?>[] min, Comparable<?>[] max) {
		this.min = min;
		this.max = max;
	}

	public int getSize() {
		return min.length;
	}

	public Object getMin(int index) {
		return min[index];
	}

	public Object getMax(int index) {
		return max[index];
	}
}
