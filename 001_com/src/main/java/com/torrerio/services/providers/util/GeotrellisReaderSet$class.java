/*
 * Static helpers that do the raster work of a GeotrellisReaderSet; each takes the owning instance
 * as $this and reaches its attribute store, value reader and metadata reader through it. Metadata
 * lookups (resolution, sample size, default bounds) read the TileLayerMetadata for a layer name
 * and zoom. readMultiBandTiles reads a set of spatial keys with one reader and mosaics the tiles
 * into a single multiband tile, while readMultiBandTileByKey reads one tile through
 * callWithRetrying. $init$ must run first, since it sets the two tile caches, the DPI, the layout
 * scheme and the empty resolution map that other members share. Checked GeoTrellis errors are
 * passed on undeclared through rethrow, and a missing layer is turned into a default value.
 */
package com.torrerio.services.providers.util;

import com.github.rholder.retry.RetryException;
import com.github.rholder.retry.Retryer;
import com.github.rholder.retry.RetryerBuilder;
import com.github.rholder.retry.StopStrategies;
import com.github.rholder.retry.WaitStrategies;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.Lists;
import com.torrerio.services.components.commontypes.Rectangle2D;

import geotrellis.layer.SpatialKey;
import geotrellis.layer.SpatialKey$;
import geotrellis.layer.TileLayerMetadata;
import geotrellis.layer.TileLayerMetadata$;
import geotrellis.layer.ZoomedLayoutScheme$;
import geotrellis.proj4.WebMercator$;
import geotrellis.raster.ArrayMultibandTile$;
import geotrellis.raster.DataType;
import geotrellis.raster.MultibandTile;
import geotrellis.raster.MultibandTile$;
import geotrellis.raster.Tile;
import geotrellis.store.LayerId;
import geotrellis.store.Reader;
import geotrellis.util.package$;
import geotrellis.vector.Extent;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import scala.None$;
import scala.Option;
import scala.Predef$;
import scala.Some;
import scala.Tuple2;
import scala.collection.IterableLike;
import scala.collection.Seq;
import scala.collection.Set;
import scala.collection.Set$;
import scala.collection.immutable.Map;
import scala.collection.immutable.Nil$;
import scala.collection.mutable.ArrayOps;
import scala.math.Ordering;
import scala.reflect.ClassTag$;
import scala.runtime.BoxesRunTime;
import scala.runtime.IntRef;
import scala.runtime.ObjectRef;
import scala.runtime.RichInt$;

/**
 * Raster 数据集管理类
 */
public abstract class GeotrellisReaderSet$class {
    /**
     * GeoTrellis' readers throw ValueNotFoundError, a checked exception to Java in a class that Java
     * source cannot name (it is nested in the Scala package object), without declaring it.
     */
    private static boolean valueNotFound(Exception e) {
        // The test compares the exact class name, so a subclass of ValueNotFoundError would not
        // count as "not found".
        return "geotrellis.store.package$ValueNotFoundError".equals(e.getClass().getName());
    }

    /**
     * Lets checked exceptions propagate undeclared, as the Scala trait did.
     */
    @SuppressWarnings("unchecked")
    static <E extends Throwable> RuntimeException rethrow(Throwable e) throws E {
        // The cast to E is erased at run time, so the original throwable, checked or not, is
        // thrown as it is. The declared RuntimeException return type lets callers write "throw
        // rethrow(e)", which ends the branch for the compiler.
        throw (E) e;
    }

    /**
     * Goes through $this rather than calling getLayerNames here directly, so an override on the
     * instance is the one used.
     */
    public static List layerNames(GeotrellisReaderSet $this) {
        return $this.getLayerNames();
    }

    // 使用重试机制读取索引为 {@code key} 的瓦片，读取不到时返回 None
    public static Option readMultiBandTileByKey(GeotrellisReaderSet $this, final Reader<SpatialKey, MultibandTile> rasterReader,
            final SpatialKey key) {
        try {
            // The closure captures the reader and key. callWithRetrying runs it up to three times
            // when it fails with an IOException.
            MultibandTile multibandTile = $this.callWithRetrying(new GeotrellisReaderSetAnonClosure($this, rasterReader, key));
            return new Some(multibandTile);
        } catch (Exception e) {
            // A key with no stored tile is reported as None rather than as an error, so callers
            // can fill the gap with a nodata tile. An exhausted or failed retry also yields None;
            // RetryException is not caught here and still propagates.
            if (valueNotFound(e) || e instanceof NullPointerException || e instanceof ExecutionException) {
                return None$.MODULE$;
            }
            throw GeotrellisReaderSet$class.<RuntimeException>rethrow(e);
        }
    }

