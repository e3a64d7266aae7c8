/*
 * Refresh input: connection info, dataset names grouped by key, and a force flag off by default.
 */
package com.torrerio.services.rest.management;

import java.util.List;
import java.util.Map;

/**
 * 远程文件路径刷新参数
 * 
 */
public class WorkspaceRefreshParameter {
    public String workspaceConnectionInfo;
    public Map<String, List<String>> datasets;
    public boolean isForce = false;
}
