/*
 * A TileMatrix that also carries a resolution, which equals and hashCode include along with the
 * parent's matrix data.
 */
package com.torrerio.services.geocdn.tiledelivery;

import com.torrerio.services.components.commontypes.TileIndex;
import com.torrerio.services.components.commontypes.TileMatrix;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.EqualsBuilder;

public class TileMatrixWithResolution extends TileMatrix {

	private static final long serialVersionUID = 1L;
	public double resolution;

	public TileMatrixWithResolution() {
		super();
	}

	/**
	 * This constructor leaves resolution at 0.0.
	 */
	public TileMatrixWithResolution(TileIndex pStartingIndex, int colCount, int pRowCount){
		super(pStartingIndex, colCount, pRowCount);
	}

	public TileMatrixWithResolution(double resolution, TileIndex start, TileIndex end) {
		super(start, end);
		this.resolution = resolution;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof TileMatrixWithResolution)) {
			return false;
		}
		if (!super.equals(obj)) {
			return false;
		}
		TileMatrixWithResolution matrix = (TileMatrixWithResolution) obj;
		// EqualsBuilder compares doubles by their bit patterns, so NaN equals NaN while 0.0 and
		// -0.0 differ.
		return new EqualsBuilder().append(this.resolution, matrix.resolution).isEquals();
	}

	@Override
	public int hashCode() {
		HashCodeBuilder builder = new HashCodeBuilder(111, 113);
		// Mixes the parent hash with the resolution, matching equals, which needs both to match.
		builder.appendSuper(super.hashCode()).append(resolution);
		return builder.toHashCode();
	}
}
