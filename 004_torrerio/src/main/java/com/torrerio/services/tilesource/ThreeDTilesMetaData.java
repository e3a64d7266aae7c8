/*
 * Holds the metadata of a 3D Tiles tileset: numeric id, name, root file name, file type, render
 * mode, split type and the list of its tile infos. The constructor fixes the tile type to
 * ThreeDTiles. copy duplicates the fields and the list, and getTilesetId exposes the numeric id as
 * text.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.FileType;
import com.torrerio.services.components.commontypes.RenderMode;
import com.torrerio.services.components.commontypes.TileSplitType;
import com.torrerio.services.components.commontypes.TileType;

import java.util.ArrayList;
import java.util.List;

public class ThreeDTilesMetaData extends MetaData {
    public int tilesetId;
    public String tilesetName;
    public FileType fileType = FileType.ThreeDTiles;
    public String rootFileName;
    public RenderMode renderMode = RenderMode.Normal;
    public TileSplitType tileSplitType = TileSplitType.GLOBAL;
    public List<ThreeDTilesTileInfo> tileInfos;

    public ThreeDTilesMetaData() {
        this.setTileType(TileType.ThreeDTiles);
    }

    @Override
    public MetaData copy() {
        // Building the copy through the constructor also sets its tile type.
        ThreeDTilesMetaData metaData = new ThreeDTilesMetaData();
        metaData.tilesetId = this.tilesetId;
        metaData.tilesetName = this.tilesetName;
        metaData.rootFileName = this.rootFileName;
        metaData.fileType = this.fileType;
        metaData.renderMode = this.renderMode;
        metaData.tileSplitType = this.tileSplitType;
        // A null list stays null in the copy. Otherwise the list is new but holds the same
        // ThreeDTilesTileInfo objects, so changes to one tile info show in both.
        if (tileInfos != null) {
            List<ThreeDTilesTileInfo> tileInfos = new ArrayList<>();
            for (ThreeDTilesTileInfo tileInfo : this.tileInfos) {
                tileInfos.add(tileInfo);
            }
            metaData.tileInfos = tileInfos;
        }
        return metaData;
    }

    @Override
    public String getTilesetId() {
        // The id is just the number as text, for example 42 gives "42", with no hashing.
        return String.valueOf(this.tilesetId);
    }
}
