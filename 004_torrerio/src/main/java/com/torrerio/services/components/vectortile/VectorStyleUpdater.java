package com.torrerio.services.components.vectortile;

import com.torrerio.services.components.commontypes.VectorStyleType;
import com.torrerio.services.util.VectorTileUtil;

import java.io.File;

/**
 * 矢量瓦片更新管理器
 **/
public interface VectorStyleUpdater {

    /**
     * 初始化
     * @param directory
     * @return
     */
    boolean init(File directory);

    /**
     * 更新style
     * @param directory
     * @param version
     * @param format
     * @param style
     * @return
     */
    boolean updateVectorStyle(File directory, String version, VectorStyleType format, String style);

    /**
     * 更新索引文件和符号库
     * @param directory
     * @param vectorTileSymbolInfo
     * @param data
     * @return
     */
    boolean updateSymbolData(File directory, VectorTileUtil.VectorStyleSymbolInfo vectorTileSymbolInfo, byte[] data);

    /**
     * 关闭文件
     * @param directory
     */
    boolean close(File directory);

    /**
     * 读权限加锁
     * @param directory
     */
    void readLockLock(File directory);

    /**
     * 读权限解锁
     * @param directory
     */
    void readLockUnlock(File directory);
}
