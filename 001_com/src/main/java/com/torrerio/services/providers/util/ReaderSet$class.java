/*
 * Default implementations for the ReaderSet trait, each a static method that takes the
 * implementing instance as $this, for reading raster tiles, cell values and metadata from a
 * GeoTrellis attribute store and value reader. A request by layer name and resolution first picks
 * a LayerId from the layerIDWithResolution map. It then reads that level's TileLayerMetadata to
 * turn view bounds or a point into spatial keys, reads the tiles for those keys through a retrying
 * reader, and crops, stitches or resamples them. A missing value (GeoTrellis' ValueNotFoundError)
 * usually becomes None or null instead of an exception. The logger, the tile caches, the layout
 * scheme and the resolution map live on the instance and are set by $init$, so $init$ has to run
 * before any other method here.
 */
package com.torrerio.services.providers.util;

import com.github.rholder.retry.RetryException;
import com.github.rholder.retry.Retryer;
import com.github.rholder.retry.RetryerBuilder;
import com.github.rholder.retry.StopStrategies;
import com.github.rholder.retry.WaitStrategies;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.Lists;
import com.torrerio.services.components.commontypes.ColorSpaceType;
import com.torrerio.services.components.commontypes.GeoTrellisImageLayer;
import com.torrerio.services.components.commontypes.LayerDisplayMode;
import com.torrerio.services.components.commontypes.MultiBandImageLayer;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.SingleBandImageLayer;
import com.torrerio.services.providers.resource.GeotrellisProviderResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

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
import geotrellis.raster.histogram.Histogram;
import geotrellis.store.LayerHeader;
import geotrellis.store.LayerHeader$;
import geotrellis.store.LayerId;
import geotrellis.store.Reader;
import geotrellis.store.avro.AvroRecordCodec;
import geotrellis.util.package$;
import geotrellis.vector.Extent;
import geotrellis.vector.Point$;
import geotrellis.vector.Polygon$;

import io.circe.Decoder$;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;

import scala.MatchError;
import scala.None$;
import scala.Option;
import scala.Predef;
import scala.Predef$;
import scala.Some;
import scala.Tuple2;
import scala.Tuple2$mcII$sp;
import scala.Tuple3;
import scala.collection.IterableLike;
import scala.collection.Seq;
import scala.collection.TraversableLike;
import scala.collection.TraversableOnce;
import scala.collection.immutable.Iterable$;
import scala.collection.immutable.Map;
import scala.collection.immutable.Nil$;
import scala.collection.immutable.Set;
import scala.collection.immutable.Set$;
import scala.collection.immutable.Stream;
import scala.collection.immutable.Vector;
import scala.collection.mutable.ArrayOps;
import scala.math.Ordering;
import scala.reflect.ClassTag$;
import scala.runtime.BoxesRunTime;
import scala.runtime.DoubleRef;
import scala.runtime.IntRef;
import scala.runtime.ObjectRef;
import scala.runtime.RichInt$;

/**
 * Every method takes the ReaderSet instance as $this and calls back through it, so an
 * implementation that overrides one of these methods changes how the others behave too.
 */
public abstract class ReaderSet$class {
    /**
     * GeoTrellis' readers throw ValueNotFoundError, a checked exception to Java in a class that Java
     * source cannot name (it is nested in the Scala package object), without declaring it.
     */
    private static boolean valueNotFound(final Exception e) {
        // The class is matched by its runtime name because Java source cannot reference it; a
        // subclass of it would not match.
        return "geotrellis.store.package$ValueNotFoundError".equals(e.getClass().getName());
    }

    /**
     * Lets the retry library's checked exceptions propagate undeclared, as the Scala trait did.
     */
    @SuppressWarnings("unchecked")
    static <E extends Throwable> RuntimeException rethrow(final Throwable e) throws E {
        // The cast is erased at run time, so the original Throwable is thrown unchanged and
        // unwrapped; callers write "throw rethrow(e)" only to satisfy the compiler, since this
        // method never returns.
        throw (E)e;
    }

    /**
     * Delegates to getLayerNames, so an override of getLayerNames also changes what this returns.
     */
    public static List layerNames(final ReaderSet $this) {
        return $this.getLayerNames();
    }

    /**
     * Reads at most one tile: the one whose key contains the centre of viewBounds, at a level
     * whose resolution the layerIDWithResolution entry matches. If no entry matches, the result is
     * None.
     */
    public static Option readMultiBandTile(final ReaderSet $this, final String layer, final double currentResolution, final Rectangle2D viewBounds) {
        final Option layerIdOption = $this.findLayerIDByResolution(layer, currentResolution);
        if (layerIdOption.isEmpty()) {
            return (Option)None$.MODULE$;
        }
        // The found entry is a (LayerId, resolution) pair; only the LayerId is used to read the
        // level's metadata.
        final TileLayerMetadata tileMeatadata = (TileLayerMetadata)$this.attributeStore().readMetadata((LayerId)((Tuple2)layerIdOption.get())._1(), TileLayerMetadata$.MODULE$.tileLayerMetadataDecoder(package$.MODULE$.identityComponent(), SpatialKey$.MODULE$.codecForSpatialKey()));
        // The metadata's map transform converts the centre coordinate into the SpatialKey of the
        // tile that covers it.
        return $this.readMultiBandTileByKey($this.valueReader().reader((LayerId)((Tuple2)layerIdOption.get())._1(), geotrellis.store.package$.MODULE$.spatialKeyAvroFormat(), SpatialKey$.MODULE$.codecForSpatialKey(), ClassTag$.MODULE$.apply((Class)SpatialKey.class), geotrellis.store.package$.MODULE$.multibandTileCodec()), geotrellis.layer.package$.MODULE$.tileLayerMetadataToMapKeyTransform(tileMeatadata).apply(viewBounds.center().x, viewBounds.center().y));
    }

