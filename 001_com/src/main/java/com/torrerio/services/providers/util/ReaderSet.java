package com.torrerio.services.providers.util;

import com.google.common.cache.Cache;
import com.torrerio.services.components.commontypes.GeoTrellisImageLayer;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.util.ResourceManager;

import geotrellis.layer.SpatialKey;
import geotrellis.layer.TileLayerMetadata;
import geotrellis.layer.ZoomedLayoutScheme;
import geotrellis.raster.DataType;
import geotrellis.raster.MultibandTile;
import geotrellis.raster.Tile;
import geotrellis.store.AttributeStore;
import geotrellis.store.LayerId;
import geotrellis.store.Reader;
import geotrellis.store.ValueReader;
import geotrellis.vector.Extent;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;

import org.locationtech.jts.geom.Point;
import org.slf4j.cal10n.LocLogger;

import scala.Option;
import scala.Tuple2;
import scala.Tuple3;
import scala.collection.immutable.Map;
import scala.collection.immutable.Set;

/**
 * 读取 GeoTrellis 瓦片图层的读取器集合（Scala trait ReaderSet 的接口部分）。
 * 各方法的实现在 ReaderSet$class 中；实现类提供属性存储、值读取器、元数据读取器和已发布图层，
 * 并在构造时调用 ReaderSet$class.$init$ 设置其余字段。
 */
public interface ReaderSet {

    AttributeStore attributeStore();

    ValueReader<LayerId> valueReader();

    MetadataReader metadataReader();

    scala.collection.Set<String> layerIdToPublished();

    ResourceManager resource();

    LocLogger locLogger();

    Cache tileCache();

    Cache tileCacheBySingle();

    double DEFAULTDPI();

    ZoomedLayoutScheme layoutScheme();

    double com$torrerio$services$providers$util$ReaderSet$$RESOLUTION_PRECESION();

    Map<LayerId, Object> layerIDWithResolution();

    void layerIDWithResolution_$eq(Map<LayerId, Object> layerIDWithResolution);

    /**
     * These setters let ReaderSet$class.$init$ fill the trait's values. An implementation must
     * keep each value and return it from the matching getter.
     */
    void com$torrerio$services$providers$util$ReaderSet$_setter_$resource_$eq(ResourceManager resource);

    void com$torrerio$services$providers$util$ReaderSet$_setter_$locLogger_$eq(LocLogger locLogger);

    void com$torrerio$services$providers$util$ReaderSet$_setter_$tileCache_$eq(Cache tileCache);

    void com$torrerio$services$providers$util$ReaderSet$_setter_$tileCacheBySingle_$eq(Cache tileCacheBySingle);

    void com$torrerio$services$providers$util$ReaderSet$_setter_$DEFAULTDPI_$eq(double defaultDpi);

    void com$torrerio$services$providers$util$ReaderSet$_setter_$layoutScheme_$eq(ZoomedLayoutScheme layoutScheme);

    void com$torrerio$services$providers$util$ReaderSet$_setter_$com$torrerio$services$providers$util$ReaderSet$$RESOLUTION_PRECESION_$eq(double precision);

    /**
     * Every default method passes this to the same-named method in ReaderSet$class. The behaviour
     * lives there, and these bodies only forward.
     */
    default List<String> layerNames() {
        return ReaderSet$class.layerNames(this);
    }

    default Option<MultibandTile> readMultiBandTile(String layer, double currentResolution, Rectangle2D viewBounds) {
        return ReaderSet$class.readMultiBandTile(this, layer, currentResolution, viewBounds);
    }

    default Option<MultibandTile> readMultiBandTileByKey(Reader rasterReader, SpatialKey spatialKey) {
        return ReaderSet$class.readMultiBandTileByKey(this, rasterReader, spatialKey);
    }

    default Option<Tile> readTileByKey(Reader rasterReader, SpatialKey spatialKey) {
        return ReaderSet$class.readTileByKey(this, rasterReader, spatialKey);
    }

    default Set<SpatialKey> findSpatialKeyByBounds(Extent viewBounds, TileLayerMetadata tileMeatadata) {
        return ReaderSet$class.findSpatialKeyByBounds(this, viewBounds, tileMeatadata);
    }

    default Set<SpatialKey> findSpatialKeyByPoint(Point point, TileLayerMetadata tileMetadata) {
        return ReaderSet$class.findSpatialKeyByPoint(this, point, tileMetadata);
    }

