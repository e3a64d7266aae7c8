package com.torrerio.services.monitor;

import com.torrerio.services.monitor.commontypes.MonitorLogMessage;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;

public class MonitorLogAppender extends AppenderSkeleton {
    // 日志appender的名称
    public static final String LOG4J_APPENDER_MONITOR_LOG_NAME = "Supermap_Iserver_Monitor_Log";

    // 当前线程是否正在发送日志消息
    private final ThreadLocal<Boolean> sending = new ThreadLocal<Boolean>();

    public MonitorLogAppender() {
        super.setName(LOG4J_APPENDER_MONITOR_LOG_NAME);
    }

    @Override
    protected void append(LoggingEvent loggingEvent) {
        if (shouldIgnore(loggingEvent)) {
            return;
        }

        MonitorLogMessage monitorLogMessage = new MonitorLogMessage();
        monitorLogMessage.content = loggingEvent.getMessage().toString();
        monitorLogMessage.level = loggingEvent.getLevel().toString();
        monitorLogMessage.time = loggingEvent.getTimeStamp();

        sending.set(Boolean.TRUE);
        try {
            MonitorMQHelper.getInstance().sendMonitorLogMessage(monitorLogMessage);
        } finally {
            sending.remove();
        }
    }

    boolean shouldIgnore(LoggingEvent loggingEvent) {
        if (loggingEvent == null) {
            return true;
        }

        // 忽略发送日志消息过程中产生的日志记录
        if (Boolean.TRUE.equals(sending.get())) {
            return true;
        }

        // 忽略MonitorLogAppender自身发出的日志记录，这样避免了无限记录日志的问题
        if (this.getClass().getCanonicalName().equals(loggingEvent.getLocationInformation().getClassName())) {
            return true;
        }

        if (this.getClass().getCanonicalName().equals(loggingEvent.categoryName)) {
            return true;
        }

        // 只处理高于INFO级别的日志
        if (Level.INFO.isGreaterOrEqual(loggingEvent.getLevel())) {
            return true;
        }
        return false;
    }


    @Override
    public boolean requiresLayout() {
        return false;
    }

    @Override
    public void close() {
        super.closed = true;
    }
}
