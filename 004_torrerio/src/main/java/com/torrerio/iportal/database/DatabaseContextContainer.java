/*
 * Keeps named DatabaseContext instances in a process-wide registry, reached through a static
 * singleton that can be replaced. put rejects empty names, null contexts, and a name or instance
 * that is already registered. get throws instead of returning null. destroyAndRemove shuts a
 * context down before dropping it, while remove only drops it.
 */
package com.torrerio.iportal.database;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * 管理DatabaseContexts的容器
 * 
 */
public class DatabaseContextContainer {
	private static DatabaseContextContainer instance = new DatabaseContextContainer();

	/**
	 * getInstance and setInstance both synchronize on the class, so a later getInstance sees an
	 * instance swapped in by setInstance.
	 */
	public static synchronized DatabaseContextContainer getInstance() {
		return instance;
	}

	public static synchronized void setInstance(DatabaseContextContainer databaseContexts) {
		instance = databaseContexts;
	}

	private Map<String, DatabaseContext> contexts = new ConcurrentHashMap<String, DatabaseContext>();

	public void put(String databaseContextName, DatabaseContext dbContext) {
		if (StringUtils.isEmpty(databaseContextName) || dbContext == null) {
			throw new IllegalArgumentException("DatabaseContextName and DatabaseContext must not be null!");
		}
		if (contexts.containsKey(databaseContextName)) {
			throw new IllegalArgumentException("databaseContextName already exist!");
		}
		// containsValue scans every entry, so the same context object cannot be registered under
		// two names.
		if (contexts.containsValue(dbContext)) {
			throw new IllegalArgumentException("DatabaseContext already exist!");
		}
		contexts.put(databaseContextName, dbContext);
	}

	/**
	 * Throws IllegalArgumentException for an empty name or an unknown one, and never returns null.
	 */
	public DatabaseContext get(String databaseContextName) {
		if (StringUtils.isEmpty(databaseContextName)) {
			throw new IllegalArgumentException("DatabaseContextName must not be null!");
		}
		DatabaseContext dbContext = contexts.get(databaseContextName);

		if (dbContext == null) {
			throw new IllegalArgumentException("DatabaseContext is not exist!");
		}
		return dbContext;
	}

	public void remove(String databaseContextName) {
		if (StringUtils.isNotEmpty(databaseContextName)) {
			contexts.remove(databaseContextName);
		}
	}

	public void destroyAndRemove(String databaseContextName) {
		if (StringUtils.isNotEmpty(databaseContextName)) {
			DatabaseContext dbContext = contexts.get(databaseContextName);
			if (dbContext != null) {
				dbContext.destroy();
			}
			contexts.remove(databaseContextName);
		}
	}

	/**
	 * Returns the live map, not a copy, so changes made through it skip the checks in put.
	 */
	public Map<String, DatabaseContext> getAll() {
		return contexts;
	}

	public boolean contains(String contextName) {
		return contexts.keySet().contains(contextName);
	}
}
