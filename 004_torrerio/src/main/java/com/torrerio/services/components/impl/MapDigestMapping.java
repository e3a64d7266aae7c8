/*
 * Computes a digest of a Map provider's default parameters for one map name. It returns null for
 * anything that is not a Map, and also when the parameters cannot be fetched or serialized.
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

/**
 * 地图 Provider 的 digest 计算器
 */
public class MapDigestMapping implements DigestMapping {
    /**
     * Log message keys are resolved from this bundle, and the logger is shared by all instances.
     */
    private static ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.services.components.components");
    private static LocLogger logger = LogUtil.getLocLogger(MapDigestMapping.class, resourceManager);
    @Override
    public String getDigest(Object provider, String name) {
        String digest = null;
        // Any other provider type skips the computation and yields null.
        if(provider instanceof Map) {
            Map map = (Map) provider;
            try {
                digest = Tool.computeObjectDigest(map.getDefaultMapParameter(name));
            } catch (MapException e) {
                logger.warn("MapDigestMapping.getDigest.getDefaultMapParameter.MapException");
                digest = null;
            } catch (NotSerializableException e) {
                logger.warn("MapDigestMapping.getDigest.computeObjectDigest.NotSerializableException");
                digest = null;
            }
        }

        return digest;
    }

}