    public static MultibandTile nodataMultiBandTile(GeotrellisReaderSet $this, DataType cellType, int bands, int tileSize) {
        // Builds one tileSize by tileSize tile per band of the given cell type; for example 3
        // bands at 256 gives three 256×256 tiles.
        return ArrayMultibandTile$.MODULE$.empty(cellType, bands, tileSize, tileSize);
    }

    /**
     * 获取图层在某个级别下的分辨率
     *
     * @param layer 图层名称
     * @param zoom  要获取的级别
     * @return 分辨率
     */
    public static double getResolution(GeotrellisReaderSet $this, String layer, int zoom) {
        try {
            LayerId layerId = new LayerId(layer, zoom);
            // 图层元数据信息
            TileLayerMetadata<SpatialKey> tileLayerMetadata = $this.attributeStore()
                    .readMetadata(layerId, TileLayerMetadata$.MODULE$.tileLayerMetadataDecoder(package$.MODULE$.identityComponent(),
                            SpatialKey$.MODULE$.codecForSpatialKey()));
            // The resolution comes from the cell size of the layout derived from the metadata, so
            // it depends only on the layer's stored layout at that zoom.
            return TileLayerMetadata$.MODULE$.toLayoutDefinition(tileLayerMetadata).cellSize().resolution();
        } catch (Exception e) {
            // 图层不存在
            if (!valueNotFound(e)) {
                throw GeotrellisReaderSet$class.<RuntimeException>rethrow(e);
            }
            // A missing layer yields 0 instead of an error, so a caller cannot tell it apart from
            // a real zero resolution. Any other failure is rethrown.
            return 0;
        }
    }

    /**
     * 获取图层在某个级别下的 sampleSize
     *
     * @param layer 图层名称
     * @param zoom  要获取的级别
     * @return sampleSize
     */
    public static int readSampleSize(GeotrellisReaderSet $this, String layer, int zoom) {
        try {
            LayerId layerId = new LayerId(layer, zoom);
            // 图层元数据信息
            TileLayerMetadata<SpatialKey> tileLayerMetadata = $this.attributeStore()
                    .readMetadata(layerId, TileLayerMetadata$.MODULE$.tileLayerMetadataDecoder(package$.MODULE$.identityComponent(),
                            SpatialKey$.MODULE$.codecForSpatialKey()));
            // The number of cell rows per tile serves as the sample size, for example 256 for
            // 256×256 tiles.
            return tileLayerMetadata.tileLayout().tileRows();
        } catch (Exception e) {
            // 图层不存在
            if (!valueNotFound(e)) {
                throw GeotrellisReaderSet$class.<RuntimeException>rethrow(e);
            }
            // A missing layer falls back to 256, the same tile size that $init$ gives the layout
            // scheme.
            return 256;
        }
    }

