package com.torrerio.services.util.log;

/**
 * 日志级别过滤器：只保留级别不低于给定级别的日志记录。
 */
public class LogLevelFilter {
    private final Level level;

    public LogLevelFilter(Level level) {
        this.level = level;
    }

    /**
     * 级别为 recordLevel 的记录是否保留。
     */
    public boolean accept(Level recordLevel) {
        // With log4j's priorities, a WARN filter keeps WARN, ERROR and FATAL and drops INFO and
        // DEBUG.
        return recordLevel.getPriority() >= level.getPriority();
    }
}
