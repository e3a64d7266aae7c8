package com.torrerio.services.util.cache;

import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.MapParameter;

/**
 * Names, locates and clears the cached images of map outputs (ImageCacheHelperImpl keeps them as
 * files under an output directory published at a base URL).
 */
public interface ImageCacheHelper {
    String getImageFileName(MapParameter mapParam, ImageOutputOption outputOption);

    String getTempImageFileName(MapParameter mapParam, ImageOutputOption outputOption);

    String getImageURL(MapParameter mapParam, ImageOutputOption outputOption);

    String getCacheKey(MapParameter mapParam, ImageOutputOption outputOption);

    String getTempKey(MapParameter mapParam, ImageOutputOption outputOption);

    /**
     * Turns the path of a cached file under the output directory into its URL under the base URL.
     */
    String pathToUrl(String path);

    void clearCache(String mapName);

    void clearCache(String mapName, String cachePath);
}
