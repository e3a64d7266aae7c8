/*
 * Identifies a tile source by its TileSourceType on top of the DataStoreInfo fields, and every
 * constructor marks the datastore type as TILES. Equality requires the superclass equals to hold
 * and the types to match, while the hash uses only the type; the container relies on this to find
 * an existing source by an equal info.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.datastore.commontypes.DataStoreInfo;
import com.torrerio.services.datastore.commontypes.DataStoreType;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * TileSource 关键信息类，用于区分不同类型 TileSource
 * 
 */
public class TileSourceInfo extends DataStoreInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private TileSourceType type;

    /**
     * 构造函数
     */
    public TileSourceInfo() {
        this.setDatastoreType(DataStoreType.TILES);
    }

    /**
     * 构造函数
     * 
     * @param type
     */
    public TileSourceInfo(TileSourceType type) {
        this();
        this.type = type;
        this.setDatastoreType(DataStoreType.TILES);
    }

    /**
     * 构造函数
     * 
     * @param tileSourceInfo
     */
    public TileSourceInfo(TileSourceInfo tileSourceInfo) {
        // Only the type is taken from the given info; null is rejected.
        if (tileSourceInfo == null) {
            throw new IllegalArgumentException();
        }
        this.type = tileSourceInfo.type;
        this.setDatastoreType(DataStoreType.TILES);
    }

    /**
     * 获取 TileSourceType
     * 
     * @return TileSourceType
     */
    public TileSourceType getType() {
        return type;
    }

    /**
     * 设置 TileSourceType
     * 
     * @param type
     */
    public void setType(TileSourceType type) {
        this.type = type;
    }

    /**
     * Stores the type as given, for subclasses whose setType accepts only their own type.
     */
    protected void setSourceType(TileSourceType type) {
        this.type = type;
    }

    /**
     * 设置 TileSourceType 可链式操作
     * 
     * @param type
     * @return this
     */
    public TileSourceInfo type(TileSourceType type) {
        // Goes through setType, so a subclass override of setType also applies to chained calls.
        setType(type);
        return this;
    }

    @Override
    public TileSourceInfo copy() {
        // The copy is always a plain TileSourceInfo carrying only the type, whatever the runtime
        // class of this object.
        TileSourceInfo copy = new TileSourceInfo();
        copy.type = this.type;
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o == this || preEqualTile(o) && equalToTile(o);
    }

    private boolean preEqualTile(Object o) {
        // The superclass is DataStoreInfo, not Object, so the first test is false and super.equals
        // must also hold.
        return TileSourceInfo.class.getSuperclass().equals(Object.class) || super.equals(o);
    }

    private boolean equalToTile(Object o) {
        if (!(o instanceof TileSourceInfo)) {
            return false;
        }
        TileSourceInfo other = (TileSourceInfo) o;
        EqualsBuilder equal = new EqualsBuilder();
        // EqualsBuilder treats two null types as equal, so two infos that both lack a type compare
        // equal on this part.
        equal.append(this.type, other.type);
        return equal.isEquals();
    }

    @Override
    public int hashCode() {
        // Only the type feeds the hash, which stays consistent with equals because equal infos
        // have equal types; HashCodeBuilder requires both seeds to be odd.
        HashCodeBuilder builder = new HashCodeBuilder(201317, 201319);
        builder.append(this.type);
        return builder.toHashCode();
    }

    /**
     * 获取 SupportedTileTypes，TileSource是否支持某种{@link TileType}类型，通过判断 SupportedTileTypes是否包含目标类型来判断。
     * 
     * @return
     */
    public TileType[] getSupportedTileTypes() {
        return new TileType[0];
    }
}
