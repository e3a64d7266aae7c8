/*
 * Discovers JSON encoder and decoder resolver classes from text resources on the classpath and
 * instantiates them into maps supplied by the caller. registerResolvers collects the lines of
 * every resource found under the jsonencoder and jsondecoder subpaths of the extensions path. It
 * treats each line as a fully qualified class name and creates one instance per name with its
 * no-argument constructor. Failures are logged at info level and skipped rather than thrown.
 */
package com.torrerio.services.rest.util;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.util.Tool;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 加载所有的 json rest encoder/decoder 扩展
 *
 */
class LoadResolversHelper {

    private static IMessageConveyor messageConveyor = new MessageConveyor(
            Locale.getDefault());
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(
            messageConveyor);
    private static LocLogger logger = loggerFactory
            .getLocLogger(LoadResolversHelper.class);

    /**
     * Base classpath path; the encoder and decoder lists are read from its jsonencoder/ and
     * jsondecoder/ subfolders.
     */
    private static String extensionsPath = "META-INF/extensions/services/rest";

    void registerResolvers(Map<String, JsonEncoderResolver> encoders,
                           Map<String, JsonDecoderResolver> decoders) {
        List<String> encoderResourceNames = listEncoderResources();
        List<String> decoderResourceNames = listDecoderResources();
        // Encoders are filled before decoders. Each map is keyed by class name, so a name listed
        // twice, or in two resources, keeps one entry: the last instance created.
        instantiateResolvers(encoderResourceNames, encoders);
        instantiateResolvers(decoderResourceNames, decoders);
    }

    List<String> listDecoderResources() {
        String path = extensionsPath + "/jsondecoder/";
        return readResourceLines(path);
    }


    List<String> listEncoderResources() {
        String path = extensionsPath + "/jsonencoder/";
        return readResourceLines(path);
    }


    <T> void instantiateResolvers(List<String> resourceNames,
                                  Map<String, T> resolverMap) {
        // Each name is loaded with Class.forName and built with newInstance, so a resolver needs a
        // public no-argument constructor. A missing class or a failed construction is logged, and
        // the loop goes on to the next name.
        if (resourceNames.size() > 0) {
            for (String className : resourceNames) {
                Class<?> cls = null;
                try {
                    cls = Class.forName(className);
                    Object instance = cls.newInstance();
                    if (instance != null) {
                        resolverMap.put(className, (T) instance);
                    }

                } catch (Exception e) {
                    //有可能找不到相关类
                    logger.info(e.getMessage(), e.getCause());
                }

            }
        }
    }


    /**
     * 读取指定资源目录下所有文件的每一行
     */
    private List<String> readResourceLines(String path) {
        // Lines from every URL are appended in reading order and decoded as UTF-8, with no
        // trimming or filtering, so each line must hold exactly one class name.
        java.util.List<String> resourceList = new ArrayList<>();
        try {
            for (URL url : Tool.listResource(path)) {
                try (InputStream stream = url.openStream();
                     InputStreamReader inputStreamReader = new InputStreamReader(stream, "utf-8");
                     BufferedReader bufferedReader = new BufferedReader(
                             inputStreamReader)
                ) {
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        resourceList.add(line);
                    }
                }
            }

        } catch (IOException e) {
            // An IOException from listing or reading stops the whole scan, but the lines already
            // collected are still returned.
            logger.info(e.getMessage(), e.getCause());
        }

        return resourceList;
    }


}
