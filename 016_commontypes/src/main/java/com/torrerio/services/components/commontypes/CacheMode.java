package com.torrerio.services.components.commontypes;

/**
 * Chooses how cached tiles are cleared.
 */
public enum CacheMode {
    /**
     * 恢复缓存原来的实现机制即:使用UGC_Type_PNG
     */
    DEFAULT,
    /**
     * 用UGC方式清除缓存<SingleCache> <rangeBlockIndexes> <range> <first x="7" y="5"/> <last x="15" y="9"/> </range>
     * </rangeBlockIndexes> </SingleCache>
     */
    UGC,
    /**
     * 以文件的形式来清除缓存
     */
    SIMPLE;
}
