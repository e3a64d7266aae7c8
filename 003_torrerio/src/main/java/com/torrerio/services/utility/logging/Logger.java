package com.torrerio.services.utility.logging;

import java.util.logging.Level;

/**
 * 服务日志：按日志名（每个服务、每个地图一个）写入 java.util.logging。
 */
public class Logger {

    /**
     * 是否写日志；为 false 时什么也不写
     */
    public static boolean enable = true;

    private static Level defaultLevel = Level.INFO;

    /**
     * Sets the level of the named log and of every log created after.
     */
    public static void setDefaultProperty(String logName, Level level) {
        // Logs that already have a level keep it; only logs still unset when next fetched take the
        // new default.
        defaultLevel = level;
        getLogger(logName).setLevel(level);
    }

    /**
     * Writes to the default log.
     */
    public static void debug(String message) {
        // The empty name is the java.util.logging root logger.
        log(Level.FINE, message, "");
    }

    public static void debug(String message, LogType type, String logName) {
        log(Level.FINE, message, logName);
    }

    public static void info(String message, LogType type, String logName) {
        log(Level.INFO, message, logName);
    }

    /**
     * Writes to the default log.
     */
    public static void warning(String message) {
        log(Level.WARNING, message, "");
    }

    public static void warning(String message, LogType type, String logName) {
        log(Level.WARNING, message, logName);
    }

    public static void severe(String message, LogType type, String logName) {
        log(Level.SEVERE, message, logName);
    }

    private static void log(Level level, String message, String logName) {
        if (enable) {
            getLogger(logName).log(level, message);
        }
    }

    private static java.util.logging.Logger getLogger(String logName) {
        // Null maps to the root logger, the same as the empty name.
        java.util.logging.Logger logger = java.util.logging.Logger.getLogger(logName == null ? "" : logName);
        // Only a level still unset takes the default, so a level set earlier or by configuration
        // stands.
        if (logger.getLevel() == null) {
            logger.setLevel(defaultLevel);
        }
        return logger;
    }
}
