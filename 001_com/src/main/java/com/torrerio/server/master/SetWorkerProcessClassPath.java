/*
 * At start, this works out the class path for worker processes and passes it to the process
 * starter. If WEB-INF/lib under the server home is missing or is not a directory, or this class
 * was not loaded from a location containing WEB-INF, the master's own java.class.path is reused.
 * Otherwise the path is built from WEB-INF/classes plus the jars in WEB-INF/lib and
 * WEB-INF/worker-lib. stop does nothing.
 */
package com.torrerio.server.master;

import com.torrerio.server.api.Lifecycle;
import com.torrerio.server.impl.resource.Resource;
import com.torrerio.server.worker.WorkerProcessStarter;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.util.Collection;

import org.apache.commons.io.FileUtils;
import org.slf4j.cal10n.LocLogger;

public class SetWorkerProcessClassPath implements Lifecycle {
	private static LocLogger logger = LogUtil.getLocLogger(SetWorkerProcessClassPath.class,
			new ResourceManager(Resource.class));
	private static final String systemClassPath = System.getProperty("java.class.path");
	private static final String iserverHome = Tool.getIserverHome();
	/**
	 * Falls back to ';' only when the path.separator property is not set.
	 */
	private static final String pathSeparator = System.getProperties().getProperty("path.separator", ";");
	private final static String webInfDirName = "WEB-INF";

	private WorkerProcessStarter workerProcessStarter;

	@Override
	public void start() {
		String classPath = findWorkerClassPath();
		logger.debug("the classpath of worker process is : \n" + classPath);
		this.workerProcessStarter.setClassPath(classPath);
	}

	@Override
	public void stop() {
	}

	public void setWorkerProcessStarter(WorkerProcessStarter starter) {
		this.workerProcessStarter = starter;
	}

	protected String findWorkerClassPath() {
		// True here means the lib directory is absent or this class came from a non-WEB-INF
		// location, so the JVM's own class path is handed on unchanged.
		if (isDeployedInWebInf()) {
			return systemClassPath;
		}
		return cacluteWorkClassPath();
	}

	protected String cacluteWorkClassPath() {
		String webInfPath = getWebInfDir();
		// With home /opt/srv, the result starts with /opt/srv/WEB-INF/classes and a separator.
		// Then come the jar paths from lib, then from worker-lib, each followed by a separator, so
		// the string ends with one.
		StringBuffer classPathBuffer = new StringBuffer(webInfPath + File.separator + "classes");
		classPathBuffer.append(pathSeparator);
		classPathBuffer.append(collectJarPaths(getWebInfLibDir()));
		classPathBuffer.append(collectJarPaths(getWorkerLibDir()));
		return classPathBuffer.toString();
	}

	private boolean isDeployedInWebInf() {
		File dir = new File(getWebInfLibDir());
		if (!dir.exists()) {
			return true;
		}
		if (!dir.isDirectory()) {
			return true;
		}
		// Turns the canonical name into a resource path such as
		// com/torrerio/server/master/SetWorkerProcessClassPath.class. It then checks whether the
		// URL it resolves to contains WEB-INF.
		String resourceURL = Thread.currentThread().getContextClassLoader()
		      .getResource(SetWorkerProcessClassPath.class.getCanonicalName().replace(".", "/") + ".class").toString();
		return !resourceURL.contains(webInfDirName);
	}

	private static String getWebInfDir() {
		// Avoids a doubled separator when the home path already ends with one.
		return iserverHome.endsWith(File.separator) ? iserverHome + webInfDirName : iserverHome + File.separator
				+ webInfDirName;
	}

	private static String getWebInfLibDir() {
		return getWebInfDir() + File.separator + "lib";
	}

	private static String getWorkerLibDir() {
		return getWebInfDir() + File.separator + "worker-lib";
	}

	private static StringBuffer collectJarPaths(String jarDir) {
		// Not recursive: only files ending in .jar that sit directly in the directory are
		// included.
		Collection<File> jarFiles = FileUtils.listFiles(new File(jarDir), new String[] { "jar" }, false);
		StringBuffer classPathBuffer = new StringBuffer();
		for (File jarFile : jarFiles) {
			classPathBuffer.append(jarFile.getAbsolutePath()).append(pathSeparator);
		}
		return classPathBuffer;
	}
}
