/*
 * Event contract for database context listeners: the event type tells init from destroy, and the
 * source is the object that fired it.
 */
package com.torrerio.iportal.database.event;

/**
 * 数据库上下文事件
 */
public interface DatabaseContextEvent {

  enum DatabaseContextEventType {
    /**
     * 数据库初始化
     */
    INIT,
    /**
     * 数据库销毁
     */
    DESTROY;
  }

  /**
   * 获得事件类型
   */
  public DatabaseContextEventType getEventType();
  
  /**
   * 获得事件源,即产生此事件的数据库
   */
  public Object getEventSource();
}
