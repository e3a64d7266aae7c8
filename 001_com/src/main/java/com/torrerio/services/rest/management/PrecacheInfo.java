/*
 * Plain holder for precache state: the selected and all workspace infos, the cache scheme file
 * names and their file details, kept as public arrays.
 */
package com.torrerio.services.rest.management;

/**
 * 预缓存相关信息
 *
 */
public class PrecacheInfo {
    /**
     * 当前选中的预缓存工作空间的缓存方案文件相关信息
     */
    public WorkspaceInfo[] currentWorkspaceInfos;

    /**
     * 预缓存工作空间信息集合的引用
     */
    public WorkspaceInfo[] allWorkspaceInfos;

    public String[] schemeFileNames;

    /**
     * 缓存方案的文件信息集合
     */
    public SchemeFileInfo[] schemeInfos;
}
