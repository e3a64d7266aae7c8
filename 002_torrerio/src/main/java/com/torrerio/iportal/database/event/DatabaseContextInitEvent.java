/*
 * Event passed to onInitDatabaseContext. DatabaseContext.initContext creates one with itself as
 * the source once its dataSource bean is set.
 */
package com.torrerio.iportal.database.event;

public class DatabaseContextInitEvent implements DatabaseContextEvent {

  private Object source;

  public DatabaseContextInitEvent(Object source) {
    this.source = source;
  }

  @Override
  public Object getEventSource() {
    return source;
  }

  @Override
  public DatabaseContextEventType getEventType() {
    return DatabaseContextEventType.INIT;
  }

}
