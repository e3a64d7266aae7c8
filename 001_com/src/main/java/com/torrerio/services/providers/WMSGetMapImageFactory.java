/*
 * Picks the WMSGetMapImage implementation. Enabled caching selects CachedWMSGetMapImage; a missing
 * cache helper or a binary or buffered-image return type selects NoCacheWMSGetMapImage; anything
 * else selects CacheInTempWMSGetMapImage.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.ReturnType;
import com.torrerio.services.util.cache.ImageCacheHelper;

/**
 * WMSGetMapImage的工厂类
 *
 */
class WMSGetMapImageFactory {

	public static WMSGetMapImage getInstance(boolean isUseCache, ReturnType returnType,
			ImageCacheHelper imageCacheHealper) {
		WMSGetMapImage wmsImage = null;
		if (isUseCache) {
			wmsImage = new CachedWMSGetMapImage();
		} else if (imageCacheHealper == null || ReturnType.BINARY.equals(returnType)
				|| ReturnType.BUFFEREDIMAGE.equals(returnType)) {
			wmsImage = new NoCacheWMSGetMapImage();
		} else {
			wmsImage = new CacheInTempWMSGetMapImage();
		}
		// Every branch receives the helper, even when it is null.
		wmsImage.setCacheHelper(imageCacheHealper);
		return wmsImage;
	}

}
