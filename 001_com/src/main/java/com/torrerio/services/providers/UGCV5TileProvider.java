/*
 * Builds a tileset map provider from one UGCV5 config file. initTilesets opens the tileset from
 * the configured path, registers a matching tile source in the shared TileSourceContainer under
 * this provider, and returns the single-tileset list. dispose removes that registration. An empty
 * config path, or an IllegalArgumentException while opening, is logged and leaves the list empty.
 */
package com.torrerio.services.providers;

import com.torrerio.services.providers.resource.LocalTilesProviderResource;
import com.torrerio.services.tilesource.ImageMetaData;
import com.torrerio.services.tilesource.ImageTileset;
import com.torrerio.services.tilesource.TileSource;
import com.torrerio.services.tilesource.TileSourceContainer;
import com.torrerio.services.tilesource.TileSourceType;
import com.torrerio.services.tilesource.UGCV5MetaData;
import com.torrerio.services.tilesource.UGCV5TileSourceInfo;
import com.torrerio.services.tilesource.impl.UGCV5Tileset;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class UGCV5TileProvider extends TilesetMapProvider {
    private TileSource<?> tileSource;

    public UGCV5TileProvider() {
        super();
    }
    public UGCV5TileProvider(UGCV5TileProviderSetting setting) {
        super();
        super.init(setting);
    }

    @Override
    protected List<ImageTileset> initTilesets() {
        List<ImageTileset> tilesets = new ArrayList<ImageTileset>();
        // The cast needs the provider to have been given a UGCV5TileProviderSetting; any other
        // setting type throws ClassCastException here.
        UGCV5TileProviderSetting setting = (UGCV5TileProviderSetting) getMapProviderSetting();
        if (StringUtils.isEmpty(setting.configFile)) {
            logger.error(localTileResource.getMessage(LocalTilesProviderResource.UGCV5_CONFIG_EMPTY));
            return tilesets;
        }
        try {
            // The config is opened from the application-resolved path, and outputPath below
            // takes the parent of that same resolved path.
            ImageTileset tileset = UGCV5Tileset.openConfig(new File(Tool.getApplicationPath(setting.configFile)));
            // The output path is the directory that holds the config file.
            UGCV5TileSourceInfo info = new UGCV5TileSourceInfo().outputPath(new File(Tool.getApplicationPath(setting.configFile)).getParent());
            info.setType(TileSourceType.UGCV5);
            ImageMetaData metaData = tileset.getMetaData();
            // The storage type is only set when the metadata is UGCV5-specific; otherwise the info
            // keeps its default.
            if (metaData instanceof UGCV5MetaData) {
                info.setStorageType(((UGCV5MetaData) metaData).storageType);
            }
            // The field keeps the registered source so dispose can remove it; when opening failed
            // it stays null and dispose does nothing.
            tileSource = TileSourceContainer.getInstance().get(info, this);
            tilesets.add(tileset);
        } catch (IllegalArgumentException e) {
            logger.error(e.getMessage());
        }
        return tilesets;
    }

    @Override
    public void dispose() {
        if (tileSource != null) {
            TileSourceContainer.getInstance().remove(tileSource, this);
        }
    }
}