    /**
     * 从图层中读取多个瓦片
     *
     * @param layer       图层名称
     * @param zoom        要读取的瓦片所在级别
     * @param spatialKeys 要读取的瓦片的索引集合
     * @return Tuple2(key, Some(MultibandTile))
     */
    public static Tuple2 readMultiBandTiles(GeotrellisReaderSet $this, String layer, int zoom, Set<SpatialKey> spatialKeys) {
        try {
            if (spatialKeys.size() == 0) {
                // An empty key set returns null rather than a tuple, so callers must check for
                // null before using the result.
                return null;
            }

            LayerId layerId = new LayerId(layer, zoom);
            TileLayerMetadata<SpatialKey> tileLayerMetadata = $this.attributeStore()
                    .readMetadata(layerId, TileLayerMetadata$.MODULE$.tileLayerMetadataDecoder(package$.MODULE$.identityComponent(),
                            SpatialKey$.MODULE$.codecForSpatialKey()));

            // One reader is built per call and reused for every key in the set.
            Reader<SpatialKey, MultibandTile> rasterReader = $this.valueReader()
                    .reader(layerId, geotrellis.store.package$.MODULE$.spatialKeyAvroFormat(), SpatialKey$.MODULE$.codecForSpatialKey(),
                            ClassTag$.MODULE$.apply(SpatialKey.class), geotrellis.store.package$.MODULE$.multibandTileCodec());
            int sampleSize = tileLayerMetadata.tileLayout().tileRows();
            MultibandTile[] multibandTiles = new MultibandTile[spatialKeys.size()];
            // These IntRef and ObjectRef boxes let the per-key closure update local values: the
            // running slot, the key returned in the result, and the slot of a tile that was
            // actually read. n starts at -1, meaning no tile has been read.
            IntRef i = IntRef.create(0);
            ObjectRef layoutKey = ObjectRef.create(None$.MODULE$);
            IntRef n = IntRef.create(-1);
            spatialKeys.foreach(new GeotrellisReaderSetAnonfunReadMultiBandTilesClosure3($this, layerId, tileLayerMetadata,
                    rasterReader, multibandTiles, i, layoutKey, n));

            if (n.elem == -1) {
                // 没有读取到任何瓦片
                return null;
            }

            // The band count is taken from slot n, which is known to hold a read tile. It is then
            // passed, with the metadata, to a second pass over every slot from 0 to length-1.
            int bandCount = multibandTiles[n.elem].bandCount();
            RichInt$.MODULE$.to$extension0(Predef$.MODULE$.intWrapper(0), multibandTiles.length - 1)
                    .foreach$mVc$sp(new GeotrellisReaderSetAnonfunReadMultiBandTilesClosure($this, tileLayerMetadata,
                            multibandTiles, bandCount));

            if (spatialKeys.size() == 1) {
                // With one key, the result pairs the key the closure recorded with the only tile.
                // get() assumes the closure set layoutKey to a Some.
                return new Tuple2(((Option) layoutKey.elem).get(), new Some(new ArrayOps.ofRef((Object[]) multibandTiles).head()));
            } else {
                // The smallest and largest column and row bound the key grid that the merge pass
                // fills. For example, keys (3,5), (4,5), (3,6) and (4,6) give columns 3..4 and
                // rows 5..6.
                int minCol = spatialKeys.minBy(new GeotrellisReaderSetAnonfunClosure($this),
                        Ordering.Int$.MODULE$).col();
                int minRow = spatialKeys.minBy(new GeotrellisReaderSetAnonfunClosure2($this),
                        Ordering.Int$.MODULE$).row();
                int maxCol = spatialKeys.maxBy(new GeotrellisReaderSetAnonfunClosure3($this),
                        Ordering.Int$.MODULE$).col();
                int maxRow = spatialKeys.maxBy(new GeotrellisReaderSetAnonfunClosure4($this),
                        Ordering.Int$.MODULE$).row();

                // 组合这些瓦片为一个新的 MultibandTile
                Set keyTileSet = (Set) ((IterableLike) spatialKeys)
                        .zip(Predef$.MODULE$.wrapRefArray((Object[]) multibandTiles), Set$.MODULE$.canBuildFrom());
                // The band count is read again from the first slot, which by now also holds a tile
                // after the fill pass.
                int bands = ((MultibandTile) new ArrayOps.ofRef((Object[]) multibandTiles).head()).bandCount();
                Tile[] multiBandTiles = new Tile[bands];
                // One merge closure runs for each band index from 0 to bands-1. It gets the sample
                // size, the key bounds and the key-tile pairs, and writes each band's merged tile
                // into multiBandTiles.
                RichInt$.MODULE$.to$extension0(Predef$.MODULE$.intWrapper(0), bands - 1)
                        .foreach$mVc$sp(new GeotrellisReaderSetAnonfunReadMultiBandTilesClosure2($this, sampleSize, minCol,
                                minRow, maxCol, maxRow, keyTileSet, multiBandTiles));

                // The per-band merged tiles are stacked into one multiband tile, in band order.
                MultibandTile mergeTile = MultibandTile$.MODULE$.apply(multiBandTiles);
                return new Tuple2(((Option) layoutKey.elem).get(), new Some(mergeTile));
            }
        } catch (Exception e) {
            // 图层不存在
            if (!valueNotFound(e)) {
                throw GeotrellisReaderSet$class.<RuntimeException>rethrow(e);
            }
            // A missing layer is reported as null, the same result as an empty key set or no tile
            // read.
            return null;
        }
    }

    // 增加重试机制
    public static MultibandTile callWithRetrying(GeotrellisReaderSet $this, Callable<MultibandTile> readMultiBandTile) {
        // Only an IOException triggers a retry. Attempts are 100 ms apart and stop after three in
        // total, so at most about 200 ms is spent waiting. Any other failure ends the call at
        // once, wrapped in an ExecutionException.
        Retryer<MultibandTile> retryer = RetryerBuilder.<MultibandTile>newBuilder().retryIfExceptionOfType(IOException.class)
                .withWaitStrategy(WaitStrategies.fixedWait(100, TimeUnit.MILLISECONDS))
                .withStopStrategy(StopStrategies.stopAfterAttempt(3)).build();
        try {
            return retryer.call(readMultiBandTile);
        } catch (ExecutionException | RetryException e) {
            // Passes on the wrapper as it is, so a ValueNotFoundError reaches
            // readMultiBandTileByKey inside an ExecutionException, where it is turned into None.
            throw GeotrellisReaderSet$class.<RuntimeException>rethrow(e);
        }
    }

