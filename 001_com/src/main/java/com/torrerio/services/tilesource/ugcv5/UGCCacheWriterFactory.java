/*
 * Picks a UGCCacheWriter implementation from classes found by scanning the ugcv5 package once,
 * when this class is initialised, and instantiates the chosen class on each call. Classes
 * annotated with UseUgo become the Ugo writer and the rest the plain writer. newInstance() prefers
 * the Ugo writer unless the product type is iEdge or ICN_NO_UGO_ISERVER is set true, and it falls
 * back to the plain writer when the Ugo attempt gives null.
 */
package com.torrerio.services.tilesource.ugcv5;

import com.torrerio.services.components.spi.UseUgo;
import com.torrerio.services.tilesource.UGCCacheWriter;
import com.torrerio.services.util.ICNConstants;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.IOException;
import java.util.List;

import org.slf4j.cal10n.LocLogger;

/**
 * <p>根据配置（用户配置）返回不同类型的读写器</p>
 */
public class UGCCacheWriterFactory {

    private static final LocLogger logger = LogUtil
            .getLocLogger(UGCCacheWriterFactory.class,
                    ResourceManager.getCommontypesResource());
    private static volatile Class<UGCCacheWriter> useUgoWriterClass;
    private static volatile Class<UGCCacheWriter> writerClass;

    static {
        loadWriterClasses();
    }

    public static UGCCacheWriter newInstance() {
        if(ProductTypeUtil.ProductType.iEdge.equals(ProductTypeUtil.getProductType()) || ICNConstants.isEnvTrue("ICN_NO_UGO_ISERVER")){
            return newInstance(false);
        }else{
            UGCCacheWriter writer = newInstance(true);
            if (writer == null) {
                writer = newInstance(false);
            }
            return writer;
        }
    }

    @SuppressWarnings("unchecked")
    private static void loadWriterClasses() {
        List classes;
        try {
            classes = Tool.listClasses("com.torrerio.services.tilesource.ugcv5", UGCCacheWriter.class);
        } catch (IOException e) {
            // When listing fails, both classes stay null, so every newInstance(boolean) call
            // returns null.
            logger.warn("listClasses com.torrerio.services.tilesource.ugcv5 ioException ,and msg is " + e.getMessage());
            return;
        }
        if (classes == null) {
            logger.warn("listClasses com.torrerio.services.tilesource.ugcv5 ioException null");
            return;
        }


        // When several classes fall into the same group, the last one listed replaces the earlier
        // ones.
        for (Class<UGCCacheWriter> clz : (List<Class<UGCCacheWriter>>) classes) {
            if (clz.isAnnotationPresent(UseUgo.class)) {
                useUgoWriterClass = clz;
            } else {
                writerClass = clz;
            }
        }
    }

    public static UGCCacheWriter newInstance(boolean useUgo) {
        Class<UGCCacheWriter> clz = useUgo ? useUgoWriterClass : writerClass;
        if (clz == null) {
            return null;
        }
        return Tool.safeNewInstance(clz);
    }

}
