package com.torrerio.services.util.log;

/**
 * 一类日志的配置：控制台与文件的输出级别、日志文件的最大大小和日志文件。
 */
public class LogConfig {
    public LogType logType;
    public String consoleLevel;
    public String fileLevel;
    /**
     * The text as written in the settings, e.g. "10MB"; it is not parsed.
     */
    public String maxFileSize;
    /**
     * 日志文件，即 log4j 打开的文件（变量已替换）
     */
    public String logFile;
}
