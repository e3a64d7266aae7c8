/*
 * Fetches a WMS map image on every call, with no cache. For a BUFFEREDIMAGE return type it decodes
 * the bytes into an image and clears the bytes, so only one form is carried back.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.MapImage;
import com.torrerio.services.components.commontypes.ReturnType;
import com.torrerio.services.util.TileTool;

class NoCacheWMSGetMapImage extends AbstractWMSGetMapImage {

    @Override
    public MapImage getMapImage() {
        MapImage wmsMapImage = getWMSMapImage(mapParameter, outputOption);
        if (ReturnType.BUFFEREDIMAGE.equals(mapParameter.returnType)) {
            wmsMapImage.image = TileTool.getBufferedImageFromBytes(wmsMapImage.imageData);
            wmsMapImage.imageData = null;
        }
        return wmsMapImage;
    }
}