    /**
     * Runs the read through callWithRetrying. A missing value, a NullPointerException or an
     * ExecutionException gives None. Any other exception, including the RetryException raised
     * after three failed IOException attempts, propagates.
     */
    public static Option readMultiBandTileByKey(final ReaderSet $this, final Reader rasterReader, final SpatialKey spatialKey) {
        try {
            final ReaderSetAnonClosure callable = new ReaderSetAnonClosure($this, rasterReader, spatialKey);
            return (Option)new Some($this.callWithRetrying(callable));
        }
        catch (final Exception e) {
            if (valueNotFound(e) || e instanceof NullPointerException || e instanceof ExecutionException) {
                return (Option)None$.MODULE$;
            }
            throw e;
        }
    }

    /**
     * Keys that intersect the view extent, found by building a closed rectangle whose five points
     * start and end at (xmin, ymin).
     */
    public static Set findSpatialKeyByBounds(final ReaderSet $this, final Extent viewBounds, final TileLayerMetadata tileMeatadata) {
        // The fifth point repeats the first, which closes the polygon ring.
        final Polygon polygon = Polygon$.MODULE$.apply((Seq)Predef$.MODULE$.wrapRefArray((Object[])new Point[] { Point$.MODULE$.apply(viewBounds.xmin(), viewBounds.ymin()), Point$.MODULE$.apply(viewBounds.xmax(), viewBounds.ymin()), Point$.MODULE$.apply(viewBounds.xmax(), viewBounds.ymax()), Point$.MODULE$.apply(viewBounds.xmin(), viewBounds.ymax()), Point$.MODULE$.apply(viewBounds.xmin(), viewBounds.ymin()) }), Predef.DummyImplicit$.MODULE$.dummyImplicit());
        return tileMeatadata.layout().mapTransform().keysForGeometry(polygon);
    }

    /**
     * Usually one key; a point on a shared tile edge may give more, and readValue only uses the
     * result when there is exactly one.
     */
    public static Set findSpatialKeyByPoint(final ReaderSet $this, final Point point, final TileLayerMetadata tileMetadata) {
        return tileMetadata.layout().mapTransform().keysForGeometry(point);
    }

    /**
     * Builds a square tile with the same size on both axes: tileSize 256 and bands 3 give three
     * 256x256 bands of empty cells of the given cell type.
     */
    public static MultibandTile nodataMultiBandTile(final ReaderSet $this, final DataType cellType, final int bands, final int tileSize) {
        return (MultibandTile)ArrayMultibandTile$.MODULE$.empty(cellType, bands, tileSize, tileSize);
    }

