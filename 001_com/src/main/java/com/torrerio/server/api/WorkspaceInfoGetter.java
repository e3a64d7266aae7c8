package com.torrerio.server.api;

import com.torrerio.server.master.GeoToolsDataStoreInfoGetter;
import com.torrerio.services.components.commontypes.ValidateInfo;
import com.torrerio.services.components.commontypes.ValidateResult;

import java.util.Collection;
import java.util.List;

/**
 * 获取工作空间信息的接口
 * 
 */
public interface WorkspaceInfoGetter extends GeoToolsDataStoreInfoGetter {

    /**
     * 获取工作空间中的数据源名称
     * 
     * @param workspacePath 工作空间路径
     * @return 数据源名称列表
     */
    List<String> getDatasourceNames(String workspacePath);

    /**
     * 获取工作空间中的网络数据集名称
     * 
     * @param workspacePath 工作空间路径
     * @param datasource 数据源
     * @return 网络数据集名称列表
     */
    List<String> getNetworkDatasetNames(String workspacePath, String datasource);

    /**
     * 获取工作空间中的三维网络数据集名称
     * 
     * @param workspacePath 工作空间路径
     * @param datasource 数据源
     * @return 三维网络数据集名称列表
     */
    List<String> getNetwork3DDatasetNames(String workspacePath, String datasource);

    /**
     * 获取工作空间中的点数据集名称
     * 
     * @param workspacePath 工作空间路径
     * @param datasource 数据源
     * @return 点数据集名称列表
     */
    List<String> getPointDatasetNames(String workspacePath, String datasource);

    /**
     * 判断该工作空间是否包含场景
     * 
     * @param workspacePath 工作空间路径
     * @return 是否存在
     */
    boolean checkWorkspaceContainsScene(String workspacePath);

    /**
     * 获取工作空间中的线数据集名称
     * 
     * @param workspacePath 工作空间路径
     * @param datasource 数据源
     * @return 线数据集名称列表
     */
    List<String> getLineDatasetNames(String workspacePath, String datasource);

    /**
     * 获取字段名称
     * 
     * @param workspacePath 工作空间路径
     * @param datasourceName 数据源
     * @param dataset 数据集名称
     * @return 字段名称列表
     */
    List<String> getFieldInfoNames(String workspacePath, String datasourceName, String dataset);

    /**
     * 获取字段别名
     * 
     * @param workspacePath 工作空间路径
     * @param datasourceName 数据源
     * @param dataset 数据集名称
     * @return 字段别名列表
     */
    List<String> getFieldInfoCaptions(String workspacePath, String datasourceName, String dataset);

    /**
     * 获取矢量数据集字段
     * 
     * @param workspacePath 工作空间路径
     * @param datasourceName 数据源
     * @param dataset 数据集名称
     * @return 字段名称列表
     */
    List<String> getChildFieldNames(String workspacePath, String datasourceName, String dataset);

    /**
     * 获取指定工作空间下所有地图名称
     * 
     * @param workspacePath 工作空间路径
     * @return 所有地图名称列表
     */
    List<String> getMapNames(String workspacePath);

    /**
     * 获取指定工作空间，指定数据源下所有的结构数据集
     * 
     * @param workspacePath 工作空间路径
     * @param datasourceName 数据源
     * @return 获取指定工作空间，指定数据源下所有的结构数据集
     */
    Collection<? extends String> getTabularDatasetNames(String workspacePath, String datasourceName);

    /**
     * 校验信息
     * 
     * @param validateInfo 校验参数
     * @return 校验结果
     */
    ValidateResult getValidateResult(ValidateInfo validateInfo);

    /**
     * Checks by path whether the workspace is known. The int overload does the same by
     * workspaceCodeHashCode.
     */
    boolean hasWorkspace(String workspacePath);

    /**
     * Different values can share a hash code, so a match by hash alone is weaker evidence than a
     * match by path.
     */
    boolean hasWorkspace(int workspaceCodeHashCode);

    /**
     * Whether the workspace opens in several service instances at once as it is.
     */
    boolean isMultiInstanceSupport(String workspacePath);

    List<String> getVectorDatasetNames(String workspacePath, String datasource);

    List<String> getTextFieldInfoNames(String workspacePath, String datasourceName, String dataset);
}