    // 获得图层瓦片范围（提供一个默认范围）
    public static Rectangle2D getDefaultBounds(GeotrellisReaderSet $this, String layerName) {
        // Uses the layer's minimum zoom. Scala Map.apply throws NoSuchElementException if the name
        // is not in the metadata reader's map.
        int zoom = BoxesRunTime.unboxToInt($this.metadataReader().layerNamesToMinZooms().apply(layerName));
        LayerId layerId = new LayerId(layerName, zoom);
        TileLayerMetadata<SpatialKey> tileLayerMetadata = $this.attributeStore()
                .readMetadata(layerId, TileLayerMetadata$.MODULE$.tileLayerMetadataDecoder(package$.MODULE$.identityComponent(),
                        SpatialKey$.MODULE$.codecForSpatialKey()));

        // The extent is the layer's full extent as stored in its metadata.
        Extent fullExtent = tileLayerMetadata.extent();
        // 构造范围对象
        double leftBottomX = fullExtent.xmin();
        double leftBottomY = fullExtent.ymin();
        double rightTopX = fullExtent.xmax();
        double rightTopY = fullExtent.ymax();
        // Rectangle2D takes its arguments in the order left, bottom, right, top.
        return new Rectangle2D(leftBottomX, leftBottomY, rightTopX, rightTopY);
    }

    // 获得所有 geotrellis 图层名称
    public static List getLayerNames(GeotrellisReaderSet $this) {
        ArrayList resultList = Lists.newArrayList();
        // An attribute store with no layers returns the new empty list at once.
        if (!$this.attributeStore().layerIds().nonEmpty()) {
            return resultList;
        }

        // 按图层名分组，过滤后逐个把名称添加到 resultList
        ((IterableLike) $this.attributeStore().layerIds()
                .groupBy(new GeotrellisReaderSetAnonfunGetLayerNamesClosure($this)).keySet()
                .filter(new GeotrellisReaderSetAnonfunGetLayerNamesClosure2($this)))
                .foreach(new GeotrellisReaderSetAnonfunGetLayerNamesClosure3($this, resultList));

        // The list is a new mutable ArrayList on every call, holding the names that passed the
        // filter.
        return resultList;
    }

    // 缓存各 layerId 对应的分辨率
    public static void cacheLayerIDWithResolution(GeotrellisReaderSet $this) {
        // Every layer id in the attribute store is passed to a closure. layerIDWithResolution
        // starts as the empty map set in $init$.
        $this.attributeStore().layerIds()
                .foreach(new GeotrellisReaderSetAnonfunCacheLayerIDWithResolutionClosure($this));
    }

    /**
     * Both caches keep at most 200 entries, and each entry is dropped 10 minutes after its last
     * access.
     */
    public static void $init$(GeotrellisReaderSet $this) {
        //缓存
        $this.com$torrerio$services$providers$util$GeotrellisReaderSet$_setter_$tileCache_$eq(CacheBuilder.newBuilder()
                .maximumSize(200).expireAfterAccess(Duration.ofMinutes(10)).build());
        $this.com$torrerio$services$providers$util$GeotrellisReaderSet$_setter_$tileCacheBySingle_$eq(CacheBuilder.newBuilder()
                .maximumSize(200).expireAfterAccess(Duration.ofMinutes(10)).build());
        // 默认 DPI 为 96
        $this.com$torrerio$services$providers$util$GeotrellisReaderSet$_setter_$DEFAULTDPI_$eq(96.0);
        // 默认瓦片分块大小
        $this.com$torrerio$services$providers$util$GeotrellisReaderSet$_setter_$layoutScheme_$eq(ZoomedLayoutScheme$.MODULE$.apply(WebMercator$.MODULE$,
                256,
                ZoomedLayoutScheme$.MODULE$.apply$default$3()));
        // Starts the resolution map empty, so it holds nothing until cacheLayerIDWithResolution
        // runs.
        $this.layerIDWithResolution_$eq(Predef$.MODULE$.Map().apply((Seq) Nil$.MODULE$));
    }
}
