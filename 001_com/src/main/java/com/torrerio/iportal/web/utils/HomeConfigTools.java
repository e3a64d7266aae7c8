/*
 * Writes and deletes pairs of configuration files under the application's WEB-INF/config
 * directory, each file named by an item id. Every id goes through resolveConfigFile, which rejects
 * ids whose canonical path is not inside that directory. Creation writes both files while holding
 * a write lock, while deletion takes no lock. Callers share one instance returned by getInstance,
 * which setInstance can replace.
 */
package com.torrerio.iportal.web.utils;

import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public final class HomeConfigTools {

	private static   ResourceManager   resourceManager   = new ResourceManager("com.torrerio.iportal.web.rest.resources.IPortalResource");
	private static LocLoggerFactory loggerFactory = new LocLoggerFactory(resourceManager);
	private static LocLogger logger = loggerFactory.getLocLogger(HomeConfigTools.class);

	/**
	 * Only the write side of this lock is used, and only by createConfigFile.
	 */
	private ReadWriteLock readWriteLock = new ReentrantReadWriteLock();
	private Lock writeLock = readWriteLock.writeLock();

	private static volatile HomeConfigTools instance;

	private HomeConfigTools() {
	}

	public static HomeConfigTools getInstance() {
		if (instance == null) {
			instance = new HomeConfigTools();
		}

		return instance;
	}

	public static void setInstance(HomeConfigTools instance) {
		HomeConfigTools.instance = instance;
	}

	/**
	 * All four arguments must be non-empty, and both ids must resolve inside the config directory,
	 * or IllegalArgumentException is thrown. It returns true after both writes. On an IOException
	 * it logs itemId1 and returns false, and the first file may already have been overwritten.
	 */
	public boolean createConfigFile(String itemId1, String jsonString1, String itemId2, String jsonString2) {
		if (StringUtils.isEmpty(itemId1) || StringUtils.isEmpty(jsonString1) || StringUtils.isEmpty(itemId2) || StringUtils.isEmpty(jsonString2)) {
			throw new IllegalArgumentException();
		}

		boolean creationResult = false;
		String filePath = Tool.getApplicationPath("./WEB-INF/config");
		File file1 = resolveConfigFile(filePath, itemId1);
		File file2 = resolveConfigFile(filePath, itemId2);
		if (file1 == null || file2 == null) {
			throw new IllegalArgumentException();
		}
		writeLock.lock();
		try {
			// With append set to false, each write replaces any existing content.
			FileUtils.write(file1, jsonString1, "UTF-8", false);
			FileUtils.write(file2, jsonString2, "UTF-8", false);
			return true;
		} catch (IOException e) {
			logger.warn(IPortalResource.HOMECONFIGTOOLS_CREATECONFIGFILE_IOEXCEPTION, itemId1, e.getMessage());
		} finally {
			writeLock.unlock();
		}
		return creationResult;
	}

	/**
	 * A file that does not exist counts as deleted, so the result is false only when an id
	 * resolves outside the directory or a delete call fails.
	 */
	public boolean deleteConfigFile(String itemId1, String itemId2) {
		String filePath = Tool.getApplicationPath("./WEB-INF/config");
		File file1 = resolveConfigFile(filePath, itemId1);
		File file2 = resolveConfigFile(filePath, itemId2);
		if (file1 == null || file2 == null) {
			return false;
		}
		boolean isDeleted1 = true;
		boolean isDeleted2 = true;
		if (file1.exists()) {
			isDeleted1 = file1.delete();
		}
		if (file2.exists()) {
			isDeleted2 = file2.delete();
		}

		return isDeleted1 && isDeleted2;
	}

	/**
	 * For example, with base "/app/WEB-INF/config", the id "../web.xml" resolves to
	 * "/app/WEB-INF/web.xml" and is rejected. Appending the separator also rejects a sibling such
	 * as "config2" and the base itself for the id ".". A canonicalisation error returns null as
	 * well.
	 */
	private static File resolveConfigFile(String filePath, String itemId) {
		File file = new File(filePath + File.separator + itemId);
		try {
			String basePath = new File(filePath).getCanonicalPath();
			String path = file.getCanonicalPath();
			if (!path.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator)) {
				return null;
			}
		} catch (IOException e) {
			return null;
		}
		return file;
	}
}
