/*
 * Byte-array tile info for panorama image tiles that adds a creation time. The data constructor
 * clones the bytes so the caller's array stays separate. equals and hashCode combine the byte
 * contents and the time with the inherited fields. The type is fixed to RealspaceImage: the getter
 * always returns it and the setter rejects any other value.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.TileType;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 描述瓦片的扩展信息，包含一篇瓦片的版本号以及时间戳.
 * 
 * 
 */
public class RealspaceImageTileInfo extends TileInfo<byte[]> {

	private static final long serialVersionUID = 2438040202236841052L;

	public RealspaceImageTileInfo(){
		
	}
	
	public RealspaceImageTileInfo(Tile tile, byte[] data, long createTime) {
		super(tile);
		if (data != null) {
			this.tileData = data.clone();
		}
		this.createTime = createTime;
	}
	

	@Override
	public int hashCode() {

		HashCodeBuilder builder = new HashCodeBuilder(1121, 1123);

		builder.append(super.hashCode());
		builder.append(this.tileData);
		builder.append(this.createTime);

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

		if (!(obj instanceof RealspaceImageTileInfo)) {
			return false;
		}
		RealspaceImageTileInfo tileInfo = (RealspaceImageTileInfo) obj;
		// Bytes compare element by element, so distinct arrays with the same contents are equal.
		return new EqualsBuilder().append(this.tileData, tileInfo.tileData)
				.append(this.createTime, tileInfo.createTime).isEquals()
				&& super.equals(obj);
	}

	@Override
	public void setType(TileType type) {
		if (!TileType.RealspaceImage.equals(type)) {
			throw new IllegalArgumentException();
		}
		
		super.setType(type);
	}
	
	@Override
	public TileType getType() {
		return TileType.RealspaceImage;
	}
}
