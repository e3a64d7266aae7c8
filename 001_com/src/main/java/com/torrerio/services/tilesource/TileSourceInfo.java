/*
 * Describes a tile source by its type alone and offers a copy, a fluent setter, and value equality
 * and hashing on that type; the base class reports no supported tile types. Because
 * TileSourceContainer finds shared sources with equals, any two base infos of the same type map to
 * one source.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.TileType;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 瓦片数据源描述，它的子类用于描述特定类型的 TileSource
 */

public class TileSourceInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 数据源类型 */
    private TileSourceType type;

    public TileSourceInfo() {
    }

    public TileSourceInfo(TileSourceType type) {
        this.type = type;
    }

    public TileSourceInfo(TileSourceInfo tileSourceInfo) {
        if (tileSourceInfo == null) {
            throw new IllegalArgumentException();
        }
        // Copies only the type, and the argument must not be null.
        this.type = tileSourceInfo.type;
    }

    public TileSourceType getType() {
        return this.type;
    }

    public void setType(TileSourceType type) {
        this.type = type;
    }

    /**
     * Sets the type and returns this, so calls can be chained.
     */
    public TileSourceInfo type(TileSourceType type) {
        setType(type);
        return this;
    }

    /**
     * 创建当前实例的拷贝副本
     * 
     * @return TileSourceInfo 的副本
     */
    public TileSourceInfo copy() {
        // Always builds a base TileSourceInfo, so a copy holds only the type whatever the runtime
        // class of this instance.
        TileSourceInfo result = new TileSourceInfo();
        result.type = this.type;
        return result;
    }

    @Override
    public boolean equals(final Object other) {
        return other == this || (preEqual(other) && equalTo(other));
    }

    private boolean preEqual(final Object other) {
        boolean result = false;
        // The superclass here is Object, so this branch is always taken and equality rests wholly
        // on equalTo; Object.equals would otherwise demand identity.
        if (TileSourceInfo.class.getSuperclass().equals(Object.class)) {
            result = true;
        } else {
            result = super.equals(other);
        }
        return result;
    }

    private boolean equalTo(final Object other) {
        final TileSourceInfo obj;
        // instanceof also accepts subclasses, so a subclass instance equals a base instance with
        // the same type.
        if (other instanceof TileSourceInfo) {
            obj = (TileSourceInfo) other;
        } else {
            return false;
        }
        final EqualsBuilder equalsBuilder = new EqualsBuilder();
        equalsBuilder.append(this.type, obj.type);
        return equalsBuilder.isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the type alone, matching equalTo, so equal infos always share a hash code.
        final HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(201317, 201319);
        hashCodeBuilder.append(this.type);
        return hashCodeBuilder.toHashCode();
    }

    /**
     * 获得当前数据源支持的瓦片出图格式
     */
    public TileType[] getSupportedTileTypes() {
        return new TileType[] {};
    }
}
