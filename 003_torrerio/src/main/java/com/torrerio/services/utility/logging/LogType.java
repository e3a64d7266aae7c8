package com.torrerio.services.utility.logging;

/**
 * 日志输出目标。
 */
public class LogType {

    /**
     * 写入日志文件
     */
    public static final LogType FILE = new LogType();

    /**
     * Private, so FILE is the only instance and can be compared by identity.
     */
    private LogType() {
    }
}
