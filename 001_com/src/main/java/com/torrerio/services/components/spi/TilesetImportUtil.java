package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.TilesetExportJobInfo;
import com.torrerio.services.tilesource.TileSourceInfo;

/**
 * 矢量服务转切片服务相关工具类
 *
 */
public interface TilesetImportUtil {

    /**
     *初始化
     */
    void init(TilesetExportJobInfo<TileSourceInfo,TileSourceInfo> jobInfo);

    /**
     * 数据导入方法
     * @return true:导入成功，false：导入失败
     */
    boolean importDataset();
}