    /**
     * Reads every tile under viewBounds from the level whose resolution is nearest to
     * currentResolution. It returns one multiband tile: a single tile cropped to the view, or the
     * tiles stitched band by band. The tile is resampled to at least 256x256 when resampleResult
     * is true. It returns None when there is nothing to read.
     */
    public static Option readMultiBandTiles(final ReaderSet $this, final String layer, final double currentResolution, final Rectangle2D viewBounds, final boolean resampleResult) {
        final Tuple2 tuple = $this.findLayerIDByNearestResolution(layer, currentResolution);
        // A non-null pair is destructured; a null pair ends in the MatchError at the bottom of the
        // method.
        if (tuple != null) {
            final LayerId layerId = (LayerId)tuple._1();
            // The resolution of the level actually chosen, which can differ from the requested
            // one; it is what the fill methods receive.
            final double realResolution = tuple._2$mcD$sp();
            final Tuple2 tuple2 = new Tuple2((Object)layerId, (Object)realResolution);
            final LayerId realLayerId = (LayerId)tuple2._1();
            final double currentResolution2 = tuple2._2$mcD$sp();
            // The header tells which value type the level stores, and that decides which codec the
            // tiles must be read with.
            final LayerHeader layerHeader = $this.attributeStore().readHeader(realLayerId, LayerHeader$.MODULE$.layerHeaderDecoder());
            final TileLayerMetadata tileMeatadata = (TileLayerMetadata)$this.attributeStore().readMetadata(realLayerId, TileLayerMetadata$.MODULE$.tileLayerMetadataDecoder(package$.MODULE$.identityComponent(), SpatialKey$.MODULE$.codecForSpatialKey()));
            // Rectangle2D's left, bottom, right and top become the Extent's xmin, ymin, xmax and
            // ymax, in that order.
            final Extent extent = new Extent(viewBounds.getLeft(), viewBounds.getBottom(), viewBounds.getRight(), viewBounds.getTop());
            final long t1 = System.currentTimeMillis();
            final Set spatialKeySet = $this.findSpatialKeyByBounds(extent, tileMeatadata);
            final long t2 = System.currentTimeMillis();
            $this.locLogger().debug(new scala.collection.mutable.StringBuilder().append((Object)"find spatialKeys costs ").append((Object)BoxesRunTime.boxToLong(t2 - t1)).append((Object)" ms").toString());
            // One slot per key; the fill method writes tiles into these slots through the shared
            // array.
            final MultibandTile[] multiBandTiles = new MultibandTile[spatialKeySet.size()];
            Tuple2 minIndexTilePair = null;
            // A layer stored as single-band Tile values needs the tile union codec, read by
            // fillTiles; any other value class goes to fillMultiBandTiles with the multiband
            // codec.
            if (layerHeader.valueClass().equals("geotrellis.raster.Tile")) {
                minIndexTilePair = $this.fillTiles(realLayerId, currentResolution2, viewBounds, multiBandTiles, tileMeatadata, spatialKeySet);
            }
            else {
                minIndexTilePair = $this.fillMultiBandTiles(realLayerId, currentResolution2, viewBounds, multiBandTiles, tileMeatadata, spatialKeySet);
            }
            // The fill methods return null when no slot was recorded (minIndex stayed -1) or when
            // the level has no value.
            if (minIndexTilePair == null) {
                return (Option)None$.MODULE$;
            }
            try {
                // minIndex is a slot index into multiBandTiles; minKeyOld is passed on to the
                // stitching closure.
                final int minIndex = minIndexTilePair._1$mcI$sp();
                final Option minKeyOld = (Option)minIndexTilePair._2();
                if (minIndex == -1 || multiBandTiles.length < 1) {
                    return (Option)None$.MODULE$;
                }
                // The band count is taken from the tile at minIndex, so that slot must hold a
                // tile.
                final int bandCount = multiBandTiles[minIndex].bandCount();
                // Visits every slot index from 0 to length-1 with that band count, before the
                // tiles are cropped or stitched.
                RichInt$.MODULE$.to$extension0(Predef$.MODULE$.intWrapper(0), multiBandTiles.length - 1).foreach$mVc$sp(new ReaderSetAnonfunReadMultiBandTilesClosure($this, tileMeatadata, multiBandTiles, bandCount));
                if (spatialKeySet.isEmpty()) {
                    return (Option)None$.MODULE$;
                }
                if (spatialKeySet.size() == 1) {
                    // With one key, the tile covers exactly the extent of that key. Cropping from
                    // tileExtent to the view extent keeps only the cells inside the view.
                    final Extent tileExtent = geotrellis.layer.package$.MODULE$.tileLayerMetadataToMapKeyTransform(tileMeatadata).keyToExtent((SpatialKey)spatialKeySet.head());
                    final MultibandTile croppedTile = (MultibandTile)(Object)geotrellis.raster.package$.MODULE$.withMultibandTileCropMethods((MultibandTile)new ArrayOps.ofRef((Object[])multiBandTiles).head()).crop(tileExtent, extent);
                    return resampleResult ? (Option)new Some($this.resampleTo256Pix(croppedTile)) : (Option)new Some(croppedTile);
                }
                // several keys: stitch the tiles band by band over the key range
                final int minKeyCol = ((SpatialKey)spatialKeySet.minBy(new ReaderSetAnonfunClosure($this), (Ordering)Ordering.Int$.MODULE$)).col();
                final int minKeyRow = ((SpatialKey)spatialKeySet.minBy(new ReaderSetAnonfunClosure2($this), (Ordering)Ordering.Int$.MODULE$)).row();
                final int maxKeyCol = ((SpatialKey)spatialKeySet.maxBy(new ReaderSetAnonfunClosure3($this), (Ordering)Ordering.Int$.MODULE$)).col();
                final int maxKeyRow = ((SpatialKey)spatialKeySet.maxBy(new ReaderSetAnonfunClosure4($this), (Ordering)Ordering.Int$.MODULE$)).row();
                // Pairs each key with the array slot at the same position in the set's iteration
                // order. The pairing is only right if the fill step wrote slot i for the i-th key
                // it visited in that same set.
                final Set zipKeyTiles = (Set)spatialKeySet.zip(Predef$.MODULE$.wrapRefArray((Object[])multiBandTiles), Set$.MODULE$.canBuildFrom());
                // The band count of slot 0 decides how many stitched bands are built, one per band
                // index.
                final int bandCount2 = ((MultibandTile)new ArrayOps.ofRef((Object[])multiBandTiles).head()).bandCount();
                final Tile[] stitchedTiles = new Tile[bandCount2];
                // Each band index fills one stitchedTiles entry from the key range bounds, the
                // paired tiles, the view extent and minKeyOld.
                RichInt$.MODULE$.to$extension0(Predef$.MODULE$.intWrapper(0), bandCount2 - 1).foreach$mVc$sp(new ReaderSetAnonfunReadMultiBandTilesClosure2($this, extent, minKeyOld, minKeyCol, minKeyRow, maxKeyCol, maxKeyRow, zipKeyTiles, stitchedTiles));
                // The stitched bands are joined back into one multiband tile in band order.
                return resampleResult ? (Option)new Some($this.resampleTo256Pix(MultibandTile$.MODULE$.apply(stitchedTiles))) : (Option)new Some(MultibandTile$.MODULE$.apply(stitchedTiles));
            }
            catch (final Exception e) {
                // A value missing during cropping or stitching gives None; any other exception
                // propagates.
                if (valueNotFound(e)) {
                    return (Option)None$.MODULE$;
                }
                throw e;
            }
        }
        // Reached only when the pair from findLayerIDByNearestResolution is null.
        throw new MatchError((Object)tuple);
    }

    /**
     * Default for readMultiBandTiles' fourth parameter, resampleResult, so callers that leave it
     * out get resampling.
     */
    public static boolean readMultiBandTiles$default$4(final ReaderSet $this) {
        return true;
    }

