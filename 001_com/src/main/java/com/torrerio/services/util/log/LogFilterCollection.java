package com.torrerio.services.util.log;

import java.util.ArrayList;
import java.util.List;

/**
 * 日志过滤器集合：记录通过其中每个过滤器时才保留。
 */
public class LogFilterCollection {
    private final List<LogLevelFilter> filters = new ArrayList<LogLevelFilter>();

    public void addFilter(LogLevelFilter filter) {
        filters.add(filter);
    }

    /**
     * 级别为 recordLevel 的记录是否通过全部过滤器。
     */
    public boolean accept(Level recordLevel) {
        // Stops at the first filter that refuses.
        for (LogLevelFilter filter : filters) {
            if (!filter.accept(recordLevel)) {
                return false;
            }
        }
        // With no filters, every record passes.
        return true;
    }
}
