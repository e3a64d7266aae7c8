/*
 * Caches rendered map images as 3×3 groups of equally sized tiles in a Guava cache. getKey places
 * the requested view in a tile grid anchored at the map bounds' top-left corner and builds a
 * TileGroupKey for the group holding it. getTileImage looks that group up and, on a miss, runs the
 * caller's Callable once to render the whole group, which splitIntoTiles cuts into nine tiles.
 * buildTileImage then picks the tile under the request's viewBounds. Keys compare by group index
 * and rendering settings rather than group bounds, while clear drops groups by their bounds.
 */
package com.torrerio.services.providers;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.torrerio.services.components.commontypes.Color;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.MapImage;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSysType;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.RectifyType;
import com.torrerio.services.components.commontypes.TrackingLayer;
import com.torrerio.services.util.LogUtil;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.slf4j.cal10n.LocLogger;

/**
 *
 * 基于google guava cache
 * 实现的分块缓存,缓存内容为一定范围的一组tile
 *
 */
public class MapTileImageCache {
    private static LocLogger logger = LogUtil.getLocLogger(UGCMapProvider.class);
    /**
     * At most 1000 tile groups are kept. Keys compare by equals; the tile images are held softly,
     * so the collector may still reclaim them when memory runs short.
     */
    private volatile Cache<TileGroupKey, CacheContent> tileCache = CacheBuilder.newBuilder().softValues().maximumSize(1000).build();

    /**
     * A group is groupSize tiles per side, so nine tiles.
     */
    private final static int groupSize = 3;

    public TileGroupKey getKey(MapParameter mapParam, ImageOutputOption outputOption) {
        // Columns count rightward and rows downward from the top-left corner of the map bounds.
        Point2D origin = new Point2D(mapParam.bounds.getLeft(), mapParam.bounds.getTop());
        Rectangle2D viewBounds = mapParam.viewBounds;
        Point2D center = mapParam.center;

        // BYCENTERANDMAPSCALE rewrites the caller's viewBounds in place so they centre on center
        // with unchanged size. BYVIEWBOUNDS takes the centre from the view bounds. Any other type
        // uses mapParam.center as given.
        if (mapParam.rectifyType == RectifyType.BYCENTERANDMAPSCALE) {
            double dWidth, dHeight;
            dWidth = viewBounds.width();
            dHeight = viewBounds.height();

            viewBounds.leftBottom.x = center.x - dWidth / 2;
            viewBounds.leftBottom.y = center.y - dHeight / 2;
            viewBounds.rightTop.x = center.x + dWidth / 2;
            viewBounds.rightTop.y = center.y + dHeight / 2;

        } else if (mapParam.rectifyType == RectifyType.BYVIEWBOUNDS) {
            center = viewBounds.center();
        }

        // The tile containing the centre is found by floored division, so positions left of or
        // below the origin get negative indexes. Example: origin.x 0, width 100 and center.x 750
        // give leftIndex 7.
        int leftIndex = (int) Math.floor((center.x - origin.x) / viewBounds.width());
        int topIndex = (int) Math.floor((origin.y - center.y) / viewBounds.height());

        int iLeftGroupIndex = leftIndex % groupSize;
        int iTopGroupIndex = topIndex % groupSize;
        // left,top
        iLeftGroupIndex = iLeftGroupIndex == 0 ? leftIndex : (leftIndex >= 0 ? leftIndex - iLeftGroupIndex : leftIndex - groupSize - iLeftGroupIndex);
        // Together with the line above, this rounds each index down to a multiple of groupSize,
        // the group's first tile; Java's % keeps the dividend's sign. Examples: 7 gives 7%3=1 and
        // then 6; -1 gives -1-3+1=-3; -4 gives -4-3+1=-6; a zero remainder, as for -3, keeps the
        // index unchanged.
        iTopGroupIndex = iTopGroupIndex == 0 ? topIndex : (topIndex >= 0 ? topIndex - iTopGroupIndex : topIndex - groupSize - iTopGroupIndex);
        Point groupIdx = new Point(iLeftGroupIndex, iTopGroupIndex);
        // group bounds
        double nLeftForGroup = viewBounds.getLeft() + (iLeftGroupIndex - leftIndex) * viewBounds.width();
        // The group edges are the view edges shifted to the group's first tile. With leftIndex 7,
        // group 6, view left 700 and width 100, the group left is 600. With topIndex 4 and group
        // 3, the group top sits one height above the view top. Right and bottom then add three
        // widths and three heights.
        double nTopForGroup = viewBounds.getTop() + (topIndex - iTopGroupIndex) * viewBounds.height();
        double nRightForGroup = nLeftForGroup + viewBounds.width() * groupSize;
        double nBottomForGroup = nTopForGroup - viewBounds.height() * groupSize;

        // The constructor takes left, bottom, right and top in that order.
        Rectangle2D groupbounds = new Rectangle2D(nLeftForGroup, nBottomForGroup, nRightForGroup, nTopForGroup);

        return new TileGroupKey(groupIdx, groupbounds, mapParam, outputOption);
    }

