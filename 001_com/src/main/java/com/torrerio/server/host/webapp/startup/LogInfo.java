/*
 * One startup log line as sent to the client: its level and rendered message.
 */
package com.torrerio.server.host.webapp.startup;

public class LogInfo {
    public enum Level {
        INFO, WARN, ERROR;
    }

    public Level  level;
    public String message;
}
