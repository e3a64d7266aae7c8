package com.torrerio.datacatalog.datastoreserver;

import com.torrerio.services.components.commontypes.BigDataFileShareDatasetInfo;

import java.util.List;

/**
 * 大数据文件共享中数据集变化的监听器
 */
public interface BigDataFileShareListener {

    /**
     * 即将发布的数据集更新的回调接口
     */
    void onBigDataFileShareUpdataed(List<BigDataFileShareDatasetInfo> datasetInfos);
}
