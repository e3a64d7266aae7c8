package com.torrerio.datacatalog.datastoreserver.config.impl;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;

/**
 * 数据目录配置文件的工具类
 */
public class BigDataConfigUtils {

    private BigDataConfigUtils() {
    }

    /**
     * 配置文件不存在时，创建只含根节点 rootTag 的配置文件（及其所在目录）
     */
    public static void ensureConfigFileExists(File configFile, String rootTag) {
        // An existing file is kept as it is, even when it is empty or has another root.
        if (configFile.exists()) {
            return;
        }
        try {
            // writeStringToFile also creates any missing parent folders.
            FileUtils.writeStringToFile(configFile, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<" + rootTag + ">\n</" + rootTag + ">\n",
                    StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Turned into an unchecked exception, so callers need not declare IOException.
            throw new IllegalStateException("Failed to create " + configFile.getAbsolutePath(), e);
        }
    }
}
