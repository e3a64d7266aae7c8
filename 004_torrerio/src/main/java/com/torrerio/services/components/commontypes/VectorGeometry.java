/*
 * Abstract serializable geometry base. Subclasses supply pointsLength(), and they share the type,
 * the three int arrays and the privately held coordinate type with its accessors.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

public abstract class VectorGeometry implements Serializable {
	private static final long serialVersionUID = 6971413505966117050L;
	public GeometryType type;
	public int[] parts;
	public int[] partTopo;
	public int[] cutEdges;
	private CoordinateType coordinateType;

	public CoordinateType getCoordinateType() {
		return coordinateType;
	}

	public void setCoordinateType(CoordinateType coordinateType) {
		this.coordinateType = coordinateType;
	}

	public abstract int pointsLength();

}
