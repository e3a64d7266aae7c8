/*
 * Image encodings a tile can be written in.
 */
package com.torrerio.services.components;

/**
 * 瓦片格式枚举类型
 *
 */
public enum TileFormat {
    PNG,WEBP,JPG
}
