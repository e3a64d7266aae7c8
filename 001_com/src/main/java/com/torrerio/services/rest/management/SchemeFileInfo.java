package com.torrerio.services.rest.management;

/**
 * Cache scheme values, kept as strings.
 */
public class SchemeFileInfo {

	// 切图格式
	public String cacheFormat;

	// 全图范围
	public String[] entireBounds;

	// 切图大小
	public String cacheImageSize;

	// 切图类型，有IMAGE, REALSPACECACHER，VECTORCACHER
	public String cacheImageType;

	// 切图比例尺
	public String[] scales;

	// 切图范围
	public String[] cacheBounds;
    /**
     * 图片质量
     */
    public int imageCompress;
	
	//是否透明
	public boolean isTransparent;
	// 存储类型，有FILE和UGC
	public String storageType;

}
