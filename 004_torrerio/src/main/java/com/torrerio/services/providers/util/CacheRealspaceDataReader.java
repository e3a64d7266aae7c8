/*
 * Combines data reading and vector index lookup, adding raw byte access by path.
 */
package com.torrerio.services.providers.util;

public interface CacheRealspaceDataReader extends RealspaceDataReader, VectorIndexGetter {
	public byte[] getFileBytesByPath(String relativePath);
}
