/*
 * Derives a digest for an Image component and collection from that collection's default image
 * parameter. A change in that default therefore changes the digest. A lookup or serialization
 * failure is logged as a warning and yields null, as does an object that is not an Image.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.DigestMapping;
import com.torrerio.services.components.Image;
import com.torrerio.services.components.ImageException;
import com.torrerio.services.components.commontypes.ImageServiceParameter;
import com.torrerio.services.resource.ImageServiceResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.NotSerializableException;

import org.slf4j.cal10n.LocLogger;

public class ImageServiceDigestMapping implements DigestMapping<Object> {

    private static ResourceManager resourceManager = new ResourceManager(ImageServiceResource.class);

    private static LocLogger logger = LogUtil.getLocLogger(ImageServiceDigestMapping.class, resourceManager);

    @Override
    public String getDigest(Object obj, String mapName) {
        String result = null;
        if (obj instanceof Image) {
            try {
                // mapName serves as the collection name. With ImageImpl this reads the cached
                // default, so the digest stays the same while that cache entry is unchanged.
                ImageServiceParameter p = ((Image) obj).getDefaultImageServiceParameter(mapName);
                result = Tool.computeObjectDigest(p);
            } catch (ImageException e) {
                logger.warn("ImageServiceDigestMapping.getDigest.getDefaultMapParameter.ImageException");
            } catch (NotSerializableException e) {
                logger.warn("ImageServiceDigestMapping.getDigest.computeObjectDigest.NotSerializableException");
            }

        }
        return result;

    }
}
