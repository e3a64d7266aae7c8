/*
 * Reports how scene tiles changed between a starting revision and the current one. The changes
 * come either as arrays of added or updated geometry and attribute tiles or, through allCleared,
 * as a signal that all data must be fetched again. The nested Tile identifies a tile by scale and
 * x, y indices, and its equals, hashCode and compareTo agree with each other, so tiles can be
 * sorted or kept in sets.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 场景瓦片最近一次修改的相关信息。</br> 场景瓦片的版本信息，包括版本号记录，以及期间发生变化的瓦片行列号信息。
 */
public class RealspaceTilesRevisionInfo implements Serializable {
    private static final long serialVersionUID = 8014924161829720129L;

    /**
     * 记录的起始修改版本号。
     */
    public long                startRevidsion;

    /**
     * 最近一次的修改版本号。
     */
    public long                currentRevision;

    /**
     * 是否所有数据均为无效，为 <code>true</code> 时表示所有数据均已被删除或者更新，数据需重新获取。
     */
    public boolean             allCleared = false;

    /**
     * 添加或者更新的 geometry 瓦片。
     */
    public Tile[]           geometryTiles;

    /**
     * 添加或者更新的 attribute 瓦片。
     */
    public Tile[]           attributeTiles;

    /**
     * 默认构造函数。<br>
     * 所有属性均未被设置。
     */
    public RealspaceTilesRevisionInfo() {
        
    }

    /**
     * 构造函数。<br>
     * 仅设置 allCleared 的值。
     */
    public RealspaceTilesRevisionInfo(boolean allCleared) {
        this.allCleared = allCleared;
    }

    public static class Tile implements Serializable, Comparable<Object> {

        public double      scale;

        public long           x;

        public long           y;

        @Override
        public int hashCode() {
            return new HashCodeBuilder(321, 323).append(scale).append(x).append(y).hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            // The instanceof test also rejects null before the identity check.
            if (!(obj instanceof Tile)) {
                return false;
            }
            if (obj == this) {
                return true;
            }
            
            Tile that = (Tile) obj;
            return new EqualsBuilder()
                    .append(scale, that.scale)
                    .append(x, that.x)
                    .append(y, that.y).isEquals();
        }

        @Override
        public int compareTo(Object o) {
            // Returns 0 for an equal tile; other tiles are ordered by scale, then x, then y.
            if (this.equals(o)) {
                return 0;
            } else if (!(o instanceof Tile)) {
                // Returning 1 for a non-Tile argument, null included, ranks every Tile after it.
                return 1;
            } else {
                Tile that = (Tile) o;
                // Double.compare agrees with equals, which compares doubles by bit pattern, so
                // -0.0 against 0.0 and NaN against NaN give the same answer in both. Example: with
                // equal scales, x 3 against x 5 gives a negative result and y is never consulted.
                int result = Double.compare(scale, that.scale);
                if (result == 0) {
                    result = Long.compare(x, that.x);
                }
                if (result == 0) {
                    result = Long.compare(y, that.y);
                }
                return result;
            }
        }
    }
}
