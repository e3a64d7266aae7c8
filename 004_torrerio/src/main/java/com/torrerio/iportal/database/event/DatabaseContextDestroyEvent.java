/*
 * Event object that records whatever source was passed to its constructor and always reports the
 * DESTROY type, so listeners can tell it from the init event.
 */
package com.torrerio.iportal.database.event;

/**
 * 数据库模块的销毁事件。
 */
public class DatabaseContextDestroyEvent implements DatabaseContextEvent{

    private Object eventSource;

    public DatabaseContextDestroyEvent(Object object){
        this.eventSource = object;
    }

    @Override
    public Object getEventSource() {
        return this.eventSource;
    }

    @Override
    public DatabaseContextEventType getEventType() {
        return DatabaseContextEventType.DESTROY;
    }
}
