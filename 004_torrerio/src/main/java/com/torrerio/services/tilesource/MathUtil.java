/*
 * Finds and merges values in double arrays using an absolute tolerance, 1e-10 by default, so that
 * values differing only by rounding still match.
 */
package com.torrerio.services.tilesource;

import java.util.ArrayList;
import java.util.List;

public class MathUtil {

	/**
	 * The tolerance is absolute, not relative: 1e-10 and 1.5e-10 count as equal.
	 */
	static final double defaultPrecision = 1.0E-10;

	public static boolean containsDouble(double[] arrays, double toFind) {
		return containsDouble(arrays, toFind, defaultPrecision);
	}

	/**
	 * @param arrays
	 *            数组
	 * @param toFind
	 *            查找的数值
	 * @param floatPrecision
	 *            精度
	 * @return 是否包含该数值
	 */
	public static boolean containsDouble(double[] arrays, double toFind, double floatPrecision) {

		if (arrays == null) {
			return false;
		}
		for (double num : arrays) {
			if (doubleEquals(num, toFind, floatPrecision)) {
				return true;
			}
		}
		return false;
	}

	public static int getMatchedIndex(double[] doubleArray, double toMatchedDouble) {
		// Unlike containsDouble, a null array throws here. The first index within tolerance wins,
		// and -1 means no match.
		if (doubleArray == null) {
			throw new IllegalArgumentException();
		}
		for (int i = 0; i < doubleArray.length; i++) {
			if (doubleEquals(doubleArray[i], toMatchedDouble)) {
				return i;
			}
		}
		return -1;
	}	

	public static double[] unionDoubles(double[] doubles1, double[] doubles2) {

		// All of the first array is kept, duplicates included, and then each second-array value
		// not near any first-array value is added. For example, {1,2} with {2,3,3} gives
		// {1,2,3,3}.
		List<Double> list = new ArrayList<>();
		if (doubles1 == null) {
			doubles1 = new double[0];
		}
		for (double num : doubles1) {
			list.add(num);
		}
		if (doubles2 != null) {
			for (double num : doubles2) {

				if (!containsDouble(doubles1, num)) {
					list.add(num);
				}
			}
		}
		return doubleListToArray(list);
	}

	public static double[] doubleListToArray(List<Double> toAppendEles) {
		// A null list gives null, and a null element throws NullPointerException when unboxed.
		if (toAppendEles == null) {
			return null;
		}
		int size = toAppendEles.size();
		double[] result = new double[size];
		for (int i = 0; i < size; i++) {
			result[i] = toAppendEles.get(i);
		}
		return result;
	}

	public static boolean doubleEquals(double d1, double d2) {
		return doubleEquals(d1, d2, defaultPrecision);
	}

	public static boolean doubleEquals(double d1, double d2, double fPrecision) {
		return Math.abs(d1-d2)<= fPrecision;
	}

}
