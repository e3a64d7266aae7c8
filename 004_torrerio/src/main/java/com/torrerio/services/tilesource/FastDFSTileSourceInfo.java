/*
 * Describes a FastDFS tile source by its tracker addresses and its groups of fdht server entries.
 * The type is fixed to FastDFS, and only image tiles are supported. equals and hashCode compare
 * the type and both arrays element by element, nested groups included. The setters store copies of
 * their arguments, while copy shares the arrays with the original.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.TileType;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.ArrayUtils;

/**
 * fastDFS瓦片数据源。
 */
public class FastDFSTileSourceInfo extends TileSourceInfo
{
    private static final long serialVersionUID = 1L;

    private String[] fdfsTrackers;
    private String[][] fdhtGroups;

    @Override
    public int hashCode()
    {
        // Arrays are hashed element by element, including each nested group. getType returns a
        // constant here, so the null check always passes.
        HashCodeBuilder builder = new HashCodeBuilder(120000001, 120000003)
                .append( fdfsTrackers ).append( fdhtGroups );
        if ( getType() != null )
        {
            builder.append( getType() );
        }
        return builder.toHashCode();
    }

    @Override
    public TileType[] getSupportedTileTypes()
    {
        return new TileType[] { TileType.Image };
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
        if ( !( obj instanceof FastDFSTileSourceInfo ) )
        {
            return false;
        }
        FastDFSTileSourceInfo rhs = (FastDFSTileSourceInfo) obj;
        EqualsBuilder builder = new EqualsBuilder();
        // Both types are always FastDFS, so equality depends on the contents of the trackers and
        // the groups, compared element by element.
        builder.append( this.getType(), rhs.getType() )
                .append( fdfsTrackers, rhs.fdfsTrackers )
                .append( fdhtGroups, rhs.fdhtGroups );
        return builder.isEquals();
    }

    public String[] getFdfsTrackers()
    {
        return fdfsTrackers;
    }

    /**
     * A null argument leaves the previous trackers unchanged; otherwise a copy of the array is
     * stored.
     */
    public void setFdfsTrackers( String[] fdfsTrackers )
    {
        if ( fdfsTrackers != null )
        {
            this.fdfsTrackers = new String[ fdfsTrackers.length ];
            System.arraycopy( fdfsTrackers, 0, this.fdfsTrackers, 0,
                    fdfsTrackers.length );
        }
    }

    public String[][] getFdhtGroups()
    {
        return fdhtGroups;
    }

    public void setFdhtGroups( String[][] fdhtGroups )
    {
        // Each group row is copied separately. A null or empty argument leaves the previous groups
        // unchanged.
        if ( fdhtGroups != null && fdhtGroups.length > 0 )
        {
            this.fdhtGroups = new String[ fdhtGroups.length ][];
            for ( int i = 0; i < fdhtGroups.length; i++ )
            {
                this.fdhtGroups[ i ] = new String[ fdhtGroups[ i ].length ];
                System.arraycopy( fdhtGroups[ i ], 0, this.fdhtGroups[ i ], 0,
                        fdhtGroups[ i ].length );
            }
        }
    }

    @Override
    public TileSourceType getType()
    {
        return TileSourceType.FastDFS;
    }

    @Override
    public void setType( TileSourceType type )
    {
        // Any other type throws, which keeps getType and the stored type in agreement; copy relies
        // on this when it sets FastDFS.
        if ( TileSourceType.FastDFS.equals( type ) )
        {
            super.setType( type );
        }
        else
        {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public String toString()
    {
        // ArrayUtils.toString renders the arrays in braces, e.g.
        // (fdfsTrackers={a,b},fdhtGroups={{x}}), and a null array appears as {}.
        StringBuffer buff = new StringBuffer();
        buff.append( "(" );
        buff.append( "fdfsTrackers=" );
        buff.append( ArrayUtils.toString( fdfsTrackers ) );
        buff.append( "," );
        buff.append( "fdhtGroups=" );
        buff.append( ArrayUtils.toString( fdhtGroups ) );
        buff.append( ")" );
        return buff.toString();
    }

    @Override
    public TileSourceInfo copy()
    {
        FastDFSTileSourceInfo ret = new FastDFSTileSourceInfo();
        ret.setType( TileSourceType.FastDFS );
        // The fields are assigned directly rather than through the setters, so the copy holds the
        // same array objects.
        ret.fdfsTrackers = this.fdfsTrackers;
        ret.fdhtGroups = this.fdhtGroups;
        return ret;
    }
}
