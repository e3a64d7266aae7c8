/*
 * Five process options, each with equal Java and native values 0 to 4. The oblique builder's
 * constructor maps value() 0 to 4 onto its combine, compress texture, refine, modify center and
 * clipping flags.
 */
package com.torrerio.data.processing;

public final class ObliqueProcessType extends com.torrerio.data.Enum {

    private ObliqueProcessType(int nValue, int nUGCValue){
        super(nValue, nUGCValue);
    }
    /**
     * 模型切片
     */
    public final static ObliqueProcessType COMBINE_NODE = new ObliqueProcessType(0, 0);

    /**
     * 纹理压缩
     */
    public final static ObliqueProcessType COMPRESS_TEXTURE = new ObliqueProcessType(1, 1);

    /**
     * 格网细化
     */
    public final static ObliqueProcessType DISCRET = new ObliqueProcessType(2, 2);

    /**
     * 模型纠偏
     */
    public final static ObliqueProcessType MODIFY_CENTER = new ObliqueProcessType(3, 3);

    /**
     * 模型裁剪
     */
    public final static ObliqueProcessType CLIPPING = new ObliqueProcessType(4, 4);
}
