/*
 * Describes one OSGB tile: a name, a bounding sphere and an array of sub-tiles, on top of the
 * byte[] payload held by TileInfo. The no-argument constructor and the Tile-based constructor set
 * the type to OSGB; the copy constructor keeps whatever the parent copy gives. equals and hashCode
 * both fold in the parent's result and compare the sub-tile array element by element.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.TileType;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.EqualsBuilder;

public class OSGBTileInfo extends TileInfo<byte[]> {
    private static final long serialVersionUID = 1L;

    public String             tileName;
    public BoundingSphere     boundingSphere;
    public OSGBSubTileInfo[] osgbSubTileInfos;

    public OSGBTileInfo() {
        this.setType(TileType.OSGB);
    }

    public OSGBTileInfo(OSGBTileInfo tile) {
        // Copies tileName and makes a new BoundingSphere, and a null sphere stays null.
        // osgbSubTileInfos is not taken over and stays null.
        super(tile);
        this.tileName = tile.tileName;
        if (tile.boundingSphere != null) {
            this.boundingSphere = new BoundingSphere(tile.boundingSphere);
        }
    }

    public OSGBTileInfo(Tile tile, byte[] tileData, long createTime            ) {
        super(tile);
        // Stores a clone of the bytes, so later writes to the caller's array do not reach this
        // tile; null leaves tileData unset.
        if (tileData != null) {
            this.tileData = tileData.clone();
        }
        this.createTime = createTime;
        this.setType(TileType.OSGB);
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
        OSGBTileInfo rhs = (OSGBTileInfo) obj;
        // Like hashCode, equals includes the state from the parent class as well as
        // the fields declared here.
        return new EqualsBuilder().appendSuper(super.equals(obj)).append(boundingSphere, rhs.boundingSphere)
                           .append(osgbSubTileInfos,rhs.osgbSubTileInfos).append(this.tileName,rhs.tileName).isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(1321, 1323);
        hashCodeBuilder.appendSuper(super.hashCode());
        hashCodeBuilder.append(boundingSphere);
        hashCodeBuilder.append(osgbSubTileInfos);
        hashCodeBuilder.append(this.tileName);
        return hashCodeBuilder.toHashCode();
    }
}
