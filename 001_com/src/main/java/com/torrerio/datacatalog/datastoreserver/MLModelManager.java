package com.torrerio.datacatalog.datastoreserver;

import com.torrerio.services.components.commontypes.MLModelFileShareInfo;

import java.util.List;

/**
 * 机器学习模型的管理类
 */
public interface MLModelManager {

    void registerMLModel(MLModelFileShareInfo modelInfo);

    List<MLModelFileShareInfo> listMLModelInfos();

    /**
     * Models are looked up and deleted by model name.
     */
    MLModelFileShareInfo getMLModelInfo(String modelName);

    void deleteMLModelInfo(String modelName);
}
