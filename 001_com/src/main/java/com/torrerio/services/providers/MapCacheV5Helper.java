/*
 * Contract for serving map images through the V5 map cache: it fetches an image for a map
 * parameter with an optional prefetch clip, clears cached tiles within given bounds, and releases
 * resources in destroy.
 */
package com.torrerio.services.providers;

import com.torrerio.mapping.Map;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.MapImage;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.Rectangle2D;

public interface MapCacheV5Helper {
	public MapImage getMapImage(MapParameter mapParam, ImageOutputOption imageOutputOption, Map map, Rectangle2D prefetchClip);
	public void clearCache(Rectangle2D queryBounds, com.torrerio.mapping.Map map, Rectangle2D borders);
	public void destroy();
}