    /**
     * Reads single-band tiles for every key into multiBandTiles. It returns (minIndex, minKeyOld),
     * or null when minIndex stays -1 or the level holds no value. currentResolution and viewBounds
     * are not used here.
     */
    public static Tuple2 fillTiles(final ReaderSet $this, final LayerId layerId, final double currentResolution, final Rectangle2D viewBounds, final MultibandTile[] multiBandTiles, final TileLayerMetadata tileMeatadata, final Set spatialKeySet) {
        try {
            final Reader rasterSeqReader = $this.valueReader().reader(layerId, geotrellis.store.package$.MODULE$.spatialKeyAvroFormat(), SpatialKey$.MODULE$.codecForSpatialKey(), ClassTag$.MODULE$.apply((Class)SpatialKey.class), (AvroRecordCodec)geotrellis.store.package$.MODULE$.tileUnionCodec());
            // index, minKeyOld and minIndex are mutable cells shared with the per-key closure. The
            // closure can update them, and the result is read from them after the loop.
            final IntRef index = IntRef.create(0);
            final ObjectRef minKeyOld = ObjectRef.create((Option)None$.MODULE$);
            final IntRef minIndex = IntRef.create(-1);
            spatialKeySet.foreach(new ReaderSetAnonfunFillTilesClosure($this, rasterSeqReader, index, minKeyOld, minIndex, layerId, multiBandTiles, tileMeatadata));
            // minIndex -1 means no slot was recorded, which readMultiBandTiles treats as "nothing
            // to read".
            return (minIndex.elem == -1) ? null : new Tuple2((Object)BoxesRunTime.boxToInteger(minIndex.elem), (Object)(Option)minKeyOld.elem);
        }
        catch (final Exception e) {
            if (valueNotFound(e)) {
                return null;
            }
            throw e;
        }
    }

    /**
     * The single-band version of readMultiBandTileByKey: a missing value, a NullPointerException
     * or an ExecutionException gives None, and everything else, including RetryException,
     * propagates.
     */
    public static Option readTileByKey(final ReaderSet $this, final Reader rasterReader, final SpatialKey spatialKey) {
        try {
            final ReaderSetAnonClosure3 callable = new ReaderSetAnonClosure3($this, rasterReader, spatialKey);
            return (Option)new Some($this.callWithRetryingByTile(callable));
        }
        catch (final Exception e) {
            if (valueNotFound(e) || e instanceof NullPointerException || e instanceof ExecutionException) {
                return (Option)None$.MODULE$;
            }
            throw e;
        }
    }

    /**
     * Builds a new retryer on every call. Only an IOException from the callable triggers a retry,
     * with a 100 ms pause between attempts and at most three attempts. So at most about 200 ms of
     * waiting is added before a RetryException.
     */
    public static Tile callWithRetryingByTile(final ReaderSet $this, final Callable callable) {
        final Retryer retryer = RetryerBuilder.newBuilder().retryIfExceptionOfType((Class)IOException.class).withWaitStrategy(WaitStrategies.fixedWait(100L, TimeUnit.MILLISECONDS)).withStopStrategy(StopStrategies.stopAfterAttempt(3)).build();
        try {
            return (Tile)retryer.call(callable);
        }
        catch (final ExecutionException | RetryException e) {
            // ExecutionException (any other failure of the callable) and RetryException escape
            // undeclared, wrapped by the retry library, not as the original exception.
            throw ReaderSet$class.<RuntimeException>rethrow(e);
        }
    }

    /**
     * The multiband version of fillTiles: same shared cells, same result pair, and null when
     * nothing was recorded or the level holds no value.
     */
    public static Tuple2 fillMultiBandTiles(final ReaderSet $this, final LayerId layerId, final double currentResolution, final Rectangle2D viewBounds, final MultibandTile[] multiBandTiles, final TileLayerMetadata tileMeatadata, final Set spatialKeySet) {
        try {
            // Unlike fillTiles, this uses the multiband codec, which matches layers whose header
            // value class is not geotrellis.raster.Tile.
            final Reader rasterSeqReader = $this.valueReader().reader(layerId, geotrellis.store.package$.MODULE$.spatialKeyAvroFormat(), SpatialKey$.MODULE$.codecForSpatialKey(), ClassTag$.MODULE$.apply((Class)SpatialKey.class), geotrellis.store.package$.MODULE$.multibandTileCodec());
            final IntRef index = IntRef.create(0);
            final IntRef minIndex = IntRef.create(-1);
            final ObjectRef minKeyOld = ObjectRef.create((Option)None$.MODULE$);
            spatialKeySet.foreach(new ReaderSetAnonfunFillMultiBandTilesClosure($this, rasterSeqReader, index, minIndex, minKeyOld, layerId, multiBandTiles, tileMeatadata));
            return (minIndex.elem == -1) ? null : new Tuple2((Object)BoxesRunTime.boxToInteger(minIndex.elem), (Object)(Option)minKeyOld.elem);
        }
        catch (final Exception e) {
            if (valueNotFound(e)) {
                return null;
            }
            throw e;
        }
    }

