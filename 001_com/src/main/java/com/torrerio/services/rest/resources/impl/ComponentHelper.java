/*
 * Static helpers that turn provider names from the server configuration into ProviderConnInfo
 * lists and pull workspace paths out of provider configs. getProviderConnInfos resolves each
 * comma-separated name to a single provider, a provider set, or a provider with inner providers.
 * It filters them by a required provider class through isRequiredProvider and classForName.
 * getWorkspacePaths reads each provider config's path through getWorkspacePath, which calls the
 * config's @DataPath getter by reflection. It then normalizes file-based paths and passes database
 * ones through unchanged.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.common.ServerContainer;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.services.components.commontypes.CompConnInfo;
import com.torrerio.services.components.commontypes.ProviderConnInfo;
import com.torrerio.services.components.spi.DataPath;
import com.torrerio.services.providers.WorkspaceConnectionInfo;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class ComponentHelper {
	private final static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.components.tileserverresource");
	private final static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(resourceManager);
	private final static LocLogger logger = locLoggerFactory.getLocLogger(ComponentHelper.class);
	/**
	 * Relative prefix that getRemoteWorkspacePath places in front of a data file's own folder.
	 */
	public static final String REMOTE_DATA_DIR = "../../data/";
	protected static final String PROVIDERS_SPLIT = ",";

	protected static <T> Class<T> classForName(String className, Class<T> requiredClass) {
		if (className == null) {
			return null;
		}
		Class<?> cls = Tool.safeClassForName(className);
		// A failed lookup and a class that is not a subtype of requiredClass both give null.
		if (cls == null || !requiredClass.isAssignableFrom(cls)) {
			return null;
		}
		return (Class<T>) cls;
	}

	protected static ArrayList<ProviderConnInfo> getProviderConnInfos(String providerStrs, Class<?> requiredProviderClz) {
		Config config = ServerContainer.getCurrent().getConfig();

		ArrayList<ProviderConnInfo> connInfos = new ArrayList<ProviderConnInfo>();
		if (providerStrs == null || providerStrs.equalsIgnoreCase("")) {
			return connInfos;
		}

		// Names are not trimmed, so "a, b" yields "a" and " b".
		String[] providerNames = providerStrs.split(PROVIDERS_SPLIT);
		int size = providerNames.length;
		for (int i = 0; i < size; i++) {
			String providerName = providerNames[i];
			ProviderSetting providerSetting = config.getProviderSetting(providerName);
			// A name with no setting of the required class is read as a provider set name. Each
			// matching member of the set is added under the set's name, not under its own.
			if (providerSetting == null || !isRequiredProvider(providerSetting, requiredProviderClz)) {
				// 也可能是一个 provider 集合的名称
				List<?> settingList = config.getProviderSettingSet(providerName).settings;
				for (int j = 0; j < settingList.size(); j++) {
					providerName = providerNames[i];
					ProviderSetting eachSetting = (ProviderSetting) settingList.get(j);
					if (!isRequiredProvider(eachSetting, requiredProviderClz)) {
						continue;
					}
					connInfos.add(new ProviderConnInfo(providerName, eachSetting.config, eachSetting.type));
				}
				continue;
			}

			ProviderConnInfo providerConnInfo = null;
			// A provider with inner providers resolves each of them recursively, with the same
			// required class, into a nested list kept on its own entry.
			if (ArrayUtils.isEmpty(providerSetting.innerProviders)) {
				providerConnInfo = new ProviderConnInfo(providerName, providerSetting.config, providerSetting.type);
			} else {
				List<ProviderConnInfo> connectionInfos = new ArrayList<ProviderConnInfo>();
				for (String innerProvider : providerSetting.innerProviders) {
					if (StringUtils.isEmpty(innerProvider)) {
						continue;
					}
					ArrayList<ProviderConnInfo> infos = getProviderConnInfos(innerProvider, requiredProviderClz);
					if (infos == null) {
						continue;
					}
					connectionInfos.addAll(infos);
				}
				providerConnInfo = new ProviderConnInfo(providerName, providerSetting.config, providerSetting.type, connectionInfos);
			}

			connInfos.add(providerConnInfo);
		}

		return connInfos;
	}

	protected static boolean isRequiredProvider(ProviderSetting providerSetting, Class<?> provider) {
		Class<?> cls = classForName(providerSetting.type, provider);
		if (cls == null) {
			return false;
		}
		return true;
	}

	protected static boolean isFileWorkspacePath(String workspacePath) {
		WorkspaceConnectionInfo connInfo = WorkspaceConnectionInfo.parse(workspacePath);
		// Any type other than exactly "ORACLE" or "SQL" counts as file-based, including a null
		// type.
		if (!"ORACLE".equals(connInfo.type) && !"SQL".equals(connInfo.type)) {
			return true;
		} else {
			return false;
		}
	}

	protected static String getRemoteWorkspacePath(String workspacePath) {
		WorkspaceConnectionInfo workspaceConnectionInfo = WorkspaceConnectionInfo.parse(workspacePath, false);
		String server = workspaceConnectionInfo.server;
		String fileName = new File(server).getName();
		// Cuts at the first dot. For example, server "/data/world.dat" gives "world", then
		// "../../data/world/world.dat", which replaces the server part wherever it appears in the
		// path.
		String fileNameWithoutSuffix = fileName.substring(0, fileName.indexOf('.'));
		String serverRelativePath = REMOTE_DATA_DIR + fileNameWithoutSuffix + "/" + fileName;
		String workspaceRelativePath = workspacePath.replace(server, serverRelativePath);
		return workspaceRelativePath;
	}

	public static String[] getWorkspacePaths(CompConnInfo compInfo) {
		List<String> workspacePathList = new ArrayList<String>();

		if (ArrayUtils.isEmpty(compInfo.providerConnectionInfos)) {
			return new String[0];
		}

		for (ProviderConnInfo providerConnectionInfo : compInfo.providerConnectionInfos) {
			// Entries missing a type or config are skipped. A config whose path lookup throws is
			// logged and skipped as well.
			if (providerConnectionInfo.type == null || providerConnectionInfo.config == null) {
				continue;
			}

			String workspacePath;
			try {
				workspacePath = getWorkspacePath(providerConnectionInfo.config);
			} catch (Exception e1) {
				logger.warn("provider " + providerConnectionInfo.name + " getWorkspacePath failed !", e1);
				continue;
			}
			// An empty or null path from any provider ends the scan and returns an empty array,
			// dropping any paths already collected.
			if (StringUtils.isEmpty(workspacePath)) {
				return new String[0];
			}

			// File paths go through safelyHandleUnCanonicalPath, while database connection strings
			// are kept as they are.
			if (ComponentHelper.isFileWorkspacePath(workspacePath)) {
				workspacePath = WorkspaceConnectionInfo.safelyHandleUnCanonicalPath(workspacePath);
				workspacePathList.add(workspacePath);
			} else {
				workspacePathList.add(workspacePath);
			}
		}

		return workspacePathList.toArray(new String[workspacePathList.size()]);
	}

	public static String getWorkspacePath(Object config) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		// getMethods lists public methods, inherited ones included, in no fixed order. If several
		// getters qualify, which one is used is not defined.
		Method[] methods = config.getClass().getMethods();
		for (Method method : methods) {
			DataPath dataPath = method.getAnnotation(DataPath.class);
			// Only a @DataPath method that returns a String and takes no arguments qualifies.
			if (dataPath == null || !String.class.isAssignableFrom(method.getReturnType())) {
				continue;
			}
			if (method.getParameterTypes().length > 0) {
				continue;
			}
			return (String) method.invoke(config);
		}

		// When no method qualifies the result is null, which getWorkspacePaths treats as an empty
		// path.
		return null;
	}
}
