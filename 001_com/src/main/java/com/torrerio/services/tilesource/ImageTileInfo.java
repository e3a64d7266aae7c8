/*
 * An image tile whose byte[] payload is cloned at construction. Its type is fixed to Image, and
 * equality and the hash include the payload bytes and the creation time.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.TileType;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 描述图片瓦片的类 .
 */
public class ImageTileInfo extends TileInfo<byte[]> {

	private static final long serialVersionUID = -1911005419221336439L;

	public ImageTileInfo() {
		super();
	}

	/**
	 * A null payload leaves tileData unset instead of failing.
	 */
	public ImageTileInfo(byte[] tileData) {
		super();
		if (tileData != null) {
			this.tileData = tileData.clone();
		}
	}

	public ImageTileInfo(Tile tile, byte[] tileData) {
		// The creation time is the moment of construction.
		this(tile, tileData, System.currentTimeMillis());
	}
	
	public ImageTileInfo(Tile tile, byte[] tileData, long createTime) {
		super(tile);
		if (tileData != null) {
			this.tileData = tileData.clone();
		}
		this.createTime = createTime;
	}

	@Override
	public int hashCode() {
		// Payload bytes and creation time go into the hash, so tiles with identical bytes but
		// different creation times usually hash differently.
		HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(13, 17);
		hashCodeBuilder.append(super.hashCode());
		hashCodeBuilder.append(this.tileData);
		hashCodeBuilder.append(this.createTime);
		return hashCodeBuilder.toHashCode();
	}

	@Override
	public boolean equals(Object other) {
		if (this == other)
			return true;
		if (other == null)
			return false;
		if (!(other instanceof ImageTileInfo)) {
			return false;
		}
		ImageTileInfo rhs = (ImageTileInfo) other;
		// Two tiles with the same bytes but different creation times are not equal.
		return new EqualsBuilder().append(this.tileData, rhs.tileData).append(this.createTime, rhs.createTime).isEquals() && super.equals(other);
	}
	
	@Override
	public void setType(TileType type) {
		// Rejects any type other than Image, matching getType.
		if (!TileType.Image.equals(type)) {
			throw new IllegalArgumentException();
		}
		super.setType(type);
	}

	@Override
	public TileType getType() {
		return TileType.Image;
	}	

}
