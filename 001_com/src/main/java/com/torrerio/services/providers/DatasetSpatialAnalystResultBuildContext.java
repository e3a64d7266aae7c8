/*
 * Holds the state of building a spatial analysis result: return option, new vector dataset,
 * existing result dataset and success flag.
 */
package com.torrerio.services.providers;

import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetVector;
import com.torrerio.services.components.commontypes.DataReturnOption;

/**
 * 用于构造空间分析结果数据集的辅助类
 */
class DatasetSpatialAnalystResultBuildContext {

    public DataReturnOption option;
    public DatasetVector resultDataset;
    public Dataset existResultDataset;
    public boolean succeed;
}
