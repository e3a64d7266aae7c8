package com.torrerio.services.components.commontypes;

import com.torrerio.services.tilesource.TileSourceInfo;
import com.torrerio.services.tilesource.TileVersion;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 瓦片集导出（更新）任务的描述：从源瓦片数据源的一个瓦片集，按给定比例尺和范围，导出到目标瓦片数据源。
 */
public class TilesetExportJobInfo<S extends TileSourceInfo, T extends TileSourceInfo> implements Serializable {

    private static final long serialVersionUID = 1L;

    public S sourceTileSourceInfo;

    public String sourceTilesetIdentifier;

    public T targetTileSourceInfo;

    public String targetTilesetIdentifier;

    /** 目标瓦片集所在的文件（目标为数据库文件时由导出流程填写） */
    public String targetInfo;

    public double[] scaleDenominators;

    public Rectangle2D bounds;

    public TileVersion[] tileVersions;

    public Object relatedObject;

    public TilesetExportJobInfo() {
    }

    /**
     * A null info leaves every field null. relatedObject is shared with the source, not copied.
     */
    public TilesetExportJobInfo(TilesetExportJobInfo<S, T> info) {
        if (info == null) {
            return;
        }
        this.doSet(info.sourceTileSourceInfo, info.sourceTilesetIdentifier, info.targetTileSourceInfo, info.targetInfo,
                info.scaleDenominators, info.bounds, info.tileVersions);
        this.targetTilesetIdentifier = info.targetTilesetIdentifier;
        this.relatedObject = info.relatedObject;
    }

    /**
     * Sets every field except targetTilesetIdentifier and relatedObject. The arrays are cloned, so
     * later writes to the caller's arrays do not reach this job. The clone is shallow, so
     * TileVersion elements are shared.
     */
    public void doSet(S sourceTileSourceInfo, String sourceTilesetIdentifier, T targetTileSourceInfo, String targetInfo,
            double[] scaleDenominators, Rectangle2D bounds, TileVersion[] tileVersions) {
        this.sourceTileSourceInfo = sourceTileSourceInfo;
        this.sourceTilesetIdentifier = sourceTilesetIdentifier;
        this.targetTileSourceInfo = targetTileSourceInfo;
        this.targetInfo = targetInfo;
        this.scaleDenominators = scaleDenominators == null ? null : scaleDenominators.clone();
        this.bounds = bounds == null ? null : new Rectangle2D(bounds);
        this.tileVersions = tileVersions == null ? null : tileVersions.clone();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof TilesetExportJobInfo)) {
            return false;
        }
        TilesetExportJobInfo<?, ?> other = (TilesetExportJobInfo<?, ?>) obj;
        // EqualsBuilder compares arrays element by element, so jobs with equal scale lists in
        // different arrays are equal.
        return new EqualsBuilder().append(sourceTileSourceInfo, other.sourceTileSourceInfo)
                .append(sourceTilesetIdentifier, other.sourceTilesetIdentifier).append(targetTileSourceInfo, other.targetTileSourceInfo)
                .append(targetTilesetIdentifier, other.targetTilesetIdentifier).append(targetInfo, other.targetInfo)
                .append(scaleDenominators, other.scaleDenominators).append(bounds, other.bounds)
                .append(tileVersions, other.tileVersions).append(relatedObject, other.relatedObject).isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same nine fields as equals, arrays by content, so equal jobs hash alike.
        return new HashCodeBuilder(1231, 1233).append(sourceTileSourceInfo).append(sourceTilesetIdentifier)
                .append(targetTileSourceInfo).append(targetTilesetIdentifier).append(targetInfo).append(scaleDenominators)
                .append(bounds).append(tileVersions).append(relatedObject).toHashCode();
    }
}
