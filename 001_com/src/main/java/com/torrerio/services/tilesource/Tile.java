/*
 * Identifies one tile by column x, row y, resolution and version, and also carries a scale
 * denominator and view bounds. equals accepts resolutions within 1e-6 of each other, and hashCode
 * leaves resolution out so that close values still hash alike. toBbox maps the tile indices to map
 * coordinates from an origin, with y rows counting downward. computeTileID builds a text key with
 * the resolution rounded to six decimals and a fixed name for a missing version.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle2D;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class Tile implements Serializable
{

    private static final long serialVersionUID = -3536701428388595925L;

    /**
     * 两个resolution(浮点数)相等的精度
     */
    private static final double RESOLUTION_PRECESION = 1E-6;

    /**
     * Number of decimal places computeTileID rounds the resolution to, the same magnitude as the
     * 1e-6 tolerance in equals.
     */
    private static final int RESOLUTION_PRECISION_INT = 6;

    /**
     * Written as the version part of the id when version is null.
     */
    private static final String LATESTVERSIONNAME = "$latest";

    public long x;

    public long y;

    /**
     * In toBbox this is multiplied by the tile size in pixels to get one tile's span in map units.
     */
    public double resolution = 0.0;

    public String version;

    /**
     * 比例尺分母
     */
    public double scaleDenominator = 1.0;

    /**
     * No constructor here sets it, and it is left out of copying, equality and hashing.
     */
    public Rectangle2D viewBounds;

    public Tile()
    {

    }

    /**
     * scaleDenominator keeps its default of 1.0 with this constructor.
     */
    public Tile( long x, long y, double resolution, String version )
    {
        this.x = x;
        this.y = y;
        this.resolution = resolution;
        this.version = version;
    }

    public Tile( long x, long y, double resolution, double scaleDenominator, String version )
    {
        this.x = x;
        this.y = y;
        this.resolution = resolution;
        this.scaleDenominator = scaleDenominator;
        this.version = version;
    }

    public Tile( Tile tile )
    {
        // A null source throws IllegalArgumentException instead of a NullPointerException.
        if ( tile == null )
        {
            throw new IllegalArgumentException();
        }
        this.x = tile.x;
        this.y = tile.y;
        this.resolution = tile.resolution;
        this.version = tile.version;
        this.scaleDenominator = tile.scaleDenominator;
    }

    @Override
    public int hashCode()
    {
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder( 17, 19 );
        // The resolution is not hashed because equals compares it with a tolerance. For example,
        // 0.1 and 0.1000005 are equal and must hash alike. scaleDenominator and viewBounds are
        // not hashed.
        hashCodeBuilder.append( x ).append( y ).append( version );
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

        if ( !( obj instanceof Tile ) )
        {
            return false;
        }

        Tile tile = (Tile)obj;

        EqualsBuilder equalsBuilder =
            new EqualsBuilder().append( x, tile.x ).append( y, tile.y ).append( version, tile.version );
        // For example, 0.1 and 0.1000005 differ by 5e-7 and count as equal, while 0.1 and 0.100002
        // differ by 2e-6 and do not.
        boolean result = Math.abs( resolution - tile.resolution ) <= RESOLUTION_PRECESION;

        return equalsBuilder.isEquals() && result;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        // With resolution 0.5, x 3, y 7 and a null version, this gives "0.5/3/7/null", because
        // StringBuilder writes a null String as "null".
        sb.append( resolution ).append( "/" ).append( x ).append( "/" ).append( y );
        sb.append( "/" );
        sb.append( version );
        return sb.toString();
    }

    public Rectangle2D toBbox( Point2D origin, int tileSize )
    {
        // With resolution 0.5, tileSize 256, origin (0,0), x 2 and y 1, the span is 128, x runs
        // from 256 to 384 and y from -128 down to -256. The rectangle is built from 256, -256,
        // 384, -128 in that order.
        double tileSpan = resolution * tileSize;
        double startX = origin.x + x * tileSpan;
        double endX = startX + tileSpan;
        double startY = origin.y - y * tileSpan;
        double endY = startY - tileSpan;
        return new Rectangle2D( startX, endY, endX, startY );
    }

    public static String computeTileID( Tile tile )
    {
        if ( tile == null )
        {
            return null;
        }
        StringBuffer tileIDBuilder = new StringBuffer();
        tileIDBuilder.append( tile.x );
        tileIDBuilder.append( "_" );

        tileIDBuilder.append( tile.y );
        tileIDBuilder.append( "_" );

        // new BigDecimal takes the exact binary value of the double, then rounds half up to six
        // places. For example, x 3, y 5, resolution 0.12345678 and a null version give
        // "3_5_0.123457_$latest". A rounded value below 0.001 is written by Double.toString in E
        // notation, such as 1.0E-4.
        double r = new BigDecimal( tile.resolution ).setScale( RESOLUTION_PRECISION_INT, RoundingMode.HALF_UP )
            .doubleValue();
        tileIDBuilder.append( r );
        tileIDBuilder.append( "_" );

        if ( tile.version == null )
        {
            tileIDBuilder.append( LATESTVERSIONNAME );
        }
        else
        {
            tileIDBuilder.append( tile.version );
        }
        return tileIDBuilder.toString();
    }

}
