/*
 * Static helpers that collect the data files of every workspace through one shared
 * WorkspaceFilesResolver and read the current server's config. init sets the resolver's file and
 * cache filters, which getFileByWorkspace, getAllWorkspacePaths and isCacheDirectory then use.
 * Nothing here is per-instance; the private constructor blocks instances.
 */
package com.torrerio.server.impl.control;

import com.torrerio.data.Workspace;
import com.torrerio.server.common.ServerContainer;
import com.torrerio.server.commontypes.DataFileInfo;
import com.torrerio.server.config.Config;
import com.torrerio.services.providers.WorkspaceContainer;
import com.torrerio.services.util.Tool;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据采集类。
 */
public final class DatasCollect
{
	public static final String DATA_PATH = "../../data/";
	/**
	 * Shared by all callers, so init changes the filters for every later call.
	 */
	private static WorkspaceFilesResolver resolver = new WorkspaceFilesResolver();
	/**
	 * 私有空构造函数
	 */
	private DatasCollect()
	{
	}

	public static void init(String dataFileFilter, String dataCacheFilter)
	{
		resolver.setFileFilter(dataFileFilter, dataCacheFilter);
	}

	/**
	 * @return 所有工作空间的路径列表。
	 */
	public static List<DataFileInfo> getAllWorkspacePaths()
	{
		ArrayList<DataFileInfo> workspacePaths = new ArrayList<DataFileInfo>();
		List<Workspace> workspaces = WorkspaceContainer.listAll();
		// With no workspaces the result is an empty list, never null.
		if (workspaces.size() > 0)
		{
			for (Workspace workspace : workspaces)
			{
				getFileByWorkspace(workspace, workspacePaths);
			}
		}
		return workspacePaths;
	}

	/**
	 * @return 当前服务的配置，没有当前服务时返回 null。
	 */
	public static Config getAllConfig()
	{
		// getCurrent is called twice, so the result depends on it returning the same server both
		// times.
		if (null != ServerContainer.getCurrent())
		{
			return ServerContainer.getCurrent().getConfig();
		}
		return null;
	}

	/**
	 * Appends to the caller's list instead of returning a new one.
	 */
	public static void getFileByWorkspace(Workspace workspace, List<DataFileInfo> pathList)
	{
		resolver.getRelatedFiles(workspace, pathList);
	}

	public static boolean isCacheDirectory(String path)
	{
		return resolver.isCacheDirectory(path);
	}

	/**
	 * 获取工作空间的路径。
	 * 
	 * @param workspace
	 *            工作空间。
	 * @return 工作空间的路径。
	 */
	public static String getWorkspacePath(Workspace workspace)
	{
		if (null != workspace.getConnectionInfo())
		{
			String serverStr = workspace.getConnectionInfo().getServer();
			// Only a non-empty server string containing a dot gives a path; every other case
			// returns null.
			if (null != serverStr && !serverStr.isEmpty() && serverStr.indexOf('.') != -1)
			{
				return Tool.getApplicationPath(serverStr);
			}
		}
		return null;
	}
}
