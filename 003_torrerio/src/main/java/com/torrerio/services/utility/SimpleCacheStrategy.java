package com.torrerio.services.utility;

import com.torrerio.services.commontypes.MapParam;

/**
 * 简单缓存策略：图片只按列号和行号命名（"&lt;列&gt;x&lt;行&gt;.&lt;后缀&gt;"），不区分图层，
 * 适合图层固定的地图。
 */
public class SimpleCacheStrategy extends CacheStrategy {

    /**
     * Equal column and row give the same file name whatever layers are shown, so tiles of
     * different layer sets share one file.
     */
    public String generateImageFileName(MapParam returnMapParam, MapParam param, String postfix) {
        return generateImageCenterIndex(returnMapParam, param) + "." + postfix;
    }
}
