/*
 * Identifies an SMTiles tile source by the path of its file, with the type fixed to SMTiles.
 * getType returns the SMTiles constant whatever the base type field holds, and setType only
 * validates its argument. Equality and hashing both use the value returned by
 * Tool.getUniqueAbsoluteFilePath instead of the raw path string. Only image tiles are reported as
 * supported.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.util.Tool;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * SMTiles 瓦片源连接信息。
 */
public class SMTilesTileSourceInfo extends TileSourceInfo
{
    private static final long serialVersionUID = 1L;

    private String outputPath;

    /**
     * 构造函数。
     */
    public SMTilesTileSourceInfo()
    {
    }

    /**
     * 构造函数。
     * 
     * @param outputPath SMTiles文件的绝对路径。
     */
    public SMTilesTileSourceInfo( String outputPath )
    {
        this.outputPath = outputPath;
    }

    /**
     * 获取 SMTiles 文件的绝对路径。
     * 
     * @return SMTiles文件的绝对路径。
     */
    public String getOutputPath()
    {
        return outputPath;
    }

    /**
     * 设置 SMTiles 文件的绝对路径。
     * 
     * @param outputPath SMTiles文件的绝对路径。
     */
    public void setOutputPath( String outputPath )
    {
        this.outputPath = outputPath;
    }

    /**
     * Fluent form of setOutputPath, allowing new SMTilesTileSourceInfo().outputPath(path) in one
     * expression.
     */
    public SMTilesTileSourceInfo outputPath( String outputPath )
    {
        setOutputPath( outputPath );
        return this;
    }

    /**
     * 获取类型。
     */
    @Override
    public TileSourceType getType()
    {
        return TileSourceType.SMTiles;
    }

    /**
     * 设置类型。只接受 SMTiles，不会写入父类的类型字段。
     */
    @Override
    public void setType( TileSourceType type )
    {
        // Because equals is called on the constant, a null argument is rejected with
        // IllegalArgumentException as well.
        if ( !TileSourceType.SMTiles.equals( type ) )
        {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Package-private route that does write the base type field, with none of the checks in
     * setType.
     */
    void setTypeDirect( TileSourceType type )
    {
        super.setType( type );
    }

    /**
     * 获取支持的 TileType。
     */
    @Override
    public TileType[] getSupportedTileTypes()
    {
        return new TileType[] { TileType.Image };
    }

    @Override
    public int hashCode()
    {
        HashCodeBuilder hcb = new HashCodeBuilder( 120000003, 120000005 );
        // A null path is left out of the hash, so Tool.getUniqueAbsoluteFilePath is called here
        // only with a non-null path.
        if(outputPath != null){
            hcb.append( Tool.getUniqueAbsoluteFilePath( outputPath ) );
        }
        // getType returns the SMTiles constant in this class, so for a plain instance the type is
        // always appended.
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
        if ( !( obj instanceof SMTilesTileSourceInfo ) )
        {
            return false;
        }
        SMTilesTileSourceInfo other = (SMTilesTileSourceInfo)obj;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append( this.getType(), other.getType() );
        // Both paths go through the same call that hashCode uses, which keeps equals and hashCode
        // consistent.
        builder.append( Tool.getUniqueAbsoluteFilePath( this.getOutputPath() ),
                Tool.getUniqueAbsoluteFilePath( other.getOutputPath() ) );
        return builder.isEquals();
    }

    @Override
    public TileSourceInfo copy()
    {
        SMTilesTileSourceInfo newInfo = new SMTilesTileSourceInfo();
        newInfo.setType( TileSourceType.SMTiles );
        // The path String is shared with the original; being immutable, it needs no copy.
        newInfo.outputPath = this.outputPath;
        return newInfo;
    }
}
