/*
 * Contract for a server that initialises its components, exposes a MachineLearningService, carries
 * service meta info and can be disposed.
 */
package com.torrerio.machinelearning.handler;

import com.torrerio.machinelearning.services.components.MachineLearningService;
import com.torrerio.server.api.ServiceMetaInfoContainer;
import com.torrerio.services.components.spi.Disposable;

public interface MachineLearningServer extends ServiceMetaInfoContainer, Disposable {

    /**
     * 初始化模型服务的各个组件
     */
    void initComponents();

    MachineLearningService getMachineLearningService();

    /**
     * Redeclared from Disposable without changing its signature.
     */
    @Override
    void dispose();

}
