/*
 * Computes a digest of a Map component's default map parameter for a given identifier, using
 * Tool.computeObjectDigest. Parameter lookup failures and unserializable parameters are logged as
 * warnings and produce null.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.DigestMapping;
import com.torrerio.services.components.Map;
import com.torrerio.services.components.MapException;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.NotSerializableException;

import org.slf4j.cal10n.LocLogger;

public class MapDigestMapping implements DigestMapping {
    private static ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.services.components.components");
    private static LocLogger logger = LogUtil.getLocLogger(MapDigestMapping.class, resourceManager);

    @Override
    public String getDigest(Object component, String identifer) {
        // Any component that is not a Map, and any caught failure, ends in the null return below.
        if (component instanceof Map) {
            try {
                return Tool.computeObjectDigest(((Map) component)
                        .getDefaultMapParameter(identifer));
            } catch (MapException e) {
                logger.warn("MapDigestMapping.getDigest.getDefaultMapParameter.MapException");
            } catch (NotSerializableException e) {
                logger.warn("MapDigestMapping.getDigest.computeObjectDigest.NotSerializableException");
            }
        }
        return null;
    }

}
