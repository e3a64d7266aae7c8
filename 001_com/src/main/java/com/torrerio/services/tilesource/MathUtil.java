/*
 * Tolerance-based helpers for double values: membership, first matching index, the union of two
 * arrays and list-to-array conversion. All of them build on doubleEquals, which treats values
 * within an absolute distance (1e-10 by default) as equal.
 */
package com.torrerio.services.tilesource;

import java.util.ArrayList;
import java.util.List;

/**
 * Double数据运算工具类.
 */
public class MathUtil {

    static final double EPSILON = 0.0000000001;
	
	public static boolean containsDouble(double[] c, double value){		
		return containsDouble(c, value, EPSILON);
	}

	public static boolean containsDouble(double[] c, double value, double tolerance) {
		if (c == null) {
			return false;
		}
		for (double d : c) {
			if (MathUtil.doubleEquals(d, value, tolerance)) {
				return true;
			}
		}

		return false;
	}

	public static int getMatchedIndex(double[] A, double a) {
		int i = -1;

		if (A == null) {
			throw new IllegalArgumentException();
		}

		for (i = 0; i < A.length; i++) {
			if (doubleEquals(A[i], a)) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Keeps every value of c1, duplicates included, then adds each c2 value that is not within
	 * EPSILON of any c1 value. c2 values are not checked against each other, so [1,2] and [2,3,3]
	 * give [1,2,3,3]. Either argument may be null.
	 */
	public static double[] unionDoubles(double[] c1, double[] c2) {
		List<Double> list = new ArrayList<Double>();

		if (c1 == null) {
			c1 = new double[] {};
		}

		for (double e : c1) {
			list.add(e);
		}

		if (c2 != null) {
			for (double e : c2) {
				if (!MathUtil.containsDouble(c1, e)) {
					list.add(e);
				}
			}
		}

		return doubleListToArray(list);
	}

	public static double[] doubleListToArray(List<Double> list) {
		if (list == null) {
			return null;
		}
		double[] array = new double[list.size()];
		for (int i = 0; i < array.length; i++) {
			array[i] = list.get(i).doubleValue();
		}
		return array;
	}

	public static boolean doubleEquals(double a, double b) {
		return Math.abs(a - b) <= EPSILON;
	}

	public static boolean doubleEquals(double a, double b, double tolerance) {
		return Math.abs(a - b) <= tolerance;
	}

}
