/*
 * A closed set of texture size limits, built as typesafe constants on com.torrerio.data.Enum. Each
 * of the four constants passes the same number, from 0 to 3, as both of its values.
 */
package com.torrerio.data.processing;

/**
 * 图层的纹理的最大分辨率枚举类
 */

public final class CacheLimitTextureSize extends com.torrerio.data.Enum {

    /**
     * Package-private, so only code in this package can create further values; both ints go to
     * Enum unchanged.
     */
    CacheLimitTextureSize(int value, int ugcValue) {
        super(value, ugcValue);
    }
    /**
     * 纹理不限定最大尺寸
     */
    public final static CacheLimitTextureSize NoLimit = new CacheLimitTextureSize(0, 0);
    /**
     * 纹理最大尺寸限定为1024x1024
     */
    public final static CacheLimitTextureSize LimitSize_1024 = new CacheLimitTextureSize(1, 1);
    /**
     * 纹理最大尺寸限定为2048x2048
     */
    public final static CacheLimitTextureSize LimitSize_2048 = new CacheLimitTextureSize(2, 2);
    /**
     * 纹理最大尺寸限定为4096x4096
     */
    public final static CacheLimitTextureSize LimitSize_4096 = new CacheLimitTextureSize(3, 3);
}
