/*
 * Carries an image tile's bytes together with its tile and creation time. The constructors clone
 * the byte array so the caller's array stays separate, and the two-argument tile constructor
 * stamps the current time. Equality requires the same runtime class, equal inherited state,
 * byte-by-byte equal data and the same creation time. The hash mixes the same parts.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.TileType;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ImageTileInfo extends TileInfo<byte[]> {

    private static final long serialVersionUID = -1911005419221336439L;

    public ImageTileInfo() {

    }

    public ImageTileInfo(byte[] tileData) {
        if (tileData != null) {
            this.tileData = tileData.clone();
        }
    }

    public ImageTileInfo(Tile tile, byte[] tileData) {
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
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(13, 17);
        hashCodeBuilder.append(super.hashCode());
        hashCodeBuilder.append(tileData);
        // Because createTime is included, two infos holding identical bytes but created at
        // different moments are unequal.
        hashCodeBuilder.append(createTime);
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

        if (obj.getClass() != getClass()) {
            return false;
        }

        ImageTileInfo tileInfo = (ImageTileInfo) obj;

        EqualsBuilder equalsBuilder = new EqualsBuilder().appendSuper(super.equals(obj))
                .append(tileData, tileInfo.tileData).append(createTime, tileInfo.createTime);

        return equalsBuilder.isEquals();
    }

    @Override
    public void setType(TileType type) {
        // Only Image is accepted; any other type, or null, raises IllegalArgumentException.
        if (!(TileType.Image.equals(type))) {
            throw new IllegalArgumentException();
        }

        super.setType(type);
    }

    @Override
    public TileType getType() {
        return TileType.Image;
    }
}
