/*
 * Metadata for terrain tilesets, extending RealspaceMetaData with a flag telling whether the
 * samples are floats. The tile type is fixed to Terrain, and setTileType rejects anything else.
 * getTilesetId builds a string id from the map name, tile size, the float flag and the origin
 * formatted to 12 decimals, so the same parameters always give the same id. equals and hashCode
 * add the flag to the base comparison.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.TileType;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class TerrainMetaData extends RealspaceMetaData
{
    /**
     * 是否为浮点类型数据
     */
    public boolean isDataFloat;

    public TerrainMetaData()
    {
        super();
    }

    public TerrainMetaData( TerrainMetaData metaData )
    {
        super( metaData );
        this.isDataFloat = metaData.isDataFloat;
    }

    @Override
    public MetaData copy()
    {
        return new TerrainMetaData( this );
    }

    @Override
    public TileType getTileType()
    {
        return TileType.Terrain;
    }

    @Override
    public void setTileType( TileType type )
    {
        // Any other type, null included, throws IllegalArgumentException; only Terrain reaches the
        // base setter.
        if ( TileType.Terrain.equals( type ) )
        {
            super.setTileType( type );
        }
        else
        {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public String getTilesetId()
    {
        // RealspaceMetaData 中的参数不变的话，生成的id 应该保持不变
        HashCodeBuilder hashCodeBuilder = newHashCodeBuilder();

        // The builder uses the same 1115/1117 pair as hashCode, but it hashes only the fields
        // listed here, not super.hashCode. Base fields outside this list therefore do not change
        // the id.
        hashCodeBuilder.append( mapName );

        hashCodeBuilder.append( tileWidth );
        hashCodeBuilder.append( tileHeight );
        // Including the flag gives a float terrain and an integer terrain with the same map and
        // tiling different ids.
        hashCodeBuilder.append( isDataFloat );

        // 原点坐标，格式化为保留12位小数的字符串
        hashCodeBuilder.append( String.format( "%.12f", originalPoint.y ) );
        // With 12 decimals, x values 0.1 and 0.1000000000000004 both format to "0.100000000000",
        // so differences this small do not change the id.
        hashCodeBuilder.append( String.format( "%.12f", originalPoint.x ) );
        // 坐标系类型不参与计算
        return String.valueOf( hashCodeBuilder.toHashCode() );
    }

    @Override
    public boolean equals( Object obj )
    {
        if ( null == obj )
        {
            return false;
        }

        if ( this == obj )
        {
            return true;
        }

        if ( !( obj instanceof TerrainMetaData ) )
        {
            return false;
        }

        TerrainMetaData other = (TerrainMetaData)obj;
        // Base fields are compared first, and the float flag only when they match.
        return ( super.equals( obj ) && isDataFloatEqual( other ) );
    }

    private boolean isDataFloatEqual( TerrainMetaData other )
    {
        EqualsBuilder builder = new EqualsBuilder();
        builder.append( this.isDataFloat, other.isDataFloat );
        return builder.isEquals();
    }

    @Override
    public int hashCode()
    {
        HashCodeBuilder hashCodeBuilder = newHashCodeBuilder();
        hashCodeBuilder.append( super.hashCode() );
        hashCodeBuilder.append( this.isDataFloat );
        return hashCodeBuilder.toHashCode();
    }

    private HashCodeBuilder newHashCodeBuilder()
    {
        // HashCodeBuilder requires both numbers to be odd. A new builder is returned on each call
        // because a builder accumulates everything appended to it.
        return new HashCodeBuilder( 1115, 1117 );
    }
}