    /**
     * Always reads at resolution 0.0 without resampling, so the nearest level's native cells are
     * returned. Metadata is read from the level the tile came from. Returns null when no tile is found, or
     * when metadata is missing or the tile has no bands.
     */
    public static ArrayList readValues(final ReaderSet $this, final String layer, final Rectangle2D bounds) {
        // Resolution 0.0 picks the level with the resolution closest to zero among those that
        // findLayerIDByNearestResolution considers.
        final Option option = $this.readMultiBandTiles(layer, 0.0, bounds, false);
        if (option.isEmpty()) {
            $this.locLogger().debug(new scala.collection.mutable.StringBuilder().append((Object)"no tile found for current request ,viewBounds is :").append((Object)bounds).toString());
            return null;
        }
        // Repeats the nearest-resolution lookup with the same arguments that readMultiBandTiles
        // used, so the metadata belongs to the same level.
        final LayerId tileLayerId = $this.findLayerIDByNearestResolution(layer, 0.0)._1();
        final TileLayerMetadata metadata = (TileLayerMetadata)$this.attributeStore().readMetadata(tileLayerId, TileLayerMetadata$.MODULE$.tileLayerMetadataDecoder(package$.MODULE$.identityComponent(), SpatialKey$.MODULE$.codecForSpatialKey()));
        final MultibandTile multibandTile = (MultibandTile)option.get();
        if (multibandTile != null && metadata != null && multibandTile.bandCount() >= 1) {
            // The top-left corner of the bounds, mapped to world grid col/row of that level, is
            // the origin the row closure works from.
            final Point extPoint = Point$.MODULE$.apply(bounds.getLeft(), bounds.getTop());
            final Tuple2 tuple = TileLayerMetadata$.MODULE$.toLayoutDefinition(metadata).toRasterExtent().mapToGrid$mcI$sp(extPoint);
            if (tuple == null) {
                throw new MatchError((Object)tuple);
            }
            final int worldOriginCol = tuple._1$mcI$sp();
            final int worldOriginRow = tuple._2$mcI$sp();
            final Tuple2 colRow = new Tuple2$mcII$sp(worldOriginCol, worldOriginRow);
            final int col = colRow._1$mcI$sp();
            final int row = colRow._2$mcI$sp();
            final ArrayList valueArrayList = new ArrayList();
            final Tile tile = multibandTile.band(0);
            // Visits each row index of band 0 from 0 to rows-1. Only band 0 is read, whatever the
            // band count.
            RichInt$.MODULE$.until$extension0(Predef$.MODULE$.intWrapper(0), BoxesRunTime.unboxToInt(tile.rows())).foreach(new ReaderSetAnonfunReadValuesClosure($this, col, row, valueArrayList, tile));
            return valueArrayList;
        }
        return null;
    }

    /**
     * Returns (cell value of band 0, col offset, row offset) for map coordinate (x, y). The
     * offsets count cells from the layer's north-west corner. The result is null when the point
     * does not fall in exactly one key, or when the tile is missing or has no bands.
     */
    public static Tuple3 readValue(final ReaderSet $this, final String layer, final double x, final double y) {
        // The level comes from findLayerID, not from a resolution lookup.
        final LayerId layerId = $this.findLayerID(layer);
        try {
            final TileLayerMetadata tileMeatadata = (TileLayerMetadata)$this.attributeStore().readMetadata(layerId, TileLayerMetadata$.MODULE$.tileLayerMetadataDecoder(package$.MODULE$.identityComponent(), SpatialKey$.MODULE$.codecForSpatialKey()));
            final Reader rasterReader = $this.valueReader().reader(layerId, geotrellis.store.package$.MODULE$.spatialKeyAvroFormat(), SpatialKey$.MODULE$.codecForSpatialKey(), ClassTag$.MODULE$.apply((Class)SpatialKey.class), geotrellis.store.package$.MODULE$.multibandTileCodec());
            final long t1 = System.currentTimeMillis();
            final Set spatialKeySet = $this.findSpatialKeyByPoint(Point$.MODULE$.apply(x, y), tileMeatadata);
            // The point's col/row on the level's world grid; both are later made relative to the
            // tile and to the layer origin.
            final Tuple2 tuple = TileLayerMetadata$.MODULE$.toLayoutDefinition(tileMeatadata).toRasterExtent().mapToGrid$mcI$sp(Point$.MODULE$.apply(x, y));
            if (tuple == null) {
                throw new MatchError((Object)tuple);
            }
            final int reprojectCol = tuple._1$mcI$sp();
            final int reprojectRow = tuple._2$mcI$sp();
            final Tuple2 colRow = new Tuple2$mcII$sp(reprojectCol, reprojectRow);
            final int col = colRow._1$mcI$sp();
            final int row = colRow._2$mcI$sp();
            // The grid col/row of the layer extent's north-west corner, subtracted below so the
            // returned position starts at 0,0 at the layer's top-left.
            final Tuple2 tuple3 = TileLayerMetadata$.MODULE$.toLayoutDefinition(tileMeatadata).toRasterExtent().mapToGrid$mcI$sp(tileMeatadata.extent().northWest());
            if (tuple3 == null) {
                throw new MatchError((Object)tuple3);
            }
            final int originCol = tuple3._1$mcI$sp();
            final int originRow = tuple3._2$mcI$sp();
            final Tuple2 originColRow = new Tuple2$mcII$sp(originCol, originRow);
            final int originCol2 = originColRow._1$mcI$sp();
            final int originRow2 = originColRow._2$mcI$sp();
            final long t2 = System.currentTimeMillis();
            $this.locLogger().debug(new scala.collection.mutable.StringBuilder().append((Object)"find spatialKeys costs ").append((Object)BoxesRunTime.boxToLong(t2 - t1)).append((Object)" ms").toString());
            MultibandTile multiBandTile = null;
            // A mutable cell so the cache loader closure can read the chosen key.
            final ObjectRef spatialKey = ObjectRef.create((SpatialKey)null);
            if (spatialKeySet.size() == 1) {
                spatialKey.elem = (SpatialKey)spatialKeySet.head();
                final ReaderSet.TileCacheKey cacheKey = new ReaderSet.TileCacheKey($this, layerId, (SpatialKey)spatialKey.elem);
                // Guava's cache runs the loader only when this layer and key pair is missing or
                // expired. The cached value is an Option, so a cached None is returned without a
                // new read.
                final Option multiBandTileOption = (Option)$this.tileCache().get((Object)cacheKey, new ReaderSetAnonClosure5($this, rasterReader, spatialKey));
                if (multiBandTileOption.isEmpty()) {
                    multiBandTile = null;
                }
                else {
                    multiBandTile = (MultibandTile)multiBandTileOption.get();
                }
            }
            if (multiBandTile == null || multiBandTile.bandCount() < 1) {
                return null;
            }
            // pixel position inside the tile of the found key
            final int xIndex = col - ((SpatialKey)spatialKey.elem).col() * BoxesRunTime.unboxToInt(multiBandTile.cols());
            final int yIndex = row - ((SpatialKey)spatialKey.elem).row() * BoxesRunTime.unboxToInt(multiBandTile.rows());
            final Tile tile = multiBandTile.band(0);
            return new Tuple3((Object)BoxesRunTime.boxToDouble(tile.getDouble(xIndex, yIndex)), (Object)BoxesRunTime.boxToInteger(col - originCol2), (Object)BoxesRunTime.boxToInteger(row - originRow2));
        }
        catch (final Exception e) {
            if (valueNotFound(e)) {
                return null;
            }
            // Any exception other than a missing value propagates unchanged through rethrow.
            throw ReaderSet$class.<RuntimeException>rethrow(e);
        }
    }

