/*
 * Converts single-instance workspace data sources into copies that multiple instances can use, and
 * points service configs at them. Static state set through setWorkspaceInfoTool and
 * setMultiworkersEnabled is shared by every method. When multiworkersEnabled is false,
 * checkSettingMultiInstanceSupport returns false, so ensure and replace do nothing and
 * getMultiInstanceSupportWorkspacePath returns its input unchanged. Connection strings are read
 * from and written to the config through PublishedDataUtil.
 */
package com.torrerio.server.common;

import com.torrerio.server.api.WorkspaceInfoGetter;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.impl.resource.Resource;
import com.torrerio.services.providers.InvalidWorkspaceException;
import com.torrerio.services.providers.WorkspaceConnectionInfo;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.WorkspaceSaveTool;

import org.slf4j.cal10n.LocLogger;

public class MultiInstanceWorkspaceTool {
	private static ResourceManager resourceManager = new ResourceManager(
			"com.torrerio.server.impl.ServiceBeanBuilder");
	private static LocLogger logger = LogUtil.getLocLogger(MultiInstanceWorkspaceTool.class, resourceManager);
	
	/**
	 * Stays null until setWorkspaceInfoTool is called; it must be set before use while
	 * multi-worker mode is on.
	 */
	private static WorkspaceInfoGetter workspaceInfoTool = null;
	/**
	 * Defaults to true, so multi-instance handling is active until it is turned off.
	 */
	private static boolean multiworkersEnabled = true;
	
	public static void setWorkspaceInfoTool(WorkspaceInfoGetter workspaceInfoTool) {
		MultiInstanceWorkspaceTool.workspaceInfoTool = workspaceInfoTool;
	}
	
	public static void setMultiworkersEnabled(boolean isMultiworkersEnabled) {
		MultiInstanceWorkspaceTool.multiworkersEnabled = isMultiworkersEnabled;
	}
	
	/**
	 * 确保单实例工作空间转换为多实例工作空间存在
	 *
	 * @param ignoreException 是否忽略异常，只输出警告
	 */
	public static void ensureMultiInstanceWorkspaceExists(ProviderSetting providerSetting, Object workspace,
			boolean ignoreException) {
		if (checkSettingMultiInstanceSupport(providerSetting.config)) {
			String connectionStr = PublishedDataUtil.get(providerSetting.config);
			try {
				// A copy is saved only when the string parses and the workspace is not already
				// multi-instance capable. A false return from saveAsWorkspace becomes an
				// InvalidWorkspaceException, which the catch below also handles.
				if (isValidConnection(connectionStr) && !workspaceInfoTool.isMultiInstanceSupport(connectionStr)) {
					if (!WorkspaceSaveTool.saveAsWorkspace(WorkspaceConnectionInfo.parse(connectionStr), workspace)) {
						throw new InvalidWorkspaceException(resourceManager.getMessage(
								Resource.WorkspaceSavedAsFailed,
								new Object[] { PublishedDataUtil.get(providerSetting.config) }));
					}
				}
				
			} catch (Exception e) {
				// Every failure, including the one thrown just above, is logged as a warning. With
				// ignoreException true the method then returns normally; otherwise it rethrows,
				// wrapping the cause.
				logger.warn(
						resourceManager.getMessage(Resource.WorkspaceSavedAsFailed,
								new Object[] { PublishedDataUtil.get(providerSetting.config) }));
				if (!ignoreException) {
					throw new InvalidWorkspaceException(resourceManager.getMessage(
							Resource.WorkspaceSavedAsFailed,
							new Object[] { PublishedDataUtil.get(providerSetting.config) }), e);
				}
			}
		}
	}
	
	/**
	 * 转换单实例数据地址为多实例数据地址
	 *
	 * @param config serviceBeanConfig
	 */
	public static boolean replaceMultiInstanceWorkspace(Object config) {
		// True only when the config's connection string was replaced. It stays false when
		// multi-worker mode is off, the config is not a multi-instance source, the string is null
		// or unparsable, or no read-only path comes back.
		boolean isSetted = false;
		if (checkSettingMultiInstanceSupport(config)) {
			String connectionStr = PublishedDataUtil.get(config);
			if (isValidConnection(connectionStr)) {
				String originalConnStr = WorkspaceSaveTool.getReadOnlydWorkspacePath(connectionStr);
				
				if (originalConnStr != null) {
					PublishedDataUtil.set(config, originalConnStr);
					isSetted = true;
				}
			}
		}
		return isSetted;
	}
	
	/**
	 * 按相关条件，返回多实例工作空间目录，没有时返回默认工作空间
	 */
	public static String getMultiInstanceSupportWorkspacePath(String connStr) {
		// With multi-worker mode on, a workspace that is not multi-instance capable is swapped for
		// the read-only path from WorkspaceSaveTool.
		if (multiworkersEnabled && !workspaceInfoTool.isMultiInstanceSupport(connStr)) {
			
			return WorkspaceSaveTool.getReadOnlydWorkspacePath(connStr);
		} else {
			return connStr;
		}
	}
	
	/**
	 * 发布数据是否为多实例数据源判断
	 */
	public static boolean checkSettingMultiInstanceSupport(Object config) {
		if (multiworkersEnabled) {
			return WorkspaceSaveTool.checkSettingMultiInstanceSupport(config);
		} else {
			return false;
		}
	}
	
	/**
	 * 检测工作空间连接字符串是否有效
	 *
	 * @param connectionStr 工作空间连接字符串
	 * @return true 有效，返回false 无效
	 */
	private static boolean isValidConnection(String connectionStr) {
		// Valid only when the string is non-null and parse accepts it; an IllegalArgumentException
		// means invalid, while other exceptions from parse propagate to the caller.
		boolean isValid = true;
		if (connectionStr == null) {
			isValid = false;
		} else {
			try {
				WorkspaceConnectionInfo.parse(connectionStr);
			} catch (IllegalArgumentException e) {
				isValid = false;
			}
		}
		return isValid;
	}
}
