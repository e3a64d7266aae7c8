package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.MapImage;

/**
 * 未启用缓存而要返回图片地址时的 WMS 出图：图片写入临时目录，返回该文件的地址。
 */
class CacheInTempWMSGetMapImage extends AbstractWMSGetMapImage {

    @Override
    public MapImage getMapImage() {
        MapImage wmsMapImage = getWMSMapImage(mapParameter, outputOption);
        String fileName = cacheHelper.getTempImageFileName(mapParameter, outputOption);
        // The file is written before the URL is set, so the URL points to an existing file.
        storageCache(wmsMapImage.imageData, fileName);
        wmsMapImage.imageUrl = cacheHelper.pathToUrl(fileName);
        // The bytes are dropped once written, so the caller gets only the URL.
        wmsMapImage.imageData = null;
        return wmsMapImage;
    }
}
