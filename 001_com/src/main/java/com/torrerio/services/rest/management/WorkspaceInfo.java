/*
 * Describes a workspace by path, name, index (-1 until set) and its map caches.
 */
package com.torrerio.services.rest.management;

public class WorkspaceInfo {
    public String workspacePath;
    public String workspaceName;

    public int workspaceIndex = -1;

    public MapCacheInfo[] mapCacheInfos;

    public WorkspaceInfo(){
        ;
    }

    public WorkspaceInfo(WorkspaceInfo info){
        this.workspacePath = info.workspacePath;
        this.workspaceName = info.workspaceName;
        this.workspaceIndex = info.workspaceIndex;
        // The array is new, but its elements are the same MapCacheInfo objects as the source's.
        this.mapCacheInfos = new MapCacheInfo[info.mapCacheInfos.length];
        System.arraycopy(info.mapCacheInfos, 0, mapCacheInfos, 0, mapCacheInfos.length);
    }
}
