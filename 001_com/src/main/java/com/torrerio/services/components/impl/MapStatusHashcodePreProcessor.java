/*
 * Fills JobBuildConfig.mapStatusHashcode for jobs whose store, directly or wrapped in a remote
 * store, is of type UGCV5. With workspace paths, it opens each workspace in turn until the named
 * map opens, and takes the hash code a MapCacheBuilder computes for that map, transparency and
 * format. Without paths it uses a fixed code chosen by transparency. Other store types leave the
 * config untouched.
 */
package com.torrerio.services.components.impl;

import com.torrerio.data.Workspace;
import com.torrerio.data.processing.MapCacheBuilder;
import com.torrerio.data.processing.TileFormat;
import com.torrerio.mapping.Map;
import com.torrerio.services.components.commontypes.JobBuildConfig;
import com.torrerio.services.components.commontypes.MapCompConnInfo;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.providers.WorkspaceConnectionInfo;
import com.torrerio.services.providers.WorkspaceContainer;
import com.torrerio.services.rest.resources.impl.MapComponentHelper;
import com.torrerio.services.tilesource.RemoteTileSourceInfo;
import com.torrerio.services.tilesource.TileSourceInfo;
import com.torrerio.services.tilesource.TileSourceType;
import com.torrerio.services.tilesource.UGCV5TileSourceInfo;

import org.apache.commons.lang3.ArrayUtils;

public class MapStatusHashcodePreProcessor {
    /**
     * Fixed codes used when the map component lists no workspace paths; the only difference is the
     * leading character, chosen by transparency.
     */
    private static final String fixedHashcodeOpaque = "fffffFIX";
    private static final String fixedHashcodeTransparent = "tffffFIX";

    public void process(JobBuildConfig jobBuildConfig, MapCompConnInfo mapCompConnInfo) {
        TileSourceInfo storeConfig = jobBuildConfig.storeConfig;
        TileSourceInfo innerTileSourceInfo;
        // A remote store is judged by the tile source it wraps, while a direct UGCV5 store is
        // judged by itself. Any other store returns early.
        if (storeConfig instanceof RemoteTileSourceInfo) {
            RemoteTileSourceInfo realStoreConfig = (RemoteTileSourceInfo)storeConfig;
            innerTileSourceInfo = realStoreConfig.getInnerTileSourceInfo();
        } else if (storeConfig instanceof UGCV5TileSourceInfo) {
            innerTileSourceInfo = storeConfig;
        } else {
            return;
        }
        // A UGCV5TileSourceInfo store still needs its type to report UGCV5 before a hash code is
        // set.
        if(innerTileSourceInfo != null && TileSourceType.UGCV5.equals(innerTileSourceInfo.getType())) {
            String[] workspace = MapComponentHelper.getWorkspacePaths(mapCompConnInfo);
            if (!ArrayUtils.isEmpty(workspace)) {
                // Can set mapStatusHashcode to null when no listed workspace contains the map.
                jobBuildConfig.mapStatusHashcode = computeHashcode(
                        jobBuildConfig.mapName, 
                        jobBuildConfig.transparent, 
                        jobBuildConfig.format, 
                        workspace);
            } else {
                jobBuildConfig.mapStatusHashcode = 
                        jobBuildConfig.transparent ?
                        fixedHashcodeTransparent :
                            fixedHashcodeOpaque;
            }
        }
    }
    
    private String computeHashcode(
            String mapName, 
            boolean transparent, 
            OutputFormat format, 
            String[] workspace) {
        String hashcode = null;
        // Workspaces are tried in listed order, and the first one that opens the map decides the
        // result. With paths A and B, B is only opened if A lacks the map.
        for (String workspacePath : workspace) {
            WorkspaceConnectionInfo workspaceInfo = 
                    WorkspaceConnectionInfo.parse(workspacePath);
            Workspace temp = openWorkspace(workspaceInfo);
            Map map = null;
            try {
                map = openMap(mapName, temp);
                if (null != map) {
                    hashcode = computeCacheHashcode(map, transparent, format);
                    break;
                }
            } finally {
                // Runs on success, miss or exception, so each opened workspace and map is released
                // before the next path is tried.
                disposeMap(map);
                closeWorkspace(temp);
            }
        }
        return hashcode;
    }
    
    /**
     * Registers this processor as the holder in WorkspaceContainer. closeWorkspace removes the
     * same pair, so the two calls must stay matched.
     */
    Workspace openWorkspace(WorkspaceConnectionInfo connectionInfo) {
        return WorkspaceContainer.get(connectionInfo, this);
    }
    
    void closeWorkspace(Workspace workspace) {
        WorkspaceContainer.remove(workspace, this);
    }

    void disposeMap(Map map) {
        if (null != map) {
            map.dispose();
        }
    }

    /**
     * A map that fails to open is disposed here, so callers only ever receive an opened map or
     * null.
     */
    Map openMap(String mapName, Workspace workspace) {
        Map map = new com.torrerio.mapping.Map(workspace);
        if (map.open(mapName)) {
            return map;
        } else {
            map.dispose();
            return null;
        }
    }

    String computeCacheHashcode(Map map, boolean transparent, OutputFormat format) {
        MapCacheBuilder builder = new MapCacheBuilder();
        builder.setMap(map);
        builder.setTransparent(transparent);
        // The format name is upper-cased before parsing, so png becomes PNG. With a null format
        // the builder keeps its own default.
        if (format != null) {
            builder.setTileFormat((TileFormat)TileFormat.parse(
                    TileFormat.class, 
                    format.toString().toUpperCase()));
        }
        return builder.getHashCode();
    }
}
