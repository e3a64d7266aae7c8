/*
 * Fills in the map status hashcode of a tile-building job whose tiles go to a UGCV5 tile source,
 * stored either directly or inside a remote tile source. With no workspace paths in the data
 * connection info, it writes one of two fixed strings chosen by transparency. Otherwise it opens
 * each workspace in turn and tries the named map there; the first map that opens supplies the
 * hashcode computed by MapCacheBuilder. Each opened map and workspace is released in a finally
 * block, whether or not the map opened.
 */
package com.torrerio.services.components.impl;

import com.torrerio.data.Workspace;
import com.torrerio.data.processing.MapCacheBuilder;
import com.torrerio.data.processing.TileFormat;
import com.torrerio.mapping.Map;
import com.torrerio.services.components.MapStatusHashcodePreProcessor;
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

public class MapStatusHashcodePreProcessorImpl implements MapStatusHashcodePreProcessor {

    private static final String OPAQUE_HASHCODE_FIXED = "fffffFIX";// 非透明固定的hashcode

    private static final String TRANSPARENT_HASHCODE_FIXED = "tffffFIX";// 透明固定的hashcode

    @Override
    public void process(JobBuildConfig jobBuildConfig, MapCompConnInfo dataConnInfo) {
        TileSourceInfo storeTileSourceInfo = jobBuildConfig.storeConfig;
        TileSourceInfo destStoreTileSourceInfo = null;
        // Only two store kinds are handled. A remote source is unwrapped to its inner source and a
        // UGCV5 source is used as is; any other store returns here and leaves mapStatusHashcode
        // untouched.
        if (storeTileSourceInfo instanceof RemoteTileSourceInfo) {
            RemoteTileSourceInfo remoteTileSourceInfo = (RemoteTileSourceInfo) storeTileSourceInfo;
            destStoreTileSourceInfo = remoteTileSourceInfo.getInnerTileSourceInfo();
        } else if (storeTileSourceInfo instanceof UGCV5TileSourceInfo) {
            destStoreTileSourceInfo = storeTileSourceInfo;
        } else {
            return;
        }

        // A remote source whose inner source is null or not UGCV5 also leaves the hashcode
        // untouched.
        if (destStoreTileSourceInfo != null && TileSourceType.UGCV5.equals(destStoreTileSourceInfo.getType())) {
            String[] paths = MapComponentHelper.getWorkspacePaths(dataConnInfo);
            // ArrayUtils.isEmpty treats both a null and a zero-length paths array as empty.
            if (ArrayUtils.isEmpty(paths)) {
                jobBuildConfig.mapStatusHashcode = jobBuildConfig.transparent ? TRANSPARENT_HASHCODE_FIXED
                        : OPAQUE_HASHCODE_FIXED;
            } else {
                jobBuildConfig.mapStatusHashcode = computeHashCode(jobBuildConfig.mapName, jobBuildConfig.transparent,
                        jobBuildConfig.format, paths);
            }
        }
    }

    private String computeHashCode(String mapName, boolean transparent, OutputFormat format, String[] paths) {
        String hashCode = null;

        // Workspaces are tried in the given order, and the first one that holds a map named
        // mapName decides the hashcode. If no workspace has the map, null is returned and written
        // into the job config.
        for (String workspaceStr : paths) {
            Workspace workspace = openWorkspace(WorkspaceConnectionInfo.parse(workspaceStr));
            Map map = null;
            try {
                map = openMap(mapName, workspace);
                if (map == null) {
                    continue;
                }
                hashCode = buildHashCode(map, transparent, format);
                return hashCode;
            } finally {
                // This runs on both the continue and the return path. The map is therefore
                // disposed and the workspace released before the next path is tried or the result
                // is handed back.
                disposeMap(map);
                closeWorkspace(workspace);
            }
        }
        return hashCode;
    }

    /**
     * Workspaces are obtained and released through WorkspaceContainer, passing this instance to
     * both get and remove.
     */
    Workspace openWorkspace(WorkspaceConnectionInfo wi) {
        return WorkspaceContainer.get(wi, this);
    }

    void closeWorkspace(Workspace workspace) {
        WorkspaceContainer.remove(workspace, this);
    }

    void disposeMap(Map map) {
        if (map != null) {
            map.dispose();
        }
    }

    Map openMap(String mapName, Workspace workspace) {
        Map map = new Map(workspace);
        // A map that fails to open is disposed here, so callers receive either an opened map or
        // null.
        boolean isOpen = map.open(mapName);
        if (!isOpen) {
            map.dispose();
            map = null;
        }
        return map;
    }

    String buildHashCode(Map map, boolean transparent, OutputFormat format) {
        MapCacheBuilder builder = new MapCacheBuilder();
        builder.setMap(map);
        builder.setTransparent(transparent);
        if (format != null) {
            // The output format's text is upper-cased to match a TileFormat constant, for example
            // "png" becomes "PNG". With a null format, setTileFormat is never called.
            builder.setTileFormat((TileFormat) TileFormat.parse(TileFormat.class, format.toString().toUpperCase()));
        }
        return builder.getHashCode();
    }
}
