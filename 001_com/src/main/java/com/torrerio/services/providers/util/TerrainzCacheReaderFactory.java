/*
 * Chooses and creates a TerrainzCacheReader implementation found by scanning this package when the
 * class loads. Classes marked @UseUgo fill one slot and all other classes fill the second. If the
 * scan fails, both slots stay null and newInstance returns null. The no-argument newInstance uses
 * the plain reader on iEdge products; on other products it prefers the UseUgo reader and falls
 * back to the plain one when that gives null.
 */
package com.torrerio.services.providers.util;

import com.torrerio.services.components.spi.UseUgo;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.IOException;
import java.util.List;

import org.slf4j.cal10n.LocLogger;

public class TerrainzCacheReaderFactory {
    private final static LocLogger logger = LogUtil.getLocLogger(TerrainzCacheReaderFactory.class,
            ResourceManager.getCommontypesResource());

    /**
     * When several scanned classes match the same slot, the one listed last wins.
     */
    private static volatile Class<TerrainzCacheReader> ugoReaderClass = null;
    private static volatile Class<TerrainzCacheReader> plainReaderClass = null;

    static {
        // Runs once, when the class is initialized.
        registerReaderClasses();
    }

    public static TerrainzCacheReader newInstance() {
        if (ProductTypeUtil.ProductType.iEdge.equals(ProductTypeUtil.getProductType())) {
            return newInstance(false);
        } else {
            TerrainzCacheReader extractor = newInstance(true);
            // A null from the UseUgo attempt triggers the fallback to the plain reader.
            return extractor == null ? newInstance(false) : extractor;
        }
    }

    @SuppressWarnings("unchecked")
    private static void registerReaderClasses() {

        List<Class<?>> lstClasses = null;
        try {
            lstClasses = Tool.listClasses("com.torrerio.services.providers.util", TerrainzCacheReader.class);

        } catch (IOException e) {
            logger.warn("com.torrerio.services.providers.util ioException ,and msg is " + e.getMessage());
            return;
        }
        if (lstClasses == null) {
            logger.warn("listClasses com.torrerio.services.providers.util ioException null");
            return;
        }
        for (Class<?> classItem : lstClasses) {
            // Only the annotation decides the slot; TerrainzCacheReaderWithoutUgo has no
            // annotation, so if it is listed it goes to the plain slot.
            if (classItem.isAnnotationPresent(UseUgo.class)) {
                ugoReaderClass = (Class<TerrainzCacheReader>)classItem;
            } else {
                plainReaderClass = (Class<TerrainzCacheReader>)classItem;
            }
        }
    }

    public static TerrainzCacheReader newInstance(boolean needUgo) {
        Class<TerrainzCacheReader> extractorClass = needUgo ? ugoReaderClass : plainReaderClass;
        // Returns null, not an exception, when no class was registered for the requested kind.
        if (extractorClass == null) {
            return null;
        }
        return Tool.safeNewInstance(extractorClass);
    }
}
