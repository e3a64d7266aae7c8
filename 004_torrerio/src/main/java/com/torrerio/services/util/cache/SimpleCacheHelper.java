package com.torrerio.services.util.cache;

import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.Rectangle2D;

/**
 * URLs and tile indexes of the map images cached by tile index, and the clearing of those within
 * a map's bounds.
 */
public interface SimpleCacheHelper {

    String getImageRelativeURL(MapParameter mapParam, ImageOutputOption outputOption);

    String getImageFullURL(MapParameter mapParam, ImageOutputOption outputOption);

    int[] getImageIndexs(MapParameter mapParam);

    /**
     * Clears only those cached images of mapName that fall within extent.
     */
    void clearCache(String mapName, Rectangle2D extent);
}
