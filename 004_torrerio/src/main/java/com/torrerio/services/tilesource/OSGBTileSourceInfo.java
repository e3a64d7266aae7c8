/*
 * Tile source info fixed to the OSGB type: both constructors set OSGB as the source type, and
 * getType always reports OSGB. setType throws IllegalArgumentException for any other value,
 * including null.
 */
package com.torrerio.services.tilesource;

public class OSGBTileSourceInfo extends SMTilesTileSourceInfo {

    private static final long serialVersionUID = 1L;

    public OSGBTileSourceInfo() {
        this.setSourceType(TileSourceType.OSGB);
    }
    
    public OSGBTileSourceInfo(String outputPath) {
        super(outputPath);
        this.setSourceType(TileSourceType.OSGB);
    }
    
    @Override
    public TileSourceType getType() {
        return TileSourceType.OSGB;
    }
    
    @Override
    public void setType(TileSourceType type) {
        if (!TileSourceType.OSGB.equals(type)) {
            throw new IllegalArgumentException();
        }
        this.setSourceType(type);
    }
}
