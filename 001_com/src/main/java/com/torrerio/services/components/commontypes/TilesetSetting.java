/*
 * Identifies a tileset by its tile source info, map name and tileset name, and makes two settings
 * equal when all three match, so they can be used as hash keys.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.tilesource.TileSourceInfo;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 表示一个瓦片集合/分块瓦片
 */
public class TilesetSetting implements Serializable {


    private static final long serialVersionUID = -3952105360518431777L;

    /**
     * 瓦片数据源信息
     */
    public TileSourceInfo tilesourceInfo;

    /**
     * 瓦片集所在地图名称
     */
    public String mapName;

    /**
     * 瓦片集名称
     */
    public String tilesetName;

    /**
     * 返回此瓦片集合的 <code>hashCode</code> 值
     */
    @Override
    public int hashCode() {
        // Seed and multiplier are odd, as HashCodeBuilder requires, and the same three fields as
        // in equals are hashed, so equal settings hash alike.
        return new HashCodeBuilder(120000001, 120000003).append(tilesourceInfo).append(mapName).append(tilesetName)
                .hashCode();
    }

    /**
     * 判断另一个对象是否与此 <code>TilesetSetting</code> 相等，如果两个对象属性相同则认为它们相等。
     *
     * @param obj 需要判断的对象。
     */
    @Override
    public boolean equals(Object obj) {
        // Null is rejected here; the instanceof test below also rejects other types, so the cast
        // that follows cannot fail.
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof TilesetSetting)) {
            return false;
        }

        TilesetSetting other = (TilesetSetting) obj;
        return new EqualsBuilder().append(tilesourceInfo, other.tilesourceInfo).append(mapName, other.mapName)
                .append(tilesetName, other.tilesetName).isEquals();
    }
}
