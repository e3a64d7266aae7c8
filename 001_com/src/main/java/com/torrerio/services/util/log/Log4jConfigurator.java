package com.torrerio.services.util.log;

import java.io.File;

import org.apache.log4j.PropertyConfigurator;

/**
 * 按日志配置文件重新配置运行中的 log4j。
 */
public final class Log4jConfigurator {
    private Log4jConfigurator() {
    }

    public static void configure(File log4jPropertiesFile) {
        // The file is read once here; later edits to it take effect only on another call.
        PropertyConfigurator.configure(log4jPropertiesFile.getAbsolutePath());
    }
}