    /**
     * 从缓存中获取对应的对象，并使用MapParameter转换后输出。若缓存内没有指定key的对象，则返回null。
     */
    public TileImageContent getTileImage(TileGroupKey key, MapParameter mapParm) {
        return getTileImageFromCache(key, mapParm);
    }

    /**
     * 使用给定的key，从缓存中获取数据转换后输出，若key对应的值不在缓存中，则通过给定的对象compuateCache计算存入缓存，再转换并输出。
     * @param mapParm
     * @param computeCache 若key不存在在缓存中，所用于计算数据的对象
     * @return MapParameter定义的size大小的对象
     */
    public TileImageContent getTileImage(TileGroupKey tilekey, MapParameter mapParm, Callable<MapImage> computeCache) {
        TileImageContent tileimage = null;
        // A hit is served without calling computeCache.
        tileimage = getTileImageFromCache(tilekey, mapParm);
        if (tileimage != null) {
            return tileimage;
        }

        CacheContent cacheContent = null;
        ComputeCacheAndUpdateTask task = new ComputeCacheAndUpdateTask(computeCache, tilekey);
        try {
            // Guava runs the task only when the key is absent, and concurrent callers for the same
            // key wait for that single load. Checked exceptions from computeCache arrive as
            // ExecutionException, which is logged and turned into null.
            cacheContent = tileCache.get(tilekey, task);
        } catch (ExecutionException e) {
            logger.warn("ComputeCache ExecutionException and return null");
            logger.debug("ComputeCache ExecutionException", e);
            return null;
        }
        return buildTileImage(cacheContent, tilekey, mapParm);
    }

    private TileImageContent getTileImageFromCache(TileGroupKey key, MapParameter mapParm) {
        TileImageContent tileimage = null;
        CacheContent tiles = tileCache.getIfPresent(key);
        tileimage = buildTileImage(tiles, key, mapParm);
        return tileimage;
    }

    private TileImageContent buildTileImage(CacheContent cacheContent, TileGroupKey tilekey, MapParameter mapParm) {
        TileImageContent tileimage = null;
        if (cacheContent == null || cacheContent.tiles == null)
            return null;

        // The requested view's column and row within the group are rounded to absorb
        // floating-point drift. Example: view left 700, group left 600 and width 100 give column
        // 1; a group top one height above the view top gives row 1; the index is then 1*3+1 = 4,
        // the middle tile.
        double col = (mapParm.viewBounds.getLeft() - tilekey.groupbounds.getLeft()) / mapParm.viewBounds.width();
        int xid = (int) Math.round(col);

        double row = (tilekey.groupbounds.getTop() - mapParm.viewBounds.getTop()) / mapParm.viewBounds.height();
        int yid = (int) Math.round(row);
        // This is the same row-major order that splitIntoTiles fills.
        MapImage unit = cacheContent.tiles[yid * tilekey.getGroupSize() + xid];

        // The content's hashcode travels with the chosen tile.
        tileimage = new TileImageContent(cacheContent.ugcHashcode, unit);
        return tileimage;
    }

    public void dispose() {
        // Runs the cache's pending maintenance, such as purging entries whose soft values were
        // collected.
        tileCache.cleanUp();
    }

    /**
     * Drops the tile groups that lie within the given bounds, or all of them when no bounds are
     * given.
     */
    public void clear(Rectangle2D bounds) {
        for (TileGroupKey key : tileCache.asMap().keySet()) {
            // Only groups lying wholly inside bounds are dropped, and null drops every group.
            if (bounds == null || bounds.contains(key.groupbounds)) {
                tileCache.invalidate(key);
            }
        }
    }

    class ComputeCacheAndUpdateTask implements Callable<CacheContent> {
        private Callable<MapImage> computeCacheTask;
        private TileGroupKey groupKey;

        ComputeCacheAndUpdateTask(Callable<MapImage> computeCacheTask, TileGroupKey tilegroupkey) {
            this.computeCacheTask = computeCacheTask;
            this.groupKey = tilegroupkey;
        }

