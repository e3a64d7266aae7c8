/*
 * Runs the schema upgrade when the portal database context starts. On an INIT event it takes the
 * context's bean factory, looks up the dbStructureUpgrader bean and calls upgrade; destroy events
 * do nothing.
 */
package com.torrerio.iportal.web.database;

import com.torrerio.iportal.database.DatabaseContext;
import com.torrerio.iportal.database.event.DatabaseContextEvent;
import com.torrerio.iportal.database.listener.DatabaseContextListener;

import org.springframework.context.ApplicationContext;

public class IportalDatabaseContextListener implements DatabaseContextListener{
	
	private ApplicationContext applicationContext;
	
	private DBStructureUpgrader dbStructureUpgrader;

	@Override
	public void onInitDatabaseContext(DatabaseContextEvent event) {
		if(event.getEventType().equals(DatabaseContextEvent.DatabaseContextEventType.INIT)){
			DatabaseContext eventSource = (DatabaseContext) event.getEventSource();
			// The event source must be a DatabaseContext whose bean factory can serve as an
			// ApplicationContext.
			applicationContext = eventSource.getBeanFactory();
			dbStructureUpgrader = (DBStructureUpgrader) applicationContext.getBean("dbStructureUpgrader");
			dbStructureUpgrader.upgrade();
		}
	}

	@Override
	public void onDestroyDatabaseContext(DatabaseContextEvent event) {
		
	}

}
