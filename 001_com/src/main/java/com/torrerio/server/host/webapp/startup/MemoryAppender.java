/*
 * Log4j appender that keeps events in an in-memory list so the startup page can poll them
 * incrementally. Each append trims the list: once non-ERROR events exceed the limit, the oldest
 * ones after the first notDeleteNum are removed and counted in removedCount, which getLogInfos
 * uses to shift the caller's offset. As a hierarchy listener, it tracks through active whether it
 * is attached to the root logger.
 */
package com.torrerio.server.host.webapp.startup;

import com.google.common.collect.Lists;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Appender;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Category;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.spi.HierarchyEventListener;
import org.apache.log4j.spi.LoggingEvent;

/**
 *
 * 无布局内存 Appender。
 * <p>
 * 不支持 {@link org.apache.log4j.Layout}
 * <p>
 * 支持 {@link org.apache.log4j.spi.Filter}，用于过滤程序中的 logging event。
 * <p>
 * 非 {@code ERROR} 级别的 logging event 超过 {@link #maxLoggingEventNumWithoutLevelError} 时，
 * 除前 {@link #notDeleteNum} 个以外的会被删除。
 * @see com.torrerio.server.host.webapp.startup.ClassNameFilter
 */
public class MemoryAppender extends AppenderSkeleton implements HierarchyEventListener {

    /**
     * 该 Appender 初始化的时候，是否应该被添加到 root logger 上。
     */
    private boolean     active                             = false;

    /**
     * 在不存在 {@code Level.Error} 的情况下，最大 logging event 缓存数量。
     */
    private int         maxLoggingEventNumWithoutLevelError = 15;

    /**
     * 在 {@link com.torrerio.server.host.webapp.startup.MemoryAppender#maxLoggingEventNumWithoutLevelError} 的超出的情况下，
     * 至少有多少 logging event 会被保留，但是缓存的数量可能比这个数值多。
     */
    private int         notDeleteNum                       = 5;

    /**
     * 自上次 {@link MemoryAppender#getLogInfos(int)} 以来被删除的 logging event 的数量。
     */
    private int         removedCount                       = 0;
    /**
     * Read by index in trimEvents and getLogInfos; setList can replace it, and the append and read
     * paths then use the new list.
     */
    private List<LoggingEvent> events                     = Lists.newLinkedList();

    public void setMaxLoggingEventNumWithoutLevelError(int maxLoggingEventNumWithoutLevelError) {
        this.maxLoggingEventNumWithoutLevelError = maxLoggingEventNumWithoutLevelError;
    }

    public void setNotDeleteNum(int notDeleteNum) {
        this.notDeleteNum = notDeleteNum;
    }

    private int countNonErrorEvents() {
        int notErrorCount = 0;
        for (int i = 0, size = events.size(); i < size; i++) {
            if (!Level.ERROR.equals(events.get(i).getLevel())) {
                notErrorCount ++ ;
            }
        }

        return notErrorCount;
    }

    /**
     * Example with limits 15 and 5: after a 16th non-ERROR event, the first five non-ERROR events
     * are kept, the sixth is removed, the count drops to 15 and nothing more goes. ERROR events
     * are never removed.
     */
    private void trimEvents() {
        // 超出数量--删除除 ERROR 级别以外的日志。
        for (int i = 0, notDeleted = 0; i < events.size(); i++) {
            if (!Level.ERROR.equals(events.get(i).getLevel())) {
                // Recounted on every step, so removal stops as soon as the count is back at the
                // limit.
                if (countNonErrorEvents() > maxLoggingEventNumWithoutLevelError) {
                    notDeleted ++;

                    if (notDeleted > notDeleteNum) {
                        events.remove(i);
                        // Steps back so the element that shifted into slot i is not skipped.
                        i-- ;
                        removedCount ++;
                    }
                }
            }
        }
    }

    @Override
    public void close() {
        events.clear();
    }

    public void init() {
        active = true;
        LogManager.getRootLogger().addAppender(this);
        LogManager.getLoggerRepository().addHierarchyEventListener(this);
    }

    @Override
    public boolean requiresLayout() {
        return false;
    }

    @Override
    protected void append(LoggingEvent event) {
        // Appends and trims under AppenderSkeleton's synchronized doAppend; getLogInfos is
        // synchronized on the same lock.
        events.add(event);
        trimEvents();
    }


    /**
     * Fires for appender additions anywhere in the hierarchy; while inactive, any such event
     * re-adds this appender to the root logger.
     */
    @Override
    public void addAppenderEvent(@SuppressWarnings("rawtypes") Category cat, Appender appender) {
        // appender 重新被添加到 root logger，需要恢复工作
        if (!active) {
            active = true;
            LogManager.getRootLogger().addAppender(this);
        }
    }

    @Override
    public void removeAppenderEvent(@SuppressWarnings("rawtypes") Category cat, Appender appender) {
        // appender 从 root logger 中移除，需要停止工作,避免内存溢出
        if (appender == this) {
            active = false;
        }
    }

    public List<LoggingEvent> getList() {
        return events;
    }

    public void setList(List<LoggingEvent> list) {
        this.events = list;
    }

    public void destroy() {
        LogManager.getRootLogger().removeAppender(this);
    }

    public synchronized StartingLogInfos getLogInfos(int offset) {

        StartingLogInfos startingLogInfos = new StartingLogInfos();
        startingLogInfos.content = Lists.newLinkedList();

        int size = events.size();

        Map<Level, LogInfo.Level> levelMap= new IdentityHashMap<Level, LogInfo.Level>(8);
        levelMap.put(Level.INFO, LogInfo.Level.INFO);
        levelMap.put(Level.WARN, LogInfo.Level.WARN);
        levelMap.put(Level.ERROR, LogInfo.Level.ERROR);
        // Offsets are indices into the list as the caller last saw it, and removals since then
        // shift entries left. Example: nextOffset 16 with one removal restarts at 15, and the
        // offset never goes below 0.
        offset = offset - removedCount > 0 ? offset - removedCount : 0;
        for (int i = offset; i < size; i++) {
            LoggingEvent event = events.get(i);
            LogInfo info = new LogInfo();
            info.message = event.getRenderedMessage();
            // Levels other than INFO, WARN and ERROR map to null.
            info.level =  levelMap.get(event.getLevel());
            startingLogInfos.content.add(info);
        }
        // Resets the shift, since the nextOffset returned below already reflects the current list.
        removedCount = 0;
        startingLogInfos.nextOffset = size;
        return startingLogInfos;
    }
}
