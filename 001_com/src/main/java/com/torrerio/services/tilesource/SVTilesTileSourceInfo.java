/*
 * Identifies a vector tile source by the path of its file, with the type fixed to SVTiles. getType
 * always returns the constant, and setType stores only that same value in the base field. Equality
 * and hashing use the value from Tool.getUniqueAbsoluteFilePath rather than the raw path, and copy
 * carries the path over.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.util.Tool;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class SVTilesTileSourceInfo extends TileSourceInfo
{
    private static final long serialVersionUID = -4229375402674169361L;

    private String outputPath;

    public SVTilesTileSourceInfo()
    {
    }

    public String getOutputPath()
    {
        return outputPath;
    }

    public void setOutputPath( String outputPath )
    {
        this.outputPath = outputPath;
    }

    @Override
    public TileSourceType getType()
    {
        return TileSourceType.SVTiles;
    }

    @Override
    public void setType( TileSourceType type )
    {
        // Only SVTiles reaches the base type field. Any other value, null included, throws
        // IllegalArgumentException.
        if ( TileSourceType.SVTiles.equals( type ) )
        {
            super.setType( type );
        }
        else
        {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public TileType[] getSupportedTileTypes()
    {
        // Only vector tiles are reported as supported.
        return new TileType[] { TileType.Vector };
    }

    @Override
    public int hashCode()
    {
        HashCodeBuilder hcb = new HashCodeBuilder( 120000027, 120000029 );
        // A null path is skipped instead of being passed to Tool.getUniqueAbsoluteFilePath.
        if(outputPath != null){
            hcb.append( Tool.getUniqueAbsoluteFilePath( outputPath ) );
        }
        if ( getType() != null )
        {
            hcb.append( this.getType() );
        }
        return hcb.toHashCode();
    }

    @Override
    public boolean equals( Object obj )
    {
        if ( obj == null )
        {
            return false;
        }
        if ( obj == this )
        {
            return true;
        }
        if ( !( obj instanceof SVTilesTileSourceInfo ) )
        {
            return false;
        }
        SVTilesTileSourceInfo other = (SVTilesTileSourceInfo)obj;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append( this.getType(), other.getType() );
        // The same call is applied to both paths, matching what hashCode appends.
        builder.append( Tool.getUniqueAbsoluteFilePath( this.getOutputPath() ),
                Tool.getUniqueAbsoluteFilePath( other.getOutputPath() ) );
        return builder.isEquals();
    }

    @Override
    public TileSourceInfo copy()
    {
        SVTilesTileSourceInfo newInfo = new SVTilesTileSourceInfo();
        // SVTiles passes the check in setType, so the copy also gets the base type field set.
        newInfo.setType( TileSourceType.SVTiles );
        newInfo.outputPath = this.outputPath;
        return newInfo;
    }
}
