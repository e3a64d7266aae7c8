package com.torrerio.services.util.log;

/**
 * LogManager finds these by name (valueOf of LogConfigParam.logType), so renaming a constant
 * changes the accepted names.
 */
public enum LogType {
    SYSTEM,
    OPERATION,
    DISTRIBUTED
}
