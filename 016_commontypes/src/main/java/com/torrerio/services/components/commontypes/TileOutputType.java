package com.torrerio.services.components.commontypes;

public enum TileOutputType {
    /**
     * Tile output layouts.
     */
    ViewBounds,
    ScaleXY,
    ZXY
}
