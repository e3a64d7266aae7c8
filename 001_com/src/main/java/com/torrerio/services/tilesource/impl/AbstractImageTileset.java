/*
 * Base for image tilesets that keeps the current image metadata and an optional list of tile
 * versions, and leaves writing them out to subclasses through doUpdateMetaData. Version support is
 * on only when a version list has been set; without it, version queries return null. append and
 * createTileVersion change the version list in memory first, then write it, and undo that change
 * when the write fails. Tile deletion, clearing and close do nothing here.
 */
package com.torrerio.services.tilesource.impl;

import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.tilesource.ImageMetaData;
import com.torrerio.services.tilesource.ImageTileInfo;
import com.torrerio.services.tilesource.ImageTileset;
import com.torrerio.services.tilesource.MathUtil;
import com.torrerio.services.tilesource.Tile;
import com.torrerio.services.tilesource.TileVersion;
import com.torrerio.services.tilesource.TileVersionList;
import com.torrerio.services.tilesource.TilesetDesc;
import com.torrerio.services.tilesource.VersionUpdate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.ArrayUtils;

public abstract class AbstractImageTileset implements ImageTileset {
    /**
     * Serialises append calls so that the copy, replace and rollback of one version are not
     * interleaved with another append.
     */
    private ReentrantLock lock = new ReentrantLock();

    private ImageMetaData metaData;

    private TileVersionList tileVersions;

    public AbstractImageTileset() {
    }

    public void setMetaData(ImageMetaData metaData) {
        this.metaData = metaData;
    }

    public void setTileVersions(TileVersionList tileVersions) {
        this.tileVersions = tileVersions;
    }

    @Override
    public ImageMetaData getMetaData() {
        return this.metaData;
    }

    public TileVersionList getTileVersions() {
        return this.tileVersions;
    }

    @Override
    public List<TileVersion> getVersions() {
        // Returns null rather than an empty list when no version list is set.
        if (!this.tileVersionSupported()) {
            return null;
        } else {
            List<TileVersion> tileVersions = new ArrayList();
            // Copies into a new list, so changes by the caller do not alter the stored versions.
            tileVersions.addAll(Arrays.asList(this.tileVersions.toArray()));
            return tileVersions;
        }
    }

    public boolean exists(Tile tile) {
        ImageTileInfo imageTileInfo = this.get(tile);
        // A tile counts as present only when get finds it and it carries data; a found entry with
        // null data is treated as absent.
        return imageTileInfo != null && imageTileInfo.tileData != null;
    }

    @Override
    public boolean append(double[] toAppendScales, double[] toAppendResolutions, Rectangle2D toAppendBounds, String tileVersionName) {
        try {
            this.lock.lock();
            //计算缓存元信息
            ImageMetaData toAppentMetaData = (ImageMetaData) this.getMetaData().appendMetaData(toAppendScales, toAppendResolutions, toAppendBounds);
            boolean tileVersionsSupport = this.tileVersionSupported();
            // With no version named, the change goes to the last version in the list.
            if (tileVersionName == null && tileVersionsSupport) {
                tileVersionName = this.tileVersions.getLastVersion().name;
            }

            TileVersion sourceNewVersion = null;
            if (tileVersionsSupport) {
                sourceNewVersion = this.tileVersions.get(tileVersionName);
                // The version is copied before merging so that sourceNewVersion stays untouched
                // and can be put back on failure.
                TileVersion newNewVersion = new TileVersion(sourceNewVersion);
                if (toAppendScales != null) {
                    newNewVersion.update.scaleDenominators = MathUtil.unionDoubles(sourceNewVersion.update.scaleDenominators, toAppendScales);
                }

                if (toAppendResolutions != null) {
                    newNewVersion.update.resolutions = MathUtil.unionDoubles(sourceNewVersion.update.resolutions, toAppendResolutions);
                }

                if (toAppendBounds != null) {
                    newNewVersion.update.bounds = Rectangle2D.union(sourceNewVersion.update.bounds, toAppendBounds);
                }

                this.tileVersions.replace(tileVersionName, newNewVersion);
            }

            // The subclass writes metadata and versions in one call; a false result means the new
            // metadata is dropped and the old version restored.
            boolean success = this.doUpdateMetaData(toAppentMetaData, this.tileVersions);
            if (success) {
                this.setMetaData(toAppentMetaData);
            } else {
                //元信息更新失败,恢复原版本信息
                if (tileVersionsSupport) {
                    this.tileVersions.replace(tileVersionName, sourceNewVersion);
                }

                return false;
            }

            return success;
        } finally {
            this.lock.unlock();
        }

    }

    protected abstract boolean doUpdateMetaData(ImageMetaData metaData, TileVersionList tileVersions);

    public void deleteAll() {
    }

    public void delete(List<Tile> tiles) {
    }

    public void clear(Rectangle2D rect) {
    }

    @Override
    public TileVersion createTileVersion(String desc, String parent, VersionUpdate update) {
        if (!this.tileVersionSupported()) {
            return null;
        } else {
            // The id is a random UUID and the timestamp is the current time in milliseconds.
            TileVersion newVersion = new TileVersion(this.newVersionId(), desc, parent, update, System.currentTimeMillis());
            this.tileVersions.add(newVersion);
            // The current metadata is written unchanged; if the write fails the version is removed
            // again and null is returned.
            if (!this.doUpdateMetaData(this.metaData, this.tileVersions)) {
                this.tileVersions.remove(newVersion);
                return null;
            } else {
                return newVersion;
            }
        }
    }

    @Override
    public void close() {
    }

    private String newVersionId() {
        return UUID.randomUUID().toString();
    }

    protected boolean tileVersionSupported() {
        return this.tileVersions != null;
    }

    @Override
    public TilesetDesc getTilesetDesc() {
        TilesetDesc tilesetDesc = new TilesetDesc();
        tilesetDesc.name = this.getName();
        return tilesetDesc;
    }

    @Override
    public double findResolutionByScaleDenominator(double scaleDenominator) {
        double resolution = this.metaData.findResolutionByScaleDenominator(scaleDenominator);
        // The negated test catches NaN as well as zero or negative values. The fallback scales the
        // first pair linearly: with resolution 0.5 at 1:1000, a request for 1:2000 gives 2000 ×
        // 0.5 / 1000 = 1.0.
        if (!(resolution > 0.0)) {
            if (ArrayUtils.isNotEmpty(this.metaData.resolutions)) {
                resolution = scaleDenominator * this.metaData.resolutions[0] / this.metaData.scaleDenominators[0];
            } else {
                // -1 signals that no resolution could be found.
                resolution = -1.0D;
            }
        }

        return resolution;
    }
}
