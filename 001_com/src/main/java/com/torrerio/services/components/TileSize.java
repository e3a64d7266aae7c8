/*
 * Tile sizes 256, 512, 1024 and 2048, each read back as an int through getValue.
 */
package com.torrerio.services.components;

public enum TileSize {
    SIZE256(256),
    SIZE512(512),
    SIZE1024(1024),
    SIZE2048(2048);
    private int value;
    TileSize(int _value) {
        this.value = _value;
    }
    public int getValue() {
        return value;
    }
}
