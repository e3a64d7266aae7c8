/*
 * Describes a tile source reached over the network through three values: an array of storage
 * server strings, an optional wrapped TileSourceInfo and a token string. The fluent setters return
 * the same instance so calls can be chained, and copy builds its result through those setters.
 * Equality and hashing combine the fixed Remote type with all three fields, so two instances match
 * only when servers, inner info and token all match.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.TileType;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class RemoteTileSourceInfo extends TileSourceInfo
{
    private static final long serialVersionUID = 1L;

    /**
     * Both setters clone the array on the way in, so later changes to the caller's array do not
     * reach this field. The getter hands out the stored array itself.
     */
    private String[] tileStorageServers;

    private TileSourceInfo innerTileSourceInfo = null;

    private String token;

    public RemoteTileSourceInfo token( String token )
    {
        this.token = token;
        return this;
    }

    public RemoteTileSourceInfo tileStorageServers( String[] tileStorageServers )
    {
        // A null argument is stored as null instead of being cloned; setTileStorageServers has no
        // such check and calls clone on its argument directly.
        this.tileStorageServers = tileStorageServers == null ? null : tileStorageServers.clone();
        return this;
    }

    public RemoteTileSourceInfo innerTileSourceInfo( TileSourceInfo innerTileSourceInfo )
    {
        this.innerTileSourceInfo = innerTileSourceInfo;
        return this;
    }

    @Override
    public TileSourceInfo copy()
    {
        RemoteTileSourceInfo remoteTileSourceInfo = new RemoteTileSourceInfo();
        // A null inner info or server array is kept as null in the copy. Only
        // the inner info is deep-copied; the token is shared.
        remoteTileSourceInfo.setInnerTileSourceInfo( innerTileSourceInfo == null ? null : innerTileSourceInfo.copy() );
        // Going through the fluent setter clones a non-null array, so the copy and the original
        // never share one server array.
        remoteTileSourceInfo.tileStorageServers( tileStorageServers );
        remoteTileSourceInfo.setToken( token );
        return remoteTileSourceInfo;
    }

    @Override
    public TileSourceType getType()
    {
        return TileSourceType.Remote;
    }

    @Override
    public int hashCode()
    {
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder( 7, 11 );
        hashCodeBuilder.append( getType() );
        // HashCodeBuilder hashes an array element by element, so two distinct arrays holding the
        // same strings in the same order give the same hash, matching equals.
        hashCodeBuilder.append( tileStorageServers );
        hashCodeBuilder.append( innerTileSourceInfo );
        hashCodeBuilder.append( token );
        return hashCodeBuilder.toHashCode();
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
        if ( !( obj instanceof RemoteTileSourceInfo ) )
        {
            return false;
        }
        RemoteTileSourceInfo other = (RemoteTileSourceInfo)obj;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append( this.getType(), other.getType() );
        // Arrays are compared element by element and in order, so {"a","b"} and {"b","a"} make two
        // infos unequal.
        builder.append( this.tileStorageServers, other.tileStorageServers );
        // The inner infos are compared with their own equals, so the rule for that part comes from
        // the wrapped type.
        builder.append( this.innerTileSourceInfo, other.innerTileSourceInfo );
        builder.append( this.token, other.token );
        return builder.isEquals();
    }

    public String[] getTileStorageServers()
    {
        return this.tileStorageServers;
    }

    public void setTileStorageServers( String[] tileStorageServers )
    {
        this.tileStorageServers = tileStorageServers.clone();
    }

    public TileSourceInfo getInnerTileSourceInfo()
    {
        return this.innerTileSourceInfo;
    }

    public void setInnerTileSourceInfo( TileSourceInfo innerTileSourceInfo )
    {
        this.innerTileSourceInfo = innerTileSourceInfo;
    }

    @Override
    public TileType[] getSupportedTileTypes()
    {
        // A new array is built on each call, so a caller can change the returned array without
        // affecting later calls.
        return new TileType[] { TileType.Image, TileType.UTFGrid, TileType.Vector };
    }

    public String getToken()
    {
        return token;
    }

    public void setToken( String token )
    {
        this.token = token;
    }
}