    /**
     * Returns the tile unchanged only when both sides are at least 256. For example, 300x300 stays
     * as it is, while 512x200 becomes 256x256, which distorts the aspect ratio.
     */
    public static MultibandTile resampleTo256Pix(final ReaderSet $this, final MultibandTile multiBandTile) {
        if (BoxesRunTime.unboxToInt(multiBandTile.cols()) >= 256 && BoxesRunTime.unboxToInt(multiBandTile.rows()) >= 256) {
            return multiBandTile;
        }
        return (MultibandTile)geotrellis.raster.package$.MODULE$.withMultibandResampleMethods(multiBandTile).resample(256, 256);
    }

    /**
     * The same retry policy as callWithRetryingByTile (IOException only, 100 ms fixed wait, three
     * attempts), with the result cast to MultibandTile.
     */
    public static MultibandTile callWithRetrying(final ReaderSet $this, final Callable callable) {
        final Retryer retryer = RetryerBuilder.newBuilder().retryIfExceptionOfType((Class)IOException.class).withWaitStrategy(WaitStrategies.fixedWait(100L, TimeUnit.MILLISECONDS)).withStopStrategy(StopStrategies.stopAfterAttempt(3)).build();
        try {
            return (MultibandTile)retryer.call(callable);
        }
        catch (final ExecutionException | RetryException e) {
            throw ReaderSet$class.<RuntimeException>rethrow(e);
        }
    }

    public static Rectangle2D getDefaultBounds(final ReaderSet $this, final String layerName) {
        // Scala Map apply throws NoSuchElementException for a layer name that has no minimum zoom
        // entry.
        final int minZoom = BoxesRunTime.unboxToInt($this.metadataReader().layerNamesToMinZooms().apply((Object)layerName));
        final LayerId layerId = new LayerId(layerName, minZoom);
        final TileLayerMetadata metadata = (TileLayerMetadata)$this.attributeStore().readMetadata(layerId, TileLayerMetadata$.MODULE$.tileLayerMetadataDecoder(package$.MODULE$.identityComponent(), SpatialKey$.MODULE$.codecForSpatialKey()));
        final Extent extent = metadata.extent();
        // The extent of the minimum-zoom level is returned as (xmin, ymin, xmax, ymax).
        return new Rectangle2D(extent.xmin(), extent.ymin(), extent.xmax(), extent.ymax());
    }

    public static String getWKT(final ReaderSet $this, final String layerName) {
        final int minZoom = BoxesRunTime.unboxToInt($this.metadataReader().layerNamesToMinZooms().apply((Object)layerName));
        final LayerId layerId = new LayerId(layerName, minZoom);
        final TileLayerMetadata metadata = (TileLayerMetadata)$this.attributeStore().readMetadata(layerId, TileLayerMetadata$.MODULE$.tileLayerMetadataDecoder(package$.MODULE$.identityComponent(), SpatialKey$.MODULE$.codecForSpatialKey()));
        // toWKT gives an Option; get throws when the CRS has no WKT form.
        return metadata.crs().toWKT().get();
    }

    public static List getLayerNames(final ReaderSet $this) {
        final ArrayList layerNames = Lists.newArrayList();
        // Grouping runs only when the store lists at least one layer id; otherwise the empty list
        // is returned.
        if ($this.attributeStore().layerIds().nonEmpty()) {
            // The layer ids are grouped by the key the closure computes; the keys that pass the
            // filter are then added to layerNames.
            final Map groupLayerMap = (Map)$this.attributeStore().layerIds().groupBy(new ReaderSetAnonfunGetLayerNamesClosure($this));
            final Set layerNamesSet = (Set)groupLayerMap.keySet().filter(new ReaderSetAnonfunGetLayerNamesClosure2($this));
            ((IterableLike)layerNamesSet).foreach(new ReaderSetAnonfunGetLayerNamesClosure3($this, layerNames));
        }
        return (List)layerNames;
    }

