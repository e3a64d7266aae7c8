package com.torrerio.services.components.spi;

import com.torrerio.server.config.Named;

import java.util.List;

/**
 * 机器学习模型provider
 *
 */
public interface MLModelProvider extends BigDataProvider {


    /**
     * 获取机器学习模型信息
     * @return 机器学习模型信息列表
     */
    List<? extends Named> getModelInfos();

    /**
     * 获取机器学习模型信息
     * @param modelName the name of the model
     * @return 当指定模型存在时，返回模型信息，否则返回 null
     */
    Named getModelInfo(String modelName);

    /**
     * 判断是否存在指定名字的机器学习模型
     *
     * @param modelName 待查询的模型名称
     * @return 若存在则返回true，否则返回false
     */
    boolean containsModel(String modelName);
}