        @Override
        public CacheContent call() throws Exception {
            // The callable must render the entire group at least groupSize tiles wide and high, or
            // getSubimage in splitIntoTiles fails.
            MapImage result = this.computeCacheTask.call();
            MapImage tiles[] = splitIntoTiles(groupKey, result);
            if (null != tiles) {
                // The new content copies the key's ugcHashcode.
                CacheContent newContent = new CacheContent(groupKey.ugcHashcode, tiles);
                return newContent;
            } else
                return null;
        }
    }

    static class CacheContent {
        MapImage tiles[];
        String ugcHashcode;

        public CacheContent(String ugcHashcode, MapImage[] tileImages) {
            this.tiles = tileImages;
            this.ugcHashcode = ugcHashcode;
        }
    }

    /**
     * Pairs one tile image with the hashcode of the group it came from.
     */
    protected static class TileImageContent {
        public TileImageContent(String hashcode, MapImage image) {
            this.ugcHashcode = hashcode;
            this.tileImage = image;
        }

        MapImage tileImage;
        String ugcHashcode;
    }

    MapImage[] splitIntoTiles(TileGroupKey key, MapImage equalTilesImage) {

        int tileCount = groupSize * groupSize;
        MapImage[] tiles = new MapImage[tileCount];
        // Each tile takes its size from the requesting viewer, as captured in the key.
        Dimension size = key.tilesize;
        for (int row = 0; row < groupSize; row++) {
            for (int col = 0; col < groupSize; col++) {
                // getSubimage shares the group image's raster, so each tile copies its pixels into
                // a fresh compatible raster and holds them independently.
                BufferedImage subImage = equalTilesImage.image.getSubimage(col * size.width, row * size.height, size.width, size.height);
                MapImage tile = new MapImage();
                tile.image = new BufferedImage(equalTilesImage.image.getColorModel(), equalTilesImage.image.getRaster().createCompatibleWritableRaster(size.width, size.height),
                        equalTilesImage.image.isAlphaPremultiplied(), null);
                subImage.copyData(tile.image.getRaster());
                // Tiles are stored row-major, matching the lookup in buildTileImage.
                tiles[row * groupSize + col] = tile;
            }
        }
        return tiles;
    }

    CacheContent getCacheContent(TileGroupKey key) {
        return tileCache.getIfPresent(key);
    }

    static class TileGroupKey {
        private Point group;
        public Dimension tilesize;
        private double scale;
        public int mapStatusHashCode;
        PrjCoordSysType prjCoordSysType;
        TrackingLayer trackingLayer;
        private List<Layer> layers;
        private Color foreColor;
        private Color backColor;
        private boolean transparent;

        /**
         * Excluded from equals and hashCode, so keys with the same group index and settings match
         * whatever their bounds. clear reads this field.
         */
        public Rectangle2D groupbounds;

        /**
         * Not part of equality. It is copied into each CacheContent built for this key.
         */
        public String ugcHashcode = "";

        public TileGroupKey(Point group, Rectangle2D groupbounds, MapParameter mapParam, ImageOutputOption outputOption) {
            this.groupbounds = groupbounds;
            this.group = group;
            this.tilesize = new Dimension(mapParam.viewer.getWidth(), mapParam.viewer.getHeight());
            this.scale = mapParam.scale;
            this.mapStatusHashCode = mapParam.toMapStatusHashCode();
            this.prjCoordSysType = mapParam.customPrjCoordSysType;
            this.trackingLayer = mapParam.trackingLayer;
            this.layers = mapParam.layers;
            this.foreColor = outputOption.foreColor;
            this.backColor = outputOption.backColor;
            this.transparent = outputOption.transparent;
        }

        @Override
        public int hashCode() {
            HashCodeBuilder builder = new HashCodeBuilder();
            return builder.append(this.group).append(tilesize).append(scale).append(mapStatusHashCode).append(prjCoordSysType)
                    .append(trackingLayer).append(layers).append(foreColor).append(backColor).append(transparent)
                    .toHashCode();
        }

        @Override
        public boolean equals(Object obj) {

            // instanceof also rejects null.
            if (!(obj instanceof TileGroupKey))
                return false;

            TileGroupKey other = (TileGroupKey) obj;
            return (new EqualsBuilder()).append(this.group, other.group).append(this.tilesize, other.tilesize).append(this.scale, other.scale)
                    .append(this.mapStatusHashCode, other.mapStatusHashCode)
                    .append(this.prjCoordSysType, other.prjCoordSysType).append(this.trackingLayer, other.trackingLayer)
                    .append(this.layers, other.layers)
                    .append(this.foreColor, other.foreColor).append(this.backColor, other.backColor)
                    .append(this.transparent, other.transparent)
                    .isEquals();
        }

        /**
         * Every key reports the class-wide group size, which buildTileImage uses as the row
         * stride.
         */
        public int getGroupSize() {
            return groupSize;
        }
    }
}
