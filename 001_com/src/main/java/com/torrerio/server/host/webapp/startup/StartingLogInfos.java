/*
 * Reply to a startup log poll: the new log entries, the offset for the next poll and any failure
 * details.
 */
package com.torrerio.server.host.webapp.startup;

import java.util.List;

public class StartingLogInfos {

    public enum Status {
        STARTING, SUCCESS, FAILED
    }

    public int          nextOffset;

    public List<LogInfo> content;

    /**
     * 启动失败的原因
     */
    public String[]     stackTraceInfos;

    public String       failedMessage;

    public Status       status;
}
