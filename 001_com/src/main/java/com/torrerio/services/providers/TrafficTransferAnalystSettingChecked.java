/*
 * Carries a checked transfer configuration together with the vector datasets the checker resolved
 * for lines, stops, relations, network and path.
 */
package com.torrerio.services.providers;

import com.torrerio.data.DatasetVector;

/**
 * 换乘算法配置检查后的实际配置 在换乘算法初始化使用
 */
class TrafficTransferAnalystSettingChecked extends TrafficTransferAnalystSetting {
    private static final long serialVersionUID = -3746495330629029385L;
    DatasetVector         lineDataset;
    DatasetVector         stopDataset;
    DatasetVector         relationDataset;
    DatasetVector         networkDataset;
    DatasetVector         pathDataset;
}
