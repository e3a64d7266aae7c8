package com.torrerio.services.util.cache;

import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.MapParameter;

/**
 * Names, keys and URLs of the map images a provider writes to its output directory, and the
 * clearing of a map's cached images.
 */
public interface ImageCacheHelper {

    String getImageFileName(MapParameter mapParam, ImageOutputOption outputOption);

    String getTempImageFileName(MapParameter mapParam, ImageOutputOption outputOption);

    String getImageURL(MapParameter mapParam, ImageOutputOption outputOption);

    String getCacheKey(MapParameter mapParam, ImageOutputOption outputOption);

    String getTempKey(MapParameter mapParam, ImageOutputOption outputOption);

    String pathToUrl(String path);

    /**
     * Both overloads clear by map name; the second also takes the cache path to clear in.
     */
    void clearCache(String mapName);

    void clearCache(String mapName, String cachePath);
}
