/*
 * Describes a GeoPackage tile source by its output path, supporting only image tiles. Equality and
 * the hash compare the results of Tool.getUniqueAbsoluteFilePath on the paths rather than the raw
 * strings, together with the type.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.util.Tool;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class GeoPackageTileSourceInfo extends TileSourceInfo {

	private static final long serialVersionUID = 7546973744634795890L;
	private String outputPath;

	public GeoPackageTileSourceInfo() {

	}

	public GeoPackageTileSourceInfo(String outputPath) {
		this.outputPath = outputPath;
	}

	public String getOutputPath() {
		return outputPath;
	}

	public void setOutputPath(String outputPath) {
		this.outputPath = outputPath;
	}

	/**
	 * Fluent setter that returns this for chaining.
	 */
	public GeoPackageTileSourceInfo outputPath(String outputPath) {
		this.setOutputPath(outputPath);
		return this;
	}

	@Override
	public TileSourceType getType() {
		return TileSourceType.GeoPackage;
	}

	@Override
	public void setType(TileSourceType type) {
		if (!TileSourceType.GeoPackage.equals(type)) {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Stores the type in the superclass without the check done by setType.
	 */
	void setTypeUnchecked(TileSourceType type) {
		super.setType(type);
	}

	@Override
	public TileType[] getSupportedTileTypes() {
		return new TileType[] { TileType.Image };
	}

	@Override
	public int hashCode() {
		HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(120000003, 120000005);
		if (outputPath != null) {
			// The hash uses the same path form as equals, so instances that are equal also hash
			// alike.
			hashCodeBuilder.append(Tool.getUniqueAbsoluteFilePath(outputPath));
		}
		if (getType() != null) {
			hashCodeBuilder.append(getType());
		}
		return hashCodeBuilder.toHashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof GeoPackageTileSourceInfo)) {
			return false;
		}
		GeoPackageTileSourceInfo rhs = (GeoPackageTileSourceInfo) obj;
		return new EqualsBuilder().append(getType(), rhs.getType()).append(Tool.getUniqueAbsoluteFilePath(getOutputPath()), Tool.getUniqueAbsoluteFilePath(rhs.getOutputPath()))
				.isEquals();
	}

	@Override
	public TileSourceInfo copy() {
		GeoPackageTileSourceInfo copied = new GeoPackageTileSourceInfo();
		// This call only validates, because setType here stores nothing.
		copied.setType(TileSourceType.GeoPackage);
		copied.outputPath = this.outputPath;
		return copied;
	}

}
