package com.torrerio.services.providers.util;

import com.google.common.cache.Cache;
import com.torrerio.services.components.commontypes.Rectangle2D;

import geotrellis.layer.SpatialKey;
import geotrellis.layer.ZoomedLayoutScheme;
import geotrellis.raster.DataType;
import geotrellis.raster.MultibandTile;
import geotrellis.store.AttributeStore;
import geotrellis.store.LayerId;
import geotrellis.store.Reader;
import geotrellis.store.ValueReader;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;

import scala.Option;
import scala.Tuple2;
import scala.collection.Set;
import scala.collection.immutable.Map;

/**
 * 按级别读取 GeoTrellis 瓦片图层的读取器集合（Scala trait GeotrellisReaderSet：方法的实现在
 * GeotrellisReaderSet$class 中，字段由其 $init$ 设置）。实现类提供属性存储、值读取器、元数据读取器和
 * 已发布图层，并在构造时调用 $init$。
 */
public abstract class GeotrellisReaderSet {
    /**
     * These fields are filled by GeotrellisReaderSet$class.$init$ through the _setter_ methods.
     * They stay null or 0 until an implementation's constructor calls it.
     */
    private Cache tileCache;
    private Cache tileCacheBySingle;
    private double defaultDpi;
    private ZoomedLayoutScheme layoutScheme;
    /**
     * The only field with a public setter, so it can be replaced after initialisation.
     */
    private Map<LayerId, Object> layerIDWithResolution;

    public abstract AttributeStore attributeStore();

    public abstract ValueReader<LayerId> valueReader();

    public abstract MetadataReader metadataReader();

    public abstract scala.collection.Set<String> layerIdToPublished();

    public Cache tileCache() {
        return tileCache;
    }

    public Cache tileCacheBySingle() {
        return tileCacheBySingle;
    }

    public double DEFAULTDPI() {
        return defaultDpi;
    }

    public ZoomedLayoutScheme layoutScheme() {
        return layoutScheme;
    }

    public Map<LayerId, Object> layerIDWithResolution() {
        return layerIDWithResolution;
    }

    public void layerIDWithResolution_$eq(Map<LayerId, Object> layerIDWithResolution) {
        this.layerIDWithResolution = layerIDWithResolution;
    }

    /**
     * Used by $init$ to store the trait's vals. A later call overwrites them.
     */
    public void com$torrerio$services$providers$util$GeotrellisReaderSet$_setter_$tileCache_$eq(Cache tileCache) {
        this.tileCache = tileCache;
    }

    public void com$torrerio$services$providers$util$GeotrellisReaderSet$_setter_$tileCacheBySingle_$eq(Cache tileCacheBySingle) {
        this.tileCacheBySingle = tileCacheBySingle;
    }

    public void com$torrerio$services$providers$util$GeotrellisReaderSet$_setter_$DEFAULTDPI_$eq(double defaultDpi) {
        this.defaultDpi = defaultDpi;
    }

    public void com$torrerio$services$providers$util$GeotrellisReaderSet$_setter_$layoutScheme_$eq(ZoomedLayoutScheme layoutScheme) {
        this.layoutScheme = layoutScheme;
    }

    /**
     * Each method from here on only forwards to the trait's implementation class, passing this set
     * as the receiver.
     */
    public List<String> layerNames() {
        return GeotrellisReaderSet$class.layerNames(this);
    }

    public Option readMultiBandTileByKey(Reader<SpatialKey, MultibandTile> rasterReader, SpatialKey key) {
        return GeotrellisReaderSet$class.readMultiBandTileByKey(this, rasterReader, key);
    }

    public MultibandTile nodataMultiBandTile(DataType cellType, int bands, int tileSize) {
        return GeotrellisReaderSet$class.nodataMultiBandTile(this, cellType, bands, tileSize);
    }

    public double getResolution(String layer, int zoom) {
        return GeotrellisReaderSet$class.getResolution(this, layer, zoom);
    }

    public int readSampleSize(String layer, int zoom) {
        return GeotrellisReaderSet$class.readSampleSize(this, layer, zoom);
    }

    public Tuple2 readMultiBandTiles(String layer, int zoom, Set<SpatialKey> spatialKeys) {
        return GeotrellisReaderSet$class.readMultiBandTiles(this, layer, zoom, spatialKeys);
    }

    public MultibandTile callWithRetrying(Callable<MultibandTile> readMultiBandTile) {
        return GeotrellisReaderSet$class.callWithRetrying(this, readMultiBandTile);
    }

    public Rectangle2D getDefaultBounds(String layerName) {
        return GeotrellisReaderSet$class.getDefaultBounds(this, layerName);
    }

    public List<String> getLayerNames() {
        return GeotrellisReaderSet$class.getLayerNames(this);
    }

    public void cacheLayerIDWithResolution() {
        GeotrellisReaderSet$class.cacheLayerIDWithResolution(this);
    }

    /**
     * 瓦片缓存的键：图层与瓦片行列号相同即为同一瓦片。
     */
    public class TileCacheKey {
        private final LayerId layerId;
        private final SpatialKey spatialKey;

        public TileCacheKey(LayerId layerId, SpatialKey spatialKey) {
            this.layerId = layerId;
            this.spatialKey = spatialKey;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof TileCacheKey)) {
                return false;
            }
            TileCacheKey other = (TileCacheKey) obj;
            // Either field may be null. Objects.equals and Objects.hash treat two nulls as equal,
            // which keeps equals and hashCode consistent for cache lookups.
            return Objects.equals(layerId, other.layerId) && Objects.equals(spatialKey, other.spatialKey);
        }

        @Override
        public int hashCode() {
            return Objects.hash(layerId, spatialKey);
        }
    }
}
