package com.torrerio.server.common;

import java.util.Set;

/**
 * 服务器的元信息容器：领域对象类型，以及服务器具备的能力。保存在 ServletContext 的属性
 * "com.torrerio.server.common.MetaInfoContainer.MetaInfoContainer" 中。
 */
public interface MetaInfoContainer {

    /**
     * 服务器能力
     */
    enum MetaCapability {
        /**
         * DefaultMetaInfoContainer reports every one of these capabilities.
         */
        DistributeAnalysis, Geoprocessing, MachineLearning, Webprint
    }

    /**
     * 获取领域对象类型
     */
    Object getTypes();

    /**
     * 获取服务器具备的能力
     */
    Set<MetaCapability> getMetaCapabilities();
}
