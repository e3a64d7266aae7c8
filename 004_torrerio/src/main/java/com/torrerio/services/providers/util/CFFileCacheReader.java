package com.torrerio.services.providers.util;

/**
 * cf和缓存都需要实现的方法，RealspaceCacheReader cf缓存，PdsCacheReader pds缓存，RealspaceDataReader6cf
 * */
public interface CFFileCacheReader {
	/**
	 * 根据文件的相对路径获取文件内容的字节数组。
	 * 
	 * @param fileRelativePath
	 *            文件相对路径。
	 * @param metaDataRelativePath
	 *            描述文件相对路径。
	 */
	byte[] extractCacheFile(String fileRelativePath, String metaDataRelativePath);

	/**
	 * 根据文件的相对路径获取文件内容(多文件块)的字节数组。
	 * 
	 * @param filesRelativePath
	 *            文件相对路径数组。
	 * @param metaDataRelativePath
	 *            描述文件相对路径。
	 */
	byte[] extractCacheFiles(String[] filesRelativePath, String metaDataRelativePath);

	/**
	 * 根据文件的相对路径获取文件内容(多文件块)的字节数组。
	 * 
	 * @param metaDataRelativePath
	 *            kv上文件的相对路径。
	 * @param extractSize
	 *            区块大小
	 * @param filesRelativePath
	 *            区块名数组
	 * @param filesSuffix
	 *            区块文件后缀名
	 */
	byte[] extractCacheFiles(String metaDataRelativePath, int extractSize, String[] filesRelativePath,
			String filesSuffix);

	/**
	 * 根据文件的相对路径获取文件内容的字节数组。
	 * 
	 * @param fileRelativePath
	 *            文件相对路径。
	 * @param metaDataRelativePath
	 *            描述文件相对路径。
	 * @param fileSize
	 *            size
	 * @param fileNameSuffix
	 *            文件后缀名
	 */
	byte[] extractCacheFile(String fileRelativePath, int fileSize, String metaDataRelativePath, String fileNameSuffix);

}
