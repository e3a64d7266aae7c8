package com.torrerio.services.util.log;

/**
 * 日志配置参数：日志类型，以及日志配置文件（log4j 属性文件）中该类日志的阈值、文件和文件大小所在的键。
 */
public class LogConfigParam {
    /**
     * 日志类型，{@link LogType} 的名称
     */
    public String logType;
    /**
     * 控制台输出阈值的键
     */
    public String consoleThreadshold;
    /**
     * 日志文件输出阈值的键
     */
    public String logThreadshold;
    /**
     * 日志文件路径的键
     */
    public String logFilePath;
    /**
     * 日志文件最大大小的键
     */
    public String logMaxFileSize;
}
