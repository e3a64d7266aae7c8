/*
 * Terrain tile record holding a raw byte payload and its creation time, with the tile type fixed
 * to Terrain. The constructor clones the given array, so later changes by the caller do not reach
 * the stored data. equals and hashCode combine the payload contents and creation time with the
 * base tile comparison.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.TileType;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class TerrainTileInfo extends TileInfo<byte[]>
{

    private static final long serialVersionUID = -2906487554973253851L;

    public TerrainTileInfo()
    {
        super();
    }

    public TerrainTileInfo( Tile tile, byte[] tileData, long createTime )
    {
        super( tile );
        // A null array is not cloned; tileData keeps whatever value super(tile) left in it.
        if ( null != tileData )
        {
            this.tileData = tileData.clone();
        }
        this.createTime = createTime;
    }

    @Override
    public int hashCode()
    {
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder( 1119, 1121 );
        hashCodeBuilder.append( super.hashCode() );
        // The byte array is hashed by its contents, so equal payloads held in different arrays
        // hash alike.
        hashCodeBuilder.append( this.tileData );
        hashCodeBuilder.append( this.createTime );
        return hashCodeBuilder.toHashCode();
    }

    @Override
    public boolean equals( Object obj )
    {
        if ( this == obj )
        {
            return true;
        }
        if ( obj == null )
        {
            return false;
        }
        if ( !( obj instanceof TerrainTileInfo ) )
        {
            return false;
        }
        TerrainTileInfo other = (TerrainTileInfo)obj;

        EqualsBuilder builder = new EqualsBuilder();
        builder.append( this.tileData, other.tileData );
        builder.append( this.createTime, other.createTime );
        // Because && stops at the first false, the base comparison runs only when both the bytes
        // and createTime already match.
        return builder.isEquals() && super.equals( obj );
    }

    @Override
    public void setType( TileType mapType )
    {
        // Any type other than Terrain, null included, throws IllegalArgumentException. getType
        // returns Terrain whatever is stored.
        if ( TileType.Terrain.equals( mapType ) )
        {
            super.setType( mapType );
        }
        else
        {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public TileType getType()
    {
        return TileType.Terrain;
    }
}
