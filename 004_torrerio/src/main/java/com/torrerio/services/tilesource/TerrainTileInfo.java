/*
 * Carries the raw bytes of one terrain tile and its creation time on top of the inherited tile
 * coordinates. The constructor keeps its own copy of the bytes. equals and hashCode add the byte
 * contents and the time to the inherited tile checks, and the type is pinned to Terrain.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.TileType;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class TerrainTileInfo extends TileInfo<byte[]> {
	private static final long serialVersionUID = -2906487554973253851L;

	public TerrainTileInfo() {
	}

	public TerrainTileInfo(Tile tile, byte[] tileData, long createTime) {
		super(tile);
		if (tileData != null) {
			// Cloning keeps later changes to the caller's array out of this tile; null leaves
			// tileData null.
			this.tileData = tileData.clone();
		}
		this.createTime = createTime;
	}

	@Override
	public int hashCode() {
		HashCodeBuilder hcb = new HashCodeBuilder(1119, 1121);
		// The inherited hash covers x, y, version and formatName, but not resolution.
		hcb.append(super.hashCode());
		hcb.append(this.tileData);
		hcb.append(this.createTime);
		return hcb.toHashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof TerrainTileInfo)) {
			return false;
		}
		TerrainTileInfo other = (TerrainTileInfo) obj;
		EqualsBuilder eb = new EqualsBuilder();
		// EqualsBuilder compares the arrays element by element, not by reference.
		eb.append(this.tileData, other.tileData);
		eb.append(this.createTime, other.createTime);
		// The inherited check also requires the resolutions to differ by at most 1e-6.
		return eb.isEquals() && super.equals(obj);
	}

	@Override
	public void setType(TileType type) {
		// Only Terrain is accepted; getType below reports Terrain regardless of the stored value.
		if (TileType.Terrain.equals(type)) {
			super.setType(type);
		} else {
			throw new IllegalArgumentException();
		}
	}
	
	@Override
    public TileType getType() {
	    return TileType.Terrain;
	}
}
