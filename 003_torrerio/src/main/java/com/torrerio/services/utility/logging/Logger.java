package com.torrerio.services.utility.logging;

import java.util.logging.Level;

/**
 * 服务日志：按日志名（每个服务、每个地图一个）写入 java.util.logging。
 */
public class Logger {

    private static Level defaultLevel = Level.INFO;

    /**
     * Sets the level of the named log and of every log created after.
     */
    public static void setDefaultProperty(String logName, Level level) {
        defaultLevel = level;
        getLogger(logName).setLevel(level);
    }

    /**
     * Writes to the default log.
     */
    public static void debug(String message) {
        getLogger("").fine(message);
    }

    public static void debug(String message, LogType type, String logName) {
        getLogger(logName).fine(message);
    }

    public static void info(String message, LogType type, String logName) {
        getLogger(logName).info(message);
    }

    /**
     * Writes to the default log.
     */
    public static void warning(String message) {
        getLogger("").warning(message);
    }

    public static void warning(String message, LogType type, String logName) {
        getLogger(logName).warning(message);
    }

    public static void severe(String message, LogType type, String logName) {
        getLogger(logName).severe(message);
    }

    private static java.util.logging.Logger getLogger(String logName) {
        java.util.logging.Logger logger = java.util.logging.Logger.getLogger(logName == null ? "" : logName);
        if (logger.getLevel() == null) {
            logger.setLevel(defaultLevel);
        }
        return logger;
    }
}
