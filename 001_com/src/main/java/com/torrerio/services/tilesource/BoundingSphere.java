/*
 * A point in three dimensions that also carries a radius r; the copy constructor takes the point
 * part from the superclass copy and then copies r.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.Point3D;

public class BoundingSphere extends Point3D {

	private static final long serialVersionUID = 1L;

	public double r = 0;

	public BoundingSphere() {

	}

	public BoundingSphere(BoundingSphere boundingSphere) {
		super(boundingSphere);
		this.r = boundingSphere.r;

	}

}
