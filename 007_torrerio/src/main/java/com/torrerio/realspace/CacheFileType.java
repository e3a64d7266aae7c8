/*
 * Enum-style set of three cache file formats. The private constructor limits instances to the
 * constants below, and each constant has equal type and ugcValue.
 */
package com.torrerio.realspace;

/** 
 缓存文件格式
*/
public class CacheFileType extends com.torrerio.data.Enum {

    private CacheFileType(int type, int ugcValue) {
        super(type, ugcValue);
    }

    public final static CacheFileType OSGB = new CacheFileType(0, 0);
    public final static CacheFileType S3M = new CacheFileType(1, 1);
    public final static CacheFileType S3MB = new CacheFileType(2, 2);
}
