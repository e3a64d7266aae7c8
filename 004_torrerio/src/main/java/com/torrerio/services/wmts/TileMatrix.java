/*
 * Holds one zoom level of a WMTS tile matrix set as public mutable fields: an identifier, scale
 * denominator, ground resolution, the top-left corner as text, tile size in pixels and matrix size
 * in tiles. Equality and hashing both cover all eight fields, so two levels built from the same
 * values compare equal and hash alike.
 */
package com.torrerio.services.wmts;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 对应wmts标准的TileMatrix
 */
public class TileMatrix
		implements Serializable {
	private static final long serialVersionUID = -2011370328081131606L;

	public String identifier = null;

	public double scaleDenominator = 0.0d;

	public double resolution = 0.0d;

	public String topLeftCorner = null;

	/**
	 * Tile sizes default to 512 only for the no-argument constructor; the full constructor
	 * overwrites them.
	 */
	public int tileWidth = 512;
	public int tileHeight = 512;

	public int matrixWidth = 0;

	public int matrixHeight = 0;

	public TileMatrix(String identifier, double scaleDenominator, double resolution, String topLeftCorner, int tileWidth, int tileHeight, int matrixWidth, int matrixHeight) {
		this.identifier = identifier;
		this.scaleDenominator = scaleDenominator;
		this.resolution = resolution;
		this.topLeftCorner = topLeftCorner;
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
		this.matrixWidth = matrixWidth;
		this.matrixHeight = matrixHeight;

	}
	public TileMatrix(){};
	/**
	 * @see Object#hashCode()
	 */
	public int hashCode(){
		// HashCodeBuilder requires both seeds to be odd, and 1185 and 1187 are. The fields
		// appended match those compared in equalTo, which keeps hashCode consistent with equals.
		final HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(1185, 1187);
		hashCodeBuilder.append(identifier);
		hashCodeBuilder.append(scaleDenominator);
		hashCodeBuilder.append(resolution);
		hashCodeBuilder.append(topLeftCorner);
		hashCodeBuilder.append(tileWidth);
		hashCodeBuilder.append(tileHeight);
		hashCodeBuilder.append(matrixWidth);
		hashCodeBuilder.append(matrixHeight);
		return hashCodeBuilder.toHashCode();

	}
	/**
	 * @see Object#equals(Object)
	 */
	public boolean equals(final Object obj){
		return (obj == this) || this.preEqual(obj) && this.equalTo(obj);
	}

	private boolean preEqual(final Object obj){
		// TileMatrix extends Object directly, so the first test is always true and Object's
		// identity equals is never consulted.
		return TileMatrix.class.getSuperclass().equals(Object.class) || super.equals(obj);
	}

	private boolean equalTo(final Object objToEqual){
		if (!(objToEqual instanceof TileMatrix)){
			return false;
		}
		final TileMatrix pObj = (TileMatrix)objToEqual;
		final EqualsBuilder equalsBuilder = new EqualsBuilder();
		equalsBuilder.append(this.identifier, pObj.identifier);
		// EqualsBuilder compares doubles by their bit patterns, so NaN equals NaN while 0.0 and
		// -0.0 differ.
		equalsBuilder.append(this.scaleDenominator, pObj.scaleDenominator);
		equalsBuilder.append(this.resolution, pObj.resolution);
		equalsBuilder.append(this.topLeftCorner, pObj.topLeftCorner);
		equalsBuilder.append(this.tileWidth, pObj.tileWidth);
		equalsBuilder.append(this.tileHeight, pObj.tileHeight);
		equalsBuilder.append(this.matrixWidth, pObj.matrixWidth);
		equalsBuilder.append(this.matrixHeight, pObj.matrixHeight);
		return equalsBuilder.isEquals();
	}
}
