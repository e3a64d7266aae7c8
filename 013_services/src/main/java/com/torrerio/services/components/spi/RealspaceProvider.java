package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.CompressType;
import com.torrerio.services.components.commontypes.OfflineDataInfo;
import com.torrerio.services.components.commontypes.Output3DDataToMemoryParam;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.RealspaceDataInfo;
import com.torrerio.services.components.commontypes.RealspaceDataParam;
import com.torrerio.services.components.commontypes.RealspaceDataResult;
import com.torrerio.services.components.commontypes.RealspaceException;
import com.torrerio.services.components.commontypes.RealspaceTilesRevisionInfo;
import com.torrerio.services.components.commontypes.SceneInfo;

import java.util.List;

/**
 * 三维图层提供类。
 * <p>
 * RealspaceProvider封装了三维服务的底层功能, 主要负责管理三维场景服务。主要方法包括获取相关场景、数据内容等信息。
 * </p>
 * <p>
 * RealspaceProvider主要用于跟三维图层交互，提供三维图层配置、数据、资源的访问服务。
 * 也可以自己实现RealspaceProvider，完成特定功能的访问服务。
 * </p>
 */
public interface RealspaceProvider {
    /**
     * 获取所有场景的名称列表
     * @return 场景名称的列表
     * @throws RealspaceException
     */
    List<String> getSceneNames() throws RealspaceException;

    /**
     * 获取场景的具体信息
     * @param sceneName 场景名
     * @return 场景信息
     * @throws RealspaceException
     */
    SceneInfo getSceneInfo(String sceneName) throws RealspaceException;

    /**
     * 获取数据的版本号
     * @param dataName 数据集名称
     * @param level 获取版本信息的层级
     * @param row the row coordinate
     * @param col the column coordinate
     * @param parameter 参数 密钥等其他参数
     * @return 版本号
     * @throws RealspaceException
     */
    String getDataVersion(String dataName,int level, int row, int col , String parameter) throws RealspaceException;

    /**
     * 获取数据的版本号
     * @param sceneName
     * @param dataName
     * @return
     * @throws RealspaceException
     */
    String getDataVersion(String sceneName,String dataName) throws RealspaceException;

    /**
     * 获取指定坐标位置的数据
     * @param dataParam
     * @return 指定坐标位置的数据
     * @throws RealspaceException
     */
    RealspaceDataResult getData(RealspaceDataParam dataParam) throws RealspaceException;

    /**
     * 获取指定坐标位置的数据
     * @param sceneName 场景名
     * @param dataName 数据集名
     * @param dataParam
     * @return 指定坐标位置的数据
     */
    RealspaceDataResult getData(String sceneName, String dataName, RealspaceDataParam dataParam) throws RealspaceException;

    /**
     * 输出数据至内存数组
     * @param sceneName
     * @param dataName
     * @param dataParam
     * @return
     * @throws RealspaceException
     */
    public RealspaceDataResult[] outputDataToMemory(String sceneName, String dataName,
                                                    Output3DDataToMemoryParam dataParam) throws RealspaceException;

    /**
     * 获取场景数据配置文件
     * @param sceneName 场景名
     * @return 场景数据配置文件
     */
    byte[] getDataConfig(String sceneName) throws RealspaceException;

    /**
     * 获取场景数据配置文件
     * @param sceneName 场景名
     * @param dataConfigCompressType 压缩方式
     * @return 场景数据配置文件
     */
    byte[] getDataConfig(String sceneName, CompressType dataConfigCompressType) throws RealspaceException;

    /**
     * 获取模型索引文件
     * @param sceneName
     * @return
     * @throws RealspaceException
     */
    byte[] getModelIndex(String sceneName) throws RealspaceException;

    /**
     * 获取矢量索引文件
     * @param sceneName
     * @return
     * @throws RealspaceException
     */
    byte[] getVectorIndex(String sceneName) throws RealspaceException;

    /**
     * 获取数据信息
     * @return 数据信息的列表
     * @throws RealspaceException
     */
    List<RealspaceDataInfo> getDataInfos() throws RealspaceException;

    /**
     * 根据数据名判断该数据是否可用
     * @param dataName 数据名
     * @return 数据是否可用 true 可用; false 不可用
     */
    boolean isDataAvailable(String dataName) throws RealspaceException;

    /**
     * 根据场景名判断场景是否可用
     * @param sceneName 场景名称
     * @return 场景是否可用
     * @throws RealspaceException
     */
    boolean isSceneAvailable(String sceneName) throws RealspaceException;

    /** 判断用户是否使用身份验证 */
    boolean isSecurityEnabled();

    /** 获取缓存的access key */
    String getCacheAccessKey();

    /**
     * 清理或刷新缓存
     * @param key 用于验证的 cache key
     * @return 清理结果
     */
    boolean cleanCacheData(String key) throws RealspaceException;

    /**
     * 获取打包数据的地址
     * @param token 用于验证的 token
     * @param packageName 数据包名
     * @return 打包文件的路径
     */
    List<OfflineDataInfo> getOfflineDataPaths(String token, String packageName) throws RealspaceException;

    /**
     * 获取更新信息
     * @param sceneName
     * @param version 请求更新的版本号
     */
    RealspaceTilesRevisionInfo getTilesRevisionInfo(String sceneName, long version) throws RealspaceException;

    /**
     * 查询指定场景下指定图层的坐标信息
     * @param sceneName
     * @param layerName 图层名称
     * @return
     * @throws RealspaceException
     */
    PrjCoordSys getLayerPrj(String sceneName, String layerName) throws RealspaceException;

    /**
     * The extended XML description of a layer of a scene.
     */
    String getLayerExtendXML(String sceneName, String layerName) throws RealspaceException;
}
