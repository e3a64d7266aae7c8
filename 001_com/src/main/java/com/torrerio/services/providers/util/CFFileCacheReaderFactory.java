/*
 * Chooses and instantiates a cache file reader implementation found in this package when the class
 * loads. The static scan sorts implementations into one slot for classes annotated with UseUgo and
 * one for the rest. newInstance then prefers the annotated class, except on the iEdge product
 * type, and falls back to the plain one.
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

public class CFFileCacheReaderFactory {
    private static final LocLogger LOGGER = LogUtil.getLocLogger(CFFileCacheReaderFactory.class, ResourceManager.getCommontypesResource());

    /**
     * Filled once by the static scan. If several classes of one kind are found the last one listed
     * wins, and a slot stays null when none is found.
     */
    private static volatile Class<CFFileCacheReader> ugoReaderClass;
    private static volatile Class<CFFileCacheReader> plainReaderClass;

    static {
        // Runs before any newInstance call, so both slots are settled when the factory is first
        // used.
        scanReaderClasses();
    }

    public static CFFileCacheReader newInstance() {
        if (ProductTypeUtil.ProductType.iEdge.equals(ProductTypeUtil.getProductType())) {
            return CFFileCacheReaderFactory.newInstance(Boolean.FALSE);
        }

        CFFileCacheReader cfFileCacheReader = CFFileCacheReaderFactory.newInstance(Boolean.TRUE);
        // Falls back when no annotated class was found or instantiating it gave null.
        if (cfFileCacheReader == null) {
            cfFileCacheReader = CFFileCacheReaderFactory.newInstance(Boolean.FALSE);
        }
        return cfFileCacheReader;
    }

    private static void scanReaderClasses() {
        List<Class<CFFileCacheReader>> localReaderClasses;
        try {
            localReaderClasses = Tool.listClasses("com.torrerio.services.providers.util", CFFileCacheReader.class);
        } catch (IOException e) {
            LOGGER.warn("com.torrerio.services.providers.util ioException ,and msg is " + e.getMessage());
            // A failed scan leaves both slots null, so every newInstance call then returns null.
            return;
        }
        if (localReaderClasses == null) {
            LOGGER.warn("listClasses com.torrerio.services.providers.util ioException null");
            return;
        }

        for (Class<CFFileCacheReader> tmpClass : localReaderClasses) {
            if (tmpClass.isAnnotationPresent(UseUgo.class)) {
                ugoReaderClass = tmpClass;
            } else {
                plainReaderClass = tmpClass;
            }
        }
    }

    public static CFFileCacheReader newInstance(boolean useUgo) {
        Class<CFFileCacheReader> readerClass = useUgo ? ugoReaderClass : plainReaderClass;
        // Returns null for a kind with no class found.
        return readerClass == null ? null : Tool.safeNewInstance(readerClass);
    }

}
