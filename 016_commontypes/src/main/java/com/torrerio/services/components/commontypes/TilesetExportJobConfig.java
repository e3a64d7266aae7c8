package com.torrerio.services.components.commontypes;

import com.torrerio.services.tilesource.TileSourceInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 瓦片集导出任务运行时的配置：任务描述，加上目标瓦片的大小和每个比例尺要导出的瓦片矩阵。
 */
public class TilesetExportJobConfig<S extends TileSourceInfo, T extends TileSourceInfo> extends TilesetExportJobInfo<S, T> {

    private static final long serialVersionUID = 1L;

    public int tileWidth;

    public int tileHeight;

    public List<ScaleExportJobConfig> scaleConfigs;

    public TilesetExportJobConfig() {
    }

    /**
     * Copies the info fields through super. Tile size and scale configs are copied only when info
     * is itself a config; otherwise they stay 0 and null. Each scale config is copied, and null
     * entries stay null.
     */
    public TilesetExportJobConfig(TilesetExportJobInfo<S, T> info) {
        super(info);
        if (info instanceof TilesetExportJobConfig) {
            TilesetExportJobConfig<S, T> config = (TilesetExportJobConfig<S, T>) info;
            this.tileWidth = config.tileWidth;
            this.tileHeight = config.tileHeight;
            if (config.scaleConfigs != null) {
                this.scaleConfigs = new ArrayList<ScaleExportJobConfig>();
                for (ScaleExportJobConfig scaleConfig : config.scaleConfigs) {
                    this.scaleConfigs.add(scaleConfig == null ? null : new ScaleExportJobConfig(scaleConfig));
                }
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Both the subclass check and the base fields must match before tile size and scale
        // configs are compared.
        if (!(obj instanceof TilesetExportJobConfig) || !super.equals(obj)) {
            return false;
        }
        TilesetExportJobConfig<?, ?> other = (TilesetExportJobConfig<?, ?>) obj;
        return new EqualsBuilder().append(tileWidth, other.tileWidth).append(tileHeight, other.tileHeight)
                .append(scaleConfigs, other.scaleConfigs).isEquals();
    }

    @Override
    public int hashCode() {
        // Mixes in the base hash so it agrees with equals, which also compares the base fields.
        return new HashCodeBuilder(1237, 1239).appendSuper(super.hashCode()).append(tileWidth).append(tileHeight)
                .append(scaleConfigs).toHashCode();
    }
}
