/*
 * Carries a list of datasource names as the result of a workspace refresh.
 */
package com.torrerio.services.rest.management;

import java.util.List;

/**
 * 远程文件路径刷新信息
 * 
 */
public class WorkspaceRefreshResult {
    public List<String> datasources;
}
