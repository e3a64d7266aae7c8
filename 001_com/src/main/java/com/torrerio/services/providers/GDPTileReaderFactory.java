/*
 * Picks a tile reader from the setting's cache version: '3.1' and '5.0' each get their own reader,
 * and any other value, including null, returns null, so callers must check the result.
 */
package com.torrerio.services.providers;

public class GDPTileReaderFactory {

    public static GDPTileReader getInstance(GDPMapProviderSetting setting) {
        if ("3.1".equals(setting.getCacheVersion())) {
            return new GDPTile31Reader(setting.tileSize, setting.format);
        } else if ("5.0".equals(setting.getCacheVersion())) {
            return new GDPTile50Reader(setting.tileSize, setting.format, setting.filesPath, setting.getOutputPath(), setting.zoom0ScaleDenator);
        }
        return null;
    }
}