    public static GeoTrellisImageLayer getGeoTrellisImageLayer(final ReaderSet $this) {
        try {
            // Only the first layer id the store lists is inspected; head throws on an empty store,
            // which the catch turns into a default layer.
            final LayerId firstLayerID = $this.attributeStore().layerIds().head();
            final LayerHeader layerHeader = $this.attributeStore().readHeader(firstLayerID, LayerHeader$.MODULE$.layerHeaderDecoder());
            // A single-band value class is decided from the header alone, without reading a tile.
            if (layerHeader.valueClass().equals("geotrellis.raster.Tile")) {
                final SingleBandImageLayer layer = new SingleBandImageLayer();
                ((GeoTrellisImageLayer)layer).displayMode = LayerDisplayMode.SINGLE;
                layer.bandIndex = 0;
                return (GeoTrellisImageLayer)layer;
            }
            final Reader valueReader = $this.valueReader().reader(firstLayerID, geotrellis.store.package$.MODULE$.spatialKeyAvroFormat(), SpatialKey$.MODULE$.codecForSpatialKey(), ClassTag$.MODULE$.apply((Class)SpatialKey.class), geotrellis.store.package$.MODULE$.multibandTileCodec());
            // Reads the tile at key (0, 0) to count bands. If it is absent, get throws
            // NoSuchElementException, which the catch below handles.
            final Option tileOption = $this.readMultiBandTileByKey(valueReader, new SpatialKey(0, 0));
            final MultibandTile tile = (MultibandTile)tileOption.get();
            final int bandCount = tile.bandCount();
            switch (bandCount) {
                case 1: {
                    final SingleBandImageLayer layer2 = new SingleBandImageLayer();
                    layer2.bandIndex = 0;
                    ((GeoTrellisImageLayer)layer2).displayMode = LayerDisplayMode.SINGLE;
                    return (GeoTrellisImageLayer)layer2;
                }
                case 2: {
                    final MultiBandImageLayer layer3 = new MultiBandImageLayer();
                    ((GeoTrellisImageLayer)layer3).displayMode = LayerDisplayMode.COMBINE;
                    layer3.colorSpaceType = ColorSpaceType.RGB;
                    // With two bands, band 0 is repeated in the third display slot so three
                    // indexes are still given.
                    layer3.displayBandIndexes = new int[] { 0, 1, 0 };
                    return (GeoTrellisImageLayer)layer3;
                }
                // Three or more bands show bands 0, 1 and 2. A tile that reports zero bands also
                // lands here.
                default: {
                    final MultiBandImageLayer layer3 = new MultiBandImageLayer();
                    ((GeoTrellisImageLayer)layer3).displayMode = LayerDisplayMode.COMBINE;
                    layer3.colorSpaceType = ColorSpaceType.RGB;
                    layer3.displayBandIndexes = new int[] { 0, 1, 2 };
                    return (GeoTrellisImageLayer)layer3;
                }
            }
        }
        catch (final Exception ex) {
            // Every failure is logged with its stack trace and replaced by a plain
            // GeoTrellisImageLayer, so callers never see the exception.
            $this.locLogger().warn(ex.getMessage(), (Throwable)ex);
            return new GeoTrellisImageLayer();
        }
    }

    public static Option defaultHistogram(final ReaderSet $this, final String layerName) {
        Option histogram;
        try {
            final LayerId firstLayerID = $this.attributeStore().layerIds().head();
            // The histograms are read from the "histogram" attribute of the first layer id the
            // store lists.
            final Vector layerHistograms = (Vector)$this.valueReader().attributeStore().read(firstLayerID, "histogram", Decoder$.MODULE$.decodeVector(geotrellis.raster.package$.MODULE$.histogramDoubleDecoder()));
            // this check has no effect; an empty vector fails at apply(0) and ends in the catch below
            if (layerHistograms.size() < 1) {
                final None$ none = None$.MODULE$;
            }
            // minMaxValues already returns an Option, which stays None for a histogram with no
            // values.
            histogram = ((Histogram)layerHistograms.apply(0)).minMaxValues();
        }
        catch (final Exception ex) {
            // Any failure (no layers, no attribute, decoding error, empty vector) gives None.
            histogram = (Option)None$.MODULE$;
        }
        return histogram;
    }

    public static void cacheLayerIDWithResolution(final ReaderSet $this) {
        // Visits every layer id in the attribute store. The resolution lookups below all read
        // layerIDWithResolution, which $init$ starts as an empty map.
        $this.attributeStore().layerIds().foreach(new ReaderSetAnonfunCacheLayerIDWithResolutionClosure($this));
    }

    public static List supportResolutions(final ReaderSet $this, final String layerName) {
        final ArrayList supportResolutions = Lists.newArrayList();
        // resolutions of the layer, sorted from largest to smallest
        new ArrayOps.ofDouble((double[])new ArrayOps.ofDouble((double[])new ArrayOps.ofDouble((double[])((TraversableOnce)((TraversableLike)$this.layerIDWithResolution().filter(new ReaderSetAnonfunSupportResolutionsClosure2($this, layerName))).map(new ReaderSetAnonfunSupportResolutionsClosure3($this), Iterable$.MODULE$.canBuildFrom())).toArray(ClassTag$.MODULE$.Double())).sorted((Ordering)Ordering.Double$.MODULE$)).reverse()).foreach(new ReaderSetAnonfunSupportResolutionsClosure($this, supportResolutions));
        return (List)supportResolutions;
    }

