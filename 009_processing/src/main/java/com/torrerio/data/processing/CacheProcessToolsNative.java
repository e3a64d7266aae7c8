/*
 * Declares four static native methods that CacheProcessTools calls: extraction takes either a file
 * name with handle 0 or an empty name with a storage handle, and returns bytes.
 */
package com.torrerio.data.processing;

public class CacheProcessToolsNative {
	public static native byte[] jni_ExtractCacheFiles( String filename, long manager, int exSampleLevel,  String[] rect, String strPassword );
	public static native boolean jni_TINToCacheFiles( String strImagePath,  String strPath,  int nTileStartLevel );
	public static native boolean jni_TINToMongoDB( String strImagePath,  long cacheHandle,  int nTileStartLevel ); 
	public static native void jni_OpenMemoryCache( String storageName );
 
}
