/*
 * Pairs a tile with its UTFGrid result as tile data, fixing the tile type to UTFGrid and extending
 * equality and hashing with the result and creation time.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.components.commontypes.UTFGridResult;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class UTFGridTileInfo extends TileInfo<UTFGridResult> {
	private static final long serialVersionUID = -5578169347688319024L;

	public UTFGridTileInfo() {
	}

	public UTFGridTileInfo(Tile tile, UTFGridResult result) {
		super(tile);
		// Stores the result object as given, without copying.
		this.tileData = result;
	}

	@Override
	public int hashCode() {
		HashCodeBuilder builder = new HashCodeBuilder(13, 17);
		// Mixes the parent's hash with the result and creation time, mirroring equals below.
		builder.append(super.hashCode());
		builder.append(tileData);
		builder.append(createTime);
		return builder.toHashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof UTFGridTileInfo)) {
			return false;
		}
		UTFGridTileInfo info = (UTFGridTileInfo) obj;
		// The result and createTime must both match before the parent comparison runs.
		return new EqualsBuilder().append(this.tileData, info.tileData)
				.append(this.createTime, info.createTime).isEquals() && super.equals(obj);
	}

	@Override
	public void setType(TileType type) {
		// Rejects every type but UTFGrid, null included.
		if(!TileType.UTFGrid.equals(type)){
			throw new IllegalArgumentException();
		}
		super.setType(type);
	}
	
	@Override
	public TileType getType() {
		
		return TileType.UTFGrid;
	}

	
}
