package com.torrerio.services.util.log;

/**
 * The log of the distributed analysis, kept as the log4j settings file it is made on.
 */
public class LogManager {
    private final String logConfigPath;

    private LogManager(String logConfigPath) {
        this.logConfigPath = logConfigPath;
    }

    public static LogManager createInstance(String logConfigPath) {
        return new LogManager(logConfigPath);
    }
}