    default MultibandTile nodataMultiBandTile(DataType cellType, int bands, int tileSize) {
        return ReaderSet$class.nodataMultiBandTile(this, cellType, bands, tileSize);
    }

    default Option<MultibandTile> readMultiBandTiles(String layer, double currentResolution, Rectangle2D viewBounds, boolean resampleResult) {
        return ReaderSet$class.readMultiBandTiles(this, layer, currentResolution, viewBounds, resampleResult);
    }

    default Tuple2 fillTiles(LayerId layerId, double currentResolution, Rectangle2D viewBounds, MultibandTile[] multiBandTiles, TileLayerMetadata tileMeatadata, Set spatialKeySet) {
        return ReaderSet$class.fillTiles(this, layerId, currentResolution, viewBounds, multiBandTiles, tileMeatadata, spatialKeySet);
    }

    default Tuple2 fillMultiBandTiles(LayerId layerId, double currentResolution, Rectangle2D viewBounds, MultibandTile[] multiBandTiles, TileLayerMetadata tileMeatadata, Set spatialKeySet) {
        return ReaderSet$class.fillMultiBandTiles(this, layerId, currentResolution, viewBounds, multiBandTiles, tileMeatadata, spatialKeySet);
    }

    default Tile callWithRetryingByTile(Callable callable) {
        return ReaderSet$class.callWithRetryingByTile(this, callable);
    }

    default MultibandTile callWithRetrying(Callable callable) {
        return ReaderSet$class.callWithRetrying(this, callable);
    }

    default ArrayList<List<Tuple3<Double, Integer, Integer>>> readValues(String layer, Rectangle2D bounds) {
        return ReaderSet$class.readValues(this, layer, bounds);
    }

    default Tuple3<Double, Integer, Integer> readValue(String layer, double x, double y) {
        return ReaderSet$class.readValue(this, layer, x, y);
    }

    default MultibandTile resampleTo256Pix(MultibandTile multiBandTile) {
        return ReaderSet$class.resampleTo256Pix(this, multiBandTile);
    }

    default Rectangle2D getDefaultBounds(String layerName) {
        return ReaderSet$class.getDefaultBounds(this, layerName);
    }

    default String getWKT(String layerName) {
        return ReaderSet$class.getWKT(this, layerName);
    }

    default List<String> getLayerNames() {
        return ReaderSet$class.getLayerNames(this);
    }

    default GeoTrellisImageLayer getGeoTrellisImageLayer() {
        return ReaderSet$class.getGeoTrellisImageLayer(this);
    }

    default Option<Tuple2<Object, Object>> defaultHistogram(String layerName) {
        return ReaderSet$class.defaultHistogram(this, layerName);
    }

    default void cacheLayerIDWithResolution() {
        ReaderSet$class.cacheLayerIDWithResolution(this);
    }

    default List<Double> supportResolutions(String layerName) {
        return ReaderSet$class.supportResolutions(this, layerName);
    }

    default Option<Tuple2<LayerId, Object>> findLayerIDByResolution(String layer, double expectRes) {
        return ReaderSet$class.findLayerIDByResolution(this, layer, expectRes);
    }

    default Tuple2<LayerId, Object> findLayerIDByNearestResolution(String layer, double expectRes) {
        return ReaderSet$class.findLayerIDByNearestResolution(this, layer, expectRes);
    }

    default LayerId findLayerID(String layer) {
        return ReaderSet$class.findLayerID(this, layer);
    }

    /**
     * 瓦片缓存的键：图层与瓦片行列号相同即为同一瓦片。
     */
    final class TileCacheKey {
        private final LayerId layerId;
        private final SpatialKey spatialKey;

        public TileCacheKey(ReaderSet readerSet, LayerId layerId, SpatialKey spatialKey) {
            this.layerId = layerId;
            this.spatialKey = spatialKey;
        }

        @Override
        public boolean equals(Object obj) {
            // The instanceof test also answers false for null.
            if (!(obj instanceof TileCacheKey)) {
                return false;
            }
            TileCacheKey other = (TileCacheKey) obj;
            // Equality uses only the layer and the tile key, with null matching null.
            return Objects.equals(layerId, other.layerId) && Objects.equals(spatialKey, other.spatialKey);
        }

        @Override
        public int hashCode() {
            // Hashes the same two fields as equals, as a cache key must.
            return Objects.hash(layerId, spatialKey);
        }
    }
}
