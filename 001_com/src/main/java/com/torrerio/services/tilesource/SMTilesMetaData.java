/*
 * Extends the image metadata with one flag, standardMBTiles, and carries it through copying,
 * equality and hashing. The copy constructor and copy() pass the base part to the ImageMetaData
 * copy constructor and then copy the flag. The second constructor turns a plain ImageMetaData into
 * this type with an explicitly given flag.
 */
package com.torrerio.services.tilesource;

import org.apache.commons.lang.builder.HashCodeBuilder;

public class SMTilesMetaData extends ImageMetaData
{

    public boolean standardMBTiles;

    public SMTilesMetaData()
    {
        super();
    }

    public SMTilesMetaData( SMTilesMetaData metaData )
    {
        super( metaData );
        this.standardMBTiles = metaData.standardMBTiles;
    }

    public SMTilesMetaData( ImageMetaData metaData, boolean standardMBTiles )
    {
        super( metaData );
        this.standardMBTiles = standardMBTiles;
    }

    @Override
    public SMTilesMetaData copy()
    {
        return new SMTilesMetaData( this );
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

        if ( !( obj instanceof SMTilesMetaData ) )
        {
            return false;
        }
        // The base comparison runs first, so the flag decides the result only when every
        // ImageMetaData part already matches.
        if ( !super.equals( obj ) )
        {
            return false;
        }
        SMTilesMetaData objMD = (SMTilesMetaData)obj;
        boolean isStandard = this.standardMBTiles == objMD.standardMBTiles;
        return isStandard;
    }

    @Override
    public int hashCode()
    {
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder( 1113, 1115 );
        // Mixing in super.hashCode keeps the hash in line with equals, which also requires the
        // base parts to match.
        hashCodeBuilder.append( super.hashCode() );
        hashCodeBuilder.append( this.standardMBTiles );
        return hashCodeBuilder.toHashCode();
    }
}
