package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.DataIdNotExistsException;
import com.torrerio.services.components.commontypes.TargetServiceInfo;
import com.torrerio.services.components.commontypes.UpdateInfo;
import com.torrerio.services.datastore.commontypes.DataStoreType;

import java.util.List;

/**
 * BigDataProvider接口：
 *
 */
public interface BigDataProvider extends Disposable{



    /**
     * 表示当前BigDataProvider实例是否可提供服务
     *
     * @param dataStoreType BigDataProvider实例的数据存储类型
     * @return 若可提供服务，返回 true，否则 false
     */
    boolean isDatastoreAvailable(DataStoreType dataStoreType);

    /**
     * 根据不同的数据类型更新已导入数据列表信息
     *
     * @param updateInfo 增量信息
     */
    <T> void updateInfo(UpdateInfo<T> updateInfo);

    /**
     * 向指定的dataId添加发布出去的服务
     *
     * @param dataId 数据id
     * @param targetServiceInfos 新增服务列表
     * @return 生效返回true，无效返回false
     */
    boolean addPublishedServices(String dataId, List<TargetServiceInfo> targetServiceInfos) throws DataIdNotExistsException;

    /**
     * 获取已导入数据列表
     *
     * @param start 起始
     * @param pageSize 分页数
     * @return
     */
    List<String> getDataIds(int start, int pageSize);

    /**
     * 获取已导入数据大小
     *
     * @return 返回已导入数据大小
     */
    int getDataIdsCount();
}
