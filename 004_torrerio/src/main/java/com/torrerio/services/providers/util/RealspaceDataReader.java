/*
 * Contract for serving 3D scene data. It covers the scene configuration as a compressed file, tile
 * data either written to the output folder or returned in memory, the data version, pending tile
 * updates and cache cleanup. Setters supply the layer, the workspace, the output folder and the
 * cache key, while init and dispose set up the reader and release its resources. Data calls report
 * failures as RealspaceException.
 */
package com.torrerio.services.providers.util;

import com.torrerio.services.components.commontypes.CompressType;
import com.torrerio.services.components.commontypes.Layer3D;
import com.torrerio.services.components.commontypes.Output3DDataToMemoryParam;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.RealspaceDataParam;
import com.torrerio.services.components.commontypes.RealspaceDataResult;
import com.torrerio.services.components.commontypes.RealspaceException;
import com.torrerio.services.components.commontypes.RealspaceTilesRevisionInfo;

import java.io.File;

public interface RealspaceDataReader {

    /**
     * 输出场景压缩文件
     * @return 场景
     */
    File getConfig(CompressType compressType) throws RealspaceException;

    /**
     * 提供三维场景中的数据
     *
     * @param param 参数
     * @return 地形缓存数据
     */
    RealspaceDataResult getData(RealspaceDataParam param) throws RealspaceException;

    /**
     * 提供三维场景中的数据，不输出到内存流，直接返回到结果
     *
     * @param param 参数
     * @return 数据包装器
     */
    RealspaceDataResult[] outputDataToMemory(Output3DDataToMemoryParam param) throws RealspaceException;

    /**
     * 设置输出文件夹路径
     */
    void setOutputDir(String outputDir);

    /**
     * 清除缓存数据
     */
    boolean cleanCacheData() throws RealspaceException;

    /**
     * 设置图层
     */
    void setLayer(Layer3D layer);

    /**
     * 设置发布图层的工作空间
     */
    void setWorkspacePace(String workspacePace);

    /**
     * 初始化
     */
    void init() ;

    /**
     * 关闭触发机器资源释放
     */
    void dispose() ;

    /**
     * 查询3D缓存的待更新信息
     *
     * @param revisionKeepingTime 待更新最早时间
     */
    RealspaceTilesRevisionInfo getTilesRevisionInfo(long revisionKeepingTime);

    /**
     * 获取数据的 Version 信息
     */
    String getVersion(RealspaceDataParam param)throws RealspaceException;


    /**
     * Projection of the layer this reader serves.
     */
    PrjCoordSys getLayerPrj();

    void setCacheKey(String cacheKey);
}
