package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.MapImage;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.ReturnType;
import com.torrerio.services.util.TileTool;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * 启用缓存时的 WMS 出图：图片按地图参数与输出选项存入缓存目录，相同请求直接读取缓存文件。
 */
class CachedWMSGetMapImage extends AbstractWMSGetMapImage {

    @Override
    public MapImage getMapImage() {
        String fileName = cacheHelper.getImageFileName(mapParameter, outputOption);
        File cacheFile = new File(fileName);
        MapImage wmsMapImage = null;
        if (cacheFile.exists()) {
            try {
                wmsMapImage = new MapImage();
                wmsMapImage.mapParam = new MapParameter(mapParameter);
                wmsMapImage.imageData = FileUtils.readFileToByteArray(cacheFile);
                // lastModified is set only when the cache file is read.
                wmsMapImage.lastModified = cacheFile.lastModified();
            } catch (IOException e) {
                // A cache file that cannot be read falls through to rendering, which then rewrites
                // the file.
                wmsMapImage = null;
            }
        }
        if (wmsMapImage == null) {
            wmsMapImage = getWMSMapImage(mapParameter, outputOption);
            storageCache(wmsMapImage.imageData, fileName);
        }
        // Set on both the hit path and the miss path.
        wmsMapImage.imageUrl = cacheHelper.getImageURL(mapParameter, outputOption);
        // For BUFFEREDIMAGE the bytes are decoded and then dropped, leaving only the image.
        if (ReturnType.BUFFEREDIMAGE.equals(mapParameter.returnType)) {
            wmsMapImage.image = TileTool.getBufferedImageFromBytes(wmsMapImage.imageData);
            wmsMapImage.imageData = null;
        }
        return wmsMapImage;
    }
}
