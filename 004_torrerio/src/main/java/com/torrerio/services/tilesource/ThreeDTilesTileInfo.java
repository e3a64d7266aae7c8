/*
 * One tile of a 3D Tiles set, identified by tileName and carrying an optional bounding sphere.
 */
package com.torrerio.services.tilesource;

public class ThreeDTilesTileInfo extends TileInfo<byte[]> {
    private static final long serialVersionUID = 1L;
    
    public String tileName;
    public BoundingSphere boundingSphere;

    public ThreeDTilesTileInfo() {
    }

    /**
     * Only the name and sphere are copied; the inherited coordinates, data and time keep their
     * defaults.
     */
    public ThreeDTilesTileInfo(ThreeDTilesTileInfo tileInfo) {
       this.tileName = tileInfo.tileName;
       if(tileInfo.boundingSphere != null) {
           this.boundingSphere = new BoundingSphere(tileInfo.boundingSphere);
       }
    }
}
