/*
 * Describes a tile source pinned to the SVTiles type that offers only vector tiles and is
 * identified by an output path. Equality and hashing rest on the type plus the path after it
 * passes through Tool.getUniqueAbsoluteFilePath, so both compare that method's result rather than
 * the raw string. copy builds a fresh instance with the same type and path.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.util.Tool;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class SVTilesTileSourceInfo extends TileSourceInfo {
	private static final long serialVersionUID = -4229375402674169361L;

	private String outputPath;

	public String getOutputPath() {
		return outputPath;
	}

	public void setOutputPath(String outputPath) {
		this.outputPath = outputPath;
	}

	@Override
	public TileSourceType getType() {
		// Always reports SVTiles, whatever the inherited setter stored.
		return TileSourceType.SVTiles;
	}

	@Override
	public void setType(TileSourceType type) {
		// Only SVTiles is accepted; any other value, null included, throws
		// IllegalArgumentException.
		if (TileSourceType.SVTiles.equals(type)) {
			super.setType(type);
		} else {
			throw new IllegalArgumentException();
		}
	}

	@Override
	public TileType[] getSupportedTileTypes() {
		return new TileType[] { TileType.Vector };
	}

	@Override
	public int hashCode() {
		HashCodeBuilder hcb = new HashCodeBuilder(120000027, 120000029);
		// A null path adds nothing to the hash, so such objects hash on the type alone.
		if (outputPath != null) {
			hcb.append(Tool.getUniqueAbsoluteFilePath(outputPath));
		}
		if (this.getType() != null) {
			hcb.append(this.getType());
		}
		return hcb.toHashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof SVTilesTileSourceInfo)) {
			return false;
		}

		SVTilesTileSourceInfo other = (SVTilesTileSourceInfo) obj;
		EqualsBuilder eb = new EqualsBuilder();
		// Types are compared first, then the resolved paths of both objects.
		eb.append(this.getType(), other.getType());
		eb.append(Tool.getUniqueAbsoluteFilePath(this.getOutputPath()),
				Tool.getUniqueAbsoluteFilePath(other.getOutputPath()));
		return eb.isEquals();
	}

	@Override
	public TileSourceInfo copy() {
		SVTilesTileSourceInfo info = new SVTilesTileSourceInfo();
		info.setType(TileSourceType.SVTiles);
		// The field is assigned directly, so the copy shares the same immutable path string.
		info.outputPath = this.outputPath;
		return info;
	}
}
