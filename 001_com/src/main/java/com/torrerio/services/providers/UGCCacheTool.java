/*
 * Contract for making and managing tile caches of a map. It covers rendering a tile for given map
 * and file bounds, image size, output format and storage type, and computing a tile's bounds from
 * row, column and level. It also lists cache items, names and locates cache files, and clears
 * cached tiles. Implementations are not shown, so this fixes only signatures.
 */
package com.torrerio.services.providers;

import com.torrerio.data.SteppedListener;
import com.torrerio.data.processing.MapCacheVersion;
import com.torrerio.mapping.Map;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.StorageType;
import com.torrerio.services.util.cache.CacheItem;

import java.util.List;

public interface UGCCacheTool {
    public boolean generate(Rectangle2D mapBounds, Rectangle2D fileBounds, Rectangle imageSize,
            OutputFormat cacheFormat, StorageType storageType, double rasterValue, Map map,
            boolean force);

    /**
     * Same as the first overload, with a SteppedListener added.
     */
    public boolean generate(Rectangle2D mapBounds, Rectangle2D fileBounds, Rectangle imageSize,
            OutputFormat format, StorageType exportType, double scale, Map map, boolean force,
            SteppedListener listner);

    /**
     * Further adds a MapCacheVersion to the listener overload.
     */
    public boolean generate(Rectangle2D mapBounds, Rectangle2D fileBounds, Rectangle imageSize,
            OutputFormat format, StorageType exportType, double scale, Map map, boolean force,
            SteppedListener listner, MapCacheVersion version);

    public Rectangle2D getFileBounds(Rectangle2D mapBounds, int row, int col, int level,
            int rasterValue, double levelResolution);

    /**
     * Unlike the other methods, mapBounds here is the data package's Rectangle2D, not the
     * commontypes one.
     */
    public List<CacheItem> buildCacheItems(String cacheName, int level, double resolution,
            com.torrerio.data.Rectangle2D mapBounds, String cacheRoot,
            boolean cacheItemsWithinRadius, Map map);

    public CacheItem[] getImageCacheItems(String cacheName, int level, double resolution,
            Rectangle2D mapBounds, String cacheRoot, Map map);

    public String computeFileName(String cacheName, String cacheRoot, String extension,
            Rectangle2D mapBounds, Rectangle2D fileBounds, int level, double resolution);

    /**
     * Maps a file path from computeFileName to a URL form.
     */
    public String pathToUrl(String imagePath);

    public void clearCache(String cacheRoot, int level, double resolution, Rectangle2D mapBounds,
            Rectangle2D fileBounds);
}
