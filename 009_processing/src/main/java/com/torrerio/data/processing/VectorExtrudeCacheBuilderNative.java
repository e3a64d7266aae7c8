/*
 * Declares the JNI entry points that VectorExtrudeCacheBuilder forwards to, as static native
 * methods with no Java bodies. Most take as their first argument the builder handle returned by
 * jni_New or jni_New1, a long that Java code treats as absent when 0. Datasets are passed the same
 * way, as their handles. Getters and setters come in pairs over native state, and both build calls
 * take a second handle from jni_NewSelfEventHandle.
 */
package com.torrerio.data.processing;

/**
 * Package-private, so only classes in this package can reach these native methods.
 */
class VectorExtrudeCacheBuilderNative {

	/**
	 * The private constructor keeps this holder of static methods from being instantiated outside
	 * the class.
	 */
	private VectorExtrudeCacheBuilderNative() {
	}

	/**
	 * 函数功能描述：构造函数
	 */
	public static native long jni_New();

	/**
	 * 函数功能描述：Delete
	 */
			
	public static native void jni_Delete(long objHandle);
	
    
    /**
     * Takes the builder object itself rather than a handle and returns a separate handle, which
     * the builder keeps in m_selfEventHandle and passes to both build methods.
     */
    public static native long jni_NewSelfEventHandle(VectorExtrudeCacheBuilder objHandle);

    /**
     * Counterpart to jni_NewSelfEventHandle; the builder calls it at most once per handle, from
     * clearSelfEventHandle.
     */
    public static native void jni_DeleteSelfEventHandle(long eventHandle);
	/**
	 * 函数功能描述：New1
	 */
	public static native long jni_New1(long dataset,String strOutputPath,String strCacheName);

	/**
	 * 函数功能描述：设置数据集
	 */
	public static native void jni_setDataset(long objHandle,long dataset);
	/**
	 * 函数功能描述：获取瓦片缓存名称
	 */
	public static native String jni_GetCacheName(long objHandle);

	/**
	 * 函数功能描述：设置瓦片缓存名称
	 */
	public static native void jni_SetCacheName(long objHandle,String CacheName);

	/**
	 * 函数功能描述：获取存储路径
	 */
	public static native String jni_GetOutputFolder(long objHandle);

	/**
	 * 函数功能描述：设置存储路径
	 */
	public static native void jni_SetOutputFolder(long objHandle,String strOutputPath);

	/**
	 * 函数功能描述：Build
	 */
   
	public static native boolean jni_Build(long objHandle,long handle);


	/**
	 * 函数功能描述：SetNumThreads
	 */
	public static native void jni_SetNumThreads(long objHandle,int ThreadCount);

	/**
	 * 函数功能描述：GetNumThreads
	 */
	public static native int jni_GetNumThreads(long objHandle);

	/**
	 * 函数功能描述：SetTileWidth
	 */
	public static native void jni_SetTileWidth(long objHandle,double tileWidth);

	/**
	 * 函数功能描述：GetTileWidth
	 */
	public static native double jni_GetTileWidth(long objHandle);

	/**
	 * 函数功能描述：SetFileType
	 */
	public static native void jni_SetFileType(long objHandle,int fileType);

	/**
	 * 函数功能描述：GetFileType
	 */
	public static native int jni_GetFileType(long objHandle);


	/**
	 * 函数功能描述：SetObjectFiltrateValue
	 */
	public static native void jni_SetObjectFiltrateValue(long objHandle,double filtrateValue);

	/**
	 * 函数功能描述：GetObjectFiltrateValue
	 */
	public static native double jni_GetObjectFiltrateValue(long objHandle);

	

    /**
	 * 函数功能描述：SetPixelPerMeter
	 */
	public static native void jni_SetPixelPerMeter(long objHandle, double m_sPixelPerMeter);

	/**
	 * 函数功能描述：jni_GetPixelPerMeter
	 */
	public static native double jni_GetPixelPerMeter(long objHandle);
	
	
	/**
	 * 函数功能描述：SetExtrudeHeight
	 */
	public static native void jni_SetExtrudeHeight(long objHandle, double m_dExtendedHeight);

	/**
	 * 函数功能描述：GetExtrudeHeight
	 */
	public static native double jni_GetExtrudeHeight(long objHandle);
	/**
	 * 函数功能描述：SetExtrudeFieldName
	 */
	public static native void jni_SetExtrudeFieldName(long objHandle, java.lang.String m_strExtendedHeightField);

	/**
	 * 函数功能描述：GetExtrudeFieldName
	 */
	public static native String  jni_GetExtrudeFieldName(long objHandle);	
	
	/**
	 * 函数功能描述：SetBottomAltitudeFieldName
	 */
	public static native void jni_SetBottomAltitudeFieldName(long objHandle, java.lang.String m_strBottomAltitudeField);

	/**
	 * 函数功能描述：GetBottomAltitudeFieldName
	 */
	public static native String  jni_GetBottomAltitudeFieldName(long objHandle);
	
	
	/**
	 * 函数功能描述： 保存配置文件和索引文件
	 */
	public static native boolean jni_ToFile(long objHandle, String newFolder);

	/**
	 * 函数功能描述： SetTileInfos
	 */
	public static native void jni_SetTileInfos(long objHandle, int level, int col, int row);
	
	/**
	 * 函数功能描述： 获取剖分块对象
	 */
	public static native long jni_GetTileInfosArray(long objHandle, int[] longPtr);
	
	/**
	 * Second step of the tile read: given the handle from the first overload, it fills nameStrings
	 * and bounds, which the caller has already sized from the count that overload reported. Each
	 * bounds entry is read back as a four-element double array.
	 */
	public static native void jni_GetTileInfosArray(long objHandle,long tileinfohandle,String[] nameStrings,Object[] bounds);

	/**
	 * 函数功能描述：BuildWithoutConfigFile
	 */
	public static native boolean jni_BuildWithoutConfigFile(long objHandle,long handle);
	
	/**
	 * 函数功能描述：  SetRasterDataset
	 */
	public static native void jni_SetDatasetRaster(long objHandle,long  rasterDataset);


	
	/**
	 * 函数功能描述：GetStoreyHeightField
	 */
	public static native String  jni_GetStoreyHeightField(long objHandle);	
	
	/**
	 * 函数功能描述：SetStoreyHeightField
	 */
	public static native void jni_SetStoreyHeightField(long objHandle, java.lang.String m_strStoreyHeightField);
	
	
	/**
	 * 函数功能描述：GetTextureCoordsMode
	 */
	public static native int  jni_GetTextureCoordsMode(long objHandle);	
	
	/**
	 * 函数功能描述：SetTextureCoordsModel
	 */
	public static native void jni_SetTextureCoordsModel(long objHandle, int  m_nTextureCoordsMode);
}
