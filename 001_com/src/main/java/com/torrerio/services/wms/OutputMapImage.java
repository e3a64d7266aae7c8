/*
 * Serializable carrier for a rendered image, held as a URL, raw bytes, a BufferedImage, or any mix
 * of these. The two factories copy the three fields from a map image or an image-service image and
 * reject null with the matching exception type.
 */
package com.torrerio.services.wms;

import com.torrerio.services.components.ImageException;
import com.torrerio.services.components.MapException;
import com.torrerio.services.components.commontypes.ImageServiceImage;
import com.torrerio.services.components.commontypes.MapImage;

import java.awt.image.BufferedImage;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

public class OutputMapImage implements Serializable {
    private static final long serialVersionUID = -6003042885379718675L;
    public String imageUrl;
    public byte[] imageData;
    public BufferedImage image;

    public static OutputMapImage getOutputMapImage(MapImage mapImage) throws MapException {
        if (mapImage == null) {
            throw new MapException("mapImage is null");
        } else {
            OutputMapImage outputMapImage = new OutputMapImage();
            // Plain field assignment, so the imageData array is shared with the source object
            // rather than copied.
            outputMapImage.image = mapImage.image;
            outputMapImage.imageData = mapImage.imageData;
            outputMapImage.imageUrl = mapImage.imageUrl;
            return outputMapImage;
        }
    }

    public static OutputMapImage getOutputImageserviceImage(ImageServiceImage imageServiceImage) throws ImageException {
        if (imageServiceImage == null) {
            throw new ImageException("imageServiceImage is null");
        } else {
            OutputMapImage outputMapImage = new OutputMapImage();
            outputMapImage.image = imageServiceImage.image;
            outputMapImage.imageData = imageServiceImage.imageData;
            outputMapImage.imageUrl = imageServiceImage.imageUrl;
            return outputMapImage;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            OutputMapImage that = (OutputMapImage) o;
            // Image bytes are compared element by element, while the URL and the BufferedImage are
            // compared with Objects.equals.
            return Objects.equals(this.imageUrl, that.imageUrl) &&
                    Arrays.equals(this.imageData, that.imageData) &&
                    Objects.equals(this.image, that.image);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // The array's content hash is folded in separately, so equal byte contents give equal hash
        // codes, as equals requires.
        int result = Objects.hash(this.imageUrl, this.image);
        result = 31 * result + Arrays.hashCode(this.imageData);
        return result;
    }
}
