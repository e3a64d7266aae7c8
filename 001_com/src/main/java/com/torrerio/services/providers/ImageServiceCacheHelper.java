/*
 * Contract for deriving temporary image file names and cache keys from an image request's
 * parameters and output options.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.ImageServiceParameter;

public interface ImageServiceCacheHelper {
    /**
     * 根据影像参数和输出选项返回临时图片文件名
     **/
    String getTempImageFileName(ImageServiceParameter imageServiceParameter, ImageOutputOption imageOutputOption);

    String getTempKey(ImageServiceParameter param, ImageOutputOption option);

}
