/*
 * Describes a tileset stored in an SQLite file, identified by its file path and the inherited
 * name. equals first lets the TilesetDesc comparison decide, then compares path and name. hashCode
 * uses only those two fields.
 */
package com.torrerio.services.tilesource;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * SQLite 瓦片集描述类。
 */
public class SqliteTilesetDesc extends TilesetDesc
{
    /**
     * SQLite 文件路径。
     */
    public String filePath;

    /**
     * 默认构造函数。
     */
    public SqliteTilesetDesc()
    {
    }

    /**
     * 拷贝构造函数。
     */
    public SqliteTilesetDesc( SqliteTilesetDesc src )
    {
        // A constructor must call super first, so src is handed to the TilesetDesc copy
        // constructor before this null check runs.
        super( src );
        if ( src == null )
        {
            throw new IllegalArgumentException();
        }
        this.filePath = src.filePath;
    }

    @Override
    public boolean equals( Object obj )
    {
        // A same-reference match short-circuits; otherwise both the base check and the field
        // comparison must pass.
        return ( obj == this || ( preEqual( obj ) && equalTo( obj ) ) );
    }

    /**
     * The class extends TilesetDesc, so getSuperclass is never Object here and the result is
     * always that of super.equals(obj).
     */
    private boolean preEqual( Object obj )
    {
        // 父类不是 Object 时，先比较父类部分
        return SqliteTilesetDesc.class.getSuperclass().equals( Object.class ) || super.equals( obj );
    }

    private boolean equalTo( Object obj )
    {
        if ( obj == null )
        {
            return false;
        }
        if ( !( obj instanceof SqliteTilesetDesc ) )
        {
            return false;
        }
        SqliteTilesetDesc that = (SqliteTilesetDesc)obj;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append( this.filePath, that.filePath );

        // The inherited name is compared too, so two descriptors for the same file but with
        // different names are unequal.
        builder.append( this.name, that.name );

        return builder.isEquals();
    }

    @Override
    public int hashCode()
    {
        HashCodeBuilder hcb = new HashCodeBuilder( 120000013, 120000015 );
        // Only path and name are hashed; HashCodeBuilder accepts null for either.
        hcb.append( this.filePath );
        hcb.append( this.name );
        return hcb.toHashCode();
    }

}
