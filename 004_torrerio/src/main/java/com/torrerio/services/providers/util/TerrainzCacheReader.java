/*
 * Reads one named entry from a cache file and returns its bytes.
 */
package com.torrerio.services.providers.util;

public interface TerrainzCacheReader {
    byte[] extractCacheFile(String cacheFile, String entryName);
}
