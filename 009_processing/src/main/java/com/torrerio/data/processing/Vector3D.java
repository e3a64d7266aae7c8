/*
 * Stores the x, y and z given to the three-argument constructor in static fields; the no-argument
 * constructor sets nothing.
 */
package com.torrerio.data.processing;

public class Vector3D {

	private static double x;
	private static double y;
	private static double z;

	public Vector3D() {

	}

	public Vector3D(double x, double y, double z) {
		Vector3D.x = x;
		Vector3D.y = y;
		Vector3D.z = z;
	}

}
