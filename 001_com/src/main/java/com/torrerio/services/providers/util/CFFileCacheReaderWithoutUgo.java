/*
 * Implements the cache reader contract with every extraction method returning null, for single
 * files and blocked tiles alike, regardless of path, tile name or password.
 */
package com.torrerio.services.providers.util;

public class CFFileCacheReaderWithoutUgo implements CFFileCacheReader {

    @Override
    public byte[] extractCacheFile(String path, String password) {
        return null;
    }

    @Override
    public byte[] extractCacheFiles(String strPath, int blockFactor, String[] tileNames, String password) {
        return null;
    }

    @Override
    public byte[] extractCacheFiles(String[] sourceFileName, String password) {
        return null;
    }

    @Override
    public byte[] extractCacheFile(String strPath, int blockFactor, String tileName, String password) {
        return null;
    }
}
