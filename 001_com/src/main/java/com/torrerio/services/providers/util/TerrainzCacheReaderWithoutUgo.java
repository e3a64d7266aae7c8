/*
 * A TerrainzCacheReader whose extractCacheFile returns null for every path and password.
 */
package com.torrerio.services.providers.util;

public class TerrainzCacheReaderWithoutUgo implements TerrainzCacheReader {
    @Override
    public byte[] extractCacheFile(String path, String password) {
        return null;
    }
}
