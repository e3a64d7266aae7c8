/*
 * Event object that keeps the source given at construction and always reports the INIT type,
 * letting other modules react to the database context starting up.
 */
package com.torrerio.iportal.database.event;

/**
 * 数据库模块的初始化事件，用于通知其他模块进行自身的初始化。
 */
public class DatabaseContextInitEvent implements DatabaseContextEvent{

    private Object eventSource;

    public DatabaseContextInitEvent(Object eventSource){
        this.eventSource = eventSource;
    }

    @Override
    public Object getEventSource() {
        return this.eventSource;
    }

    @Override
    public DatabaseContextEventType getEventType() {
        return DatabaseContextEventType.INIT;
    }
}
