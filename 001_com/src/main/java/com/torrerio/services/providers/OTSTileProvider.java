/*
 * Serves image tilesets from a remote tile source that it takes from the shared container using
 * the node, instance, key and public-access settings. initTilesets builds the source info and
 * obtains the source. It then registers a listener that reloads map info whenever the source
 * becomes available, and returns the currently matching tilesets. dispose hands the source back to
 * the container.
 */
package com.torrerio.services.providers;

import com.torrerio.services.tilesource.ImageTileset;
import com.torrerio.services.tilesource.OTSTileSourceInfo;
import com.torrerio.services.tilesource.RemoteTileSourceAvailableListener;
import com.torrerio.services.tilesource.TileSource;
import com.torrerio.services.tilesource.TileSourceContainer;
import com.torrerio.services.tilesource.Tileset;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class OTSTileProvider extends TilesetMapProvider {

    private TileSource<OTSTileSourceInfo> tileSource;

    public OTSTileProvider() {

    }

    @Override
    protected List<ImageTileset> initTilesets() {
        final OTSTileProviderSetting setting = (OTSTileProviderSetting) getMapProviderSetting();
        OTSTileSourceInfo tileSourceInfo = new OTSTileSourceInfo();
        tileSourceInfo.accessKeyId = setting.accessKeyId;
        tileSourceInfo.accessKeySecret = setting.accessKeySecret;
        tileSourceInfo.fromPublic = setting.fromPublic;
        tileSourceInfo.instanceName = setting.instanceName;
        tileSourceInfo.nodeName = setting.nodeName;
        // build TileSource
        tileSource = TileSourceContainer.getInstance().get(tileSourceInfo, this);
        tileSource.addAvailableListener(new RemoteTileSourceAvailableListener() {

            @Override
            public void onAvailableStateChanged(boolean lastState, boolean nowValue) {
                // Only a change from unavailable to available refreshes the tilesets; losing
                // availability changes nothing.
                if (!lastState && nowValue) {
                    setMapInfoByTilesets(getTilesetsFromSource(tileSource, setting.tilesetName, setting.mapName));
                }
            }
        });

        return getTilesetsFromSource(tileSource, setting.tilesetName, setting.mapName);
    }

    protected List<ImageTileset> getTilesetsFromSource(TileSource<OTSTileSourceInfo> tileSource, String tilesetName, String mapName) {
        List<ImageTileset> result = new ArrayList<ImageTileset>();
        // Non-image tilesets are skipped. A blank mapName or tilesetName matches everything;
        // otherwise the trimmed value must equal the metadata map name or the tileset name.
        for (Tileset<?, ?> tileset : tileSource.getTilesets()) {
            // if have set mapName should match it.
            if (tileset instanceof ImageTileset
                    && (!StringUtils.isNotBlank(mapName)
                    || mapName.trim().equals(((ImageTileset) tileset).getMetaData().mapName))) {
                if (!StringUtils.isNotBlank(tilesetName) || tilesetName.trim().equals(tileset.getName())) {
                    // if have set tilesetName should match it.
                    result.add((ImageTileset) tileset);
                }
            }
        }
        return result;
    }

    @Override
    public void dispose() {
        // The null check covers dispose running before initTilesets has obtained a source.
        if (tileSource != null) {
            TileSourceContainer.getInstance().remove(tileSource, this);
        }
    }
}
