/*
 * Describes a WMTS tile matrix set: its identifier, coordinate system text, optional well-known
 * scale set, scales, dpi and default tile size, plus two lists of TileMatrix levels. Equality and
 * hashing cover every field except supportedCRS. Both compare the lists element by element through
 * TileMatrix.equals.
 */
package com.torrerio.services.wmts;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * TileMatrixSet
 */
public class TileMatrixSet
		implements Serializable {
	private static final long serialVersionUID = 4795470705018464680L;

	public String identifier = null;

	public String supportedCRS = null;

	/**
	 * WMTSMapUtil.getOrigin reads the first element as the level that carries the set's top-left
	 * corner, so this list must be non-empty before that call.
	 */
	public java.util.List<TileMatrix> tileMatrixs = null;

	public String wellKnownScaleSet = null;

	public String scales = null;

	public Double dpi = null;

	public Integer tileWidth = null;

	public Integer tileHeight = null;

	public java.util.List<TileMatrix> matrixList = null;

	public TileMatrixSet() {

	}

	/**
	 * Leaves supportedCRS null, and WMTSMapUtil.getPrjCoorSys reads that field, so callers set it
	 * separately after using this constructor.
	 */
	public TileMatrixSet(String identifier, String wellKnownScaleSet, java.util.List<TileMatrix> tileMatrixs, String scales, Double dpi, Integer tileWidth, Integer tileHeight, java.util.List<TileMatrix> matrixList) {
		this.identifier = identifier;
		this.tileMatrixs = tileMatrixs;
		this.wellKnownScaleSet = wellKnownScaleSet;
		this.scales = scales;
		this.dpi = dpi;
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
		this.matrixList = matrixList;
	}

	public TileMatrixSet(String _wellKnownScaleSet) {
		this.wellKnownScaleSet = _wellKnownScaleSet;
	}

	/**
	 * The copy takes every field of the source, so it is equal to its source under equals.
	 */
	public TileMatrixSet(TileMatrixSet tileMatrixSet) {
		this.dpi = tileMatrixSet.dpi;

		this.identifier = tileMatrixSet.identifier;

		this.wellKnownScaleSet = tileMatrixSet.wellKnownScaleSet;

		this.scales = tileMatrixSet.scales;

		this.tileHeight = tileMatrixSet.tileHeight;

		this.tileWidth = tileMatrixSet.tileWidth;

		// Only the list references are copied; both sets share the same TileMatrix objects.
		this.supportedCRS = tileMatrixSet.supportedCRS;
		this.tileMatrixs = tileMatrixSet.tileMatrixs;
		this.matrixList = tileMatrixSet.matrixList;
	}

	@Override
	public final boolean equals(final Object obj) {
		if (obj == null) return false;
		if (!(obj instanceof TileMatrixSet)) return false;
		final TileMatrixSet pObj = (TileMatrixSet) obj;
		EqualsBuilder equalsBuilder = new EqualsBuilder();
		equalsBuilder.append(this.identifier, pObj.identifier);
		// EqualsBuilder delegates to List.equals here. That needs the same size and pairwise-equal
		// TileMatrix entries in the same order.
		equalsBuilder.append(this.tileMatrixs, pObj.tileMatrixs);
		equalsBuilder.append(this.wellKnownScaleSet, pObj.wellKnownScaleSet);
		equalsBuilder.append(this.scales, pObj.scales);
		equalsBuilder.append(this.dpi, pObj.dpi);
		equalsBuilder.append(this.tileWidth, pObj.tileWidth);
		equalsBuilder.append(this.tileHeight, pObj.tileHeight);
		equalsBuilder.append(this.matrixList, pObj.matrixList);
		return equalsBuilder.isEquals();
	}

	@Override
	public final int hashCode() {
		// Both seeds are odd, as HashCodeBuilder requires. The appended fields mirror equals, so
		// equal sets hash alike.
		HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(101, 103);
		hashCodeBuilder.append(identifier);
		hashCodeBuilder.append(tileMatrixs);
		hashCodeBuilder.append(wellKnownScaleSet);
		hashCodeBuilder.append(scales);
		hashCodeBuilder.append(dpi);
		hashCodeBuilder.append(tileWidth);
		hashCodeBuilder.append(tileHeight);
		hashCodeBuilder.append(matrixList);
		return hashCodeBuilder.toHashCode();
	}

}