    public static Option findLayerIDByResolution(final ReaderSet $this, final String layer, final double expectRes) {
        // Returns the first map entry, a (LayerId, resolution) pair, that the closure accepts for
        // this layer and expected resolution; None when no entry is accepted.
        return $this.layerIDWithResolution().find(new ReaderSetAnonfunClosure6($this, layer, expectRes));
    }

    public static Tuple2 findLayerIDByNearestResolution(final ReaderSet $this, final String layer, final double expectRes) {
        // Starting state: a placeholder LayerId("notfind", 0), resolution -1.0 and distance
        // Double.MAX_VALUE. If no entry passes the layer filter, the loop never runs and the
        // placeholder pair is returned.
        final Tuple3 tuple = new Tuple3((Object)new LayerId("notfind", 0), (Object)BoxesRunTime.boxToDouble(-1.0), (Object)BoxesRunTime.boxToDouble(Double.MAX_VALUE));
        if (tuple == null) {
            throw new MatchError((Object)tuple);
        }
        final LayerId layerId = (LayerId)tuple._1();
        final double currentResolution = BoxesRunTime.unboxToDouble(tuple._2());
        final double distance = BoxesRunTime.unboxToDouble(tuple._3());
        if (layerId == null) {
            throw new MatchError((Object)tuple);
        }
        final Tuple3 tuple2 = new Tuple3((Object)layerId, (Object)BoxesRunTime.boxToDouble(currentResolution), (Object)BoxesRunTime.boxToDouble(distance));
        // Mutable cells that the per-entry closure can update while it compares each candidate's
        // resolution against expectRes.
        final ObjectRef realLayerID = ObjectRef.create((LayerId)tuple2._1());
        final DoubleRef real_res = DoubleRef.create(BoxesRunTime.unboxToDouble(tuple2._2()));
        final DoubleRef minDistance = DoubleRef.create(BoxesRunTime.unboxToDouble(tuple2._3()));
        ((Stream)$this.layerIDWithResolution().toStream().filter(new ReaderSetAnonfunFindLayerIDByNearestResolutionClosure($this, layer))).foreach(new ReaderSetAnonfunFindLayerIDByNearestResolutionClosure2($this, realLayerID, real_res, minDistance, expectRes));
        // Whatever the cells hold after the loop becomes the (LayerId, resolution) pair that
        // callers destructure.
        return new Tuple2((Object)(LayerId)realLayerID.elem, (Object)BoxesRunTime.boxToDouble(real_res.elem));
    }

    public static LayerId findLayerID(final ReaderSet $this, final String layer) {
        ((TraversableLike)$this.layerIDWithResolution()).flatMap(new ReaderSetAnonfunFindLayerIDClosure($this), Iterable$.MODULE$.canBuildFrom());
        // When no entry matches, the fallback closure decides the value, and its first element is
        // taken as the LayerId.
        final Tuple2 findValue = (Tuple2)$this.layerIDWithResolution().find(new ReaderSetAnonfunFindLayerIDClosure2($this, layer)).getOrElse(new ReaderSetAnonfunFindLayerIDClosure3($this));
        return (LayerId)findValue._1();
    }

    public static void $init$(final ReaderSet $this) {
        // The resource must be set before the next line, because the logger is built from
        // $this.resource().
        $this.com$torrerio$services$providers$util$ReaderSet$_setter_$resource_$eq(new ResourceManager(GeotrellisProviderResource.class));
        $this.com$torrerio$services$providers$util$ReaderSet$_setter_$locLogger_$eq(LogUtil.getLocLogger(GeotrellisProviderResource.class, $this.resource()));
        // Both tile caches keep at most 200 entries and drop an entry 10 minutes after its last
        // access.
        $this.com$torrerio$services$providers$util$ReaderSet$_setter_$tileCache_$eq(CacheBuilder.newBuilder().maximumSize(200L).expireAfterAccess(Duration.ofMinutes(10L)).build());
        $this.com$torrerio$services$providers$util$ReaderSet$_setter_$tileCacheBySingle_$eq(CacheBuilder.newBuilder().maximumSize(200L).expireAfterAccess(Duration.ofMinutes(10L)).build());
        $this.com$torrerio$services$providers$util$ReaderSet$_setter_$DEFAULTDPI_$eq(96.0);
        // The layout scheme uses Web Mercator with 256-pixel tiles and the scheme's default third
        // argument.
        $this.com$torrerio$services$providers$util$ReaderSet$_setter_$layoutScheme_$eq(ZoomedLayoutScheme$.MODULE$.apply(WebMercator$.MODULE$, 256, ZoomedLayoutScheme$.MODULE$.apply$default$3()));
        // The resolution map starts empty, so resolution lookups find nothing until it is filled.
        $this.layerIDWithResolution_$eq(Predef$.MODULE$.Map().apply((Seq)Nil$.MODULE$));
        // A tolerance of 1e-6 stored for comparing resolutions.
        $this.com$torrerio$services$providers$util$ReaderSet$_setter_$com$torrerio$services$providers$util$ReaderSet$$RESOLUTION_PRECESION_$eq(1.0E-6);
    }
}
