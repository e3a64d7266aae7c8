/*
 * Event passed to onDestroyDatabaseContext. DatabaseContext.destroy creates one with itself as the
 * source after closing its pool and bean factory.
 */
package com.torrerio.iportal.database.event;

public class DatabaseContextDestroyEvent implements DatabaseContextEvent {

  private Object source;

  public DatabaseContextDestroyEvent(Object source) {
    this.source = source;
  }

  @Override
  public Object getEventSource() {
    return source;
  }

  @Override
  public DatabaseContextEventType getEventType() {
    return DatabaseContextEventType.DESTROY;
  }

}
