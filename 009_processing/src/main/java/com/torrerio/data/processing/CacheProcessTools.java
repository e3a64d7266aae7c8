package com.torrerio.data.processing;

import com.torrerio.tilestorage.TileStorageConnection;
import com.torrerio.tilestorage.TileStorageManager;

/**
* 缓存处理工具类<br>
 * 主要用于Tin瓦片缓存文件的生成与抽取<br>
 * 通过类的静态方法对瓦片文件进行抽取或入库操作。
 
*/
public class CacheProcessTools extends InternalHandleDisposable {
	/**
	 * 从缓存文件中抽取瓦片
	 * @param fileName 缓存文件路径
	 * @param exSampleLevel 抽稀等级
	 * @param rect 瓦片名称数组
	 * @param strPassword 密码，为 null 时按空密码处理
	 * @return 抽取的数据，瓦片名称数组为空时返回 null
	 */
	public static byte[] extractCacheFiles(String fileName, int exSampleLevel, String[] rect, String strPassword){
		// An empty or null name array short-circuits before the native call, so the caller gets
		// null rather than an empty array.
		if (rect == null || rect.length == 0 ) return null ;
		// The native side is always passed a non-null password; null becomes the empty string.
		if (strPassword == null) strPassword = "" ;
		// A zero storage handle tells the native extractor to read from the named cache file
		// instead of a tile storage.
		return CacheProcessToolsNative.jni_ExtractCacheFiles(fileName, 0 , exSampleLevel,  rect, strPassword);
	}
	/**
	 * 从瓦片存储中抽取瓦片
	 * @param manager 瓦片管理对象
	 * @param exSampleLevel 抽稀等级
	 * @param rect 瓦片名称数组
	 * @return 抽取的数据，瓦片名称数组为空或存储句柄无效时返回 null
	 */
	public static byte[] extractCacheFiles(TileStorageManager manager, int exSampleLevel, String[] rect){
		// This dereferences manager before any check, so a null manager throws
		// NullPointerException rather than returning null.
		long nHandle = manager.getTileStorageHandle();
		if(rect == null || rect.length == 0 || nHandle == 0 ) return null ;
		
		// An empty file name and a nonzero handle select the storage path of the shared native
		// extractor; the password is always empty here.
		return CacheProcessToolsNative.jni_ExtractCacheFiles("", nHandle , exSampleLevel,  rect, "");
		
	} 
	/**
	 * 从缓存文件中抽取一个瓦片
	 * @param fileName 缓存文件路径
	 * @param exSampleLevel 抽稀等级
	 * @param tileName 瓦片名称
	 * @param strPassword 密码
	 * @return 抽取的数据
	 */
	public static byte[] extractCacheFile(String fileName, int exSampleLevel, String tileName, String strPassword){
		return extractCacheFiles(fileName, exSampleLevel, new String[] { tileName }, strPassword);
	}
	/**
	 * 从瓦片存储中抽取一个瓦片
	 * @param manager 瓦片管理对象
	 * @param exSampleLevel 抽稀等级
	 * @param tileName 瓦片名称
	 * @return 抽取的数据
	 */
	public static byte[] extractCacheFile(TileStorageManager manager, int exSampleLevel, String tileName){
		return extractCacheFiles(manager, exSampleLevel, new String[] { tileName });
	}
	/**
	 * Tin瓦片文件的生成
	 * @param strPath 瓦片数据所在的文件
	 * @param strFileOutput 瓦片文件生成的位置
	 * @param scale 瓦片等级
	 * @return 是否成功
	 */
	public static boolean TINToCacheFiles(String strPath,  String strFileOutput,  int scale ){
		// Null paths return false without reaching native code; scale is passed through unchecked.
		if(strPath == null || strFileOutput == null) return false ;
		
		return CacheProcessToolsNative.jni_TINToCacheFiles(strPath, strFileOutput, scale) ;
		
	} 
	
	/**
	 * 执行Tin瓦片的入库操作。
	 * @param strPath 瓦片数据所在的文件
	 * @param connection 瓦片存储连接对象
	 * @param scale 瓦片等级
	 * @return  是否成功
	 */
	public static boolean TINToMongoDB(String strPath,  TileStorageConnection connection,  int scale){
		if(strPath == null || connection == null) return false ;
		// The connection's native handle is passed, so a disposed connection reaches native code
		// as whatever handle it holds.
		return CacheProcessToolsNative.jni_TINToMongoDB(strPath, InternalHandle.getHandle(connection), scale) ;
		
	} 
	/**
	 * 打开指定名称的瓦片存储的内存缓存。
	 * @param storageName 瓦片存储名称
	 */
	public static void openMemoryCache(String storageName){
		CacheProcessToolsNative.jni_OpenMemoryCache(storageName) ;
	}
	/**
	 * No native object is owned by this class, so dispose has nothing to release.
	 */
	@Override
	public void dispose() {
		
	}
}
