/*
 * Contract for the component that is started, reconfigured by setting or host changes, and
 * disposed. It exposes the ProcessingService that handles requests and listens for Spark setting
 * changes.
 */
package com.torrerio.server.host.webapp.handlers.distributeanalyst;

import com.torrerio.server.api.ServiceMetaInfoContainer;
import com.torrerio.server.config.DistributeAnalysisSetting;
import com.torrerio.server.config.WebappHostInfo;
import com.torrerio.services.cluster.api.SparkSettingListener;
import com.torrerio.services.components.spi.Disposable;

/**
 * 
 * 集群层的分布式解析服务，包含分布式解析组件和同节点代理
 *
 */
public interface DistributeAnalystServer
        extends ServiceMetaInfoContainer, SparkSettingListener, Disposable {

    /**
     *  获取分布式解析服务配置
     */
    DistributeAnalysisSetting getProcessingServerSetting();

    /**
     *
     * 更新分布式解析服务配置
     *
     *
     */
    boolean updatePrcessingServerSetting(DistributeAnalysisSetting processingSetting);

    /**
     * Applies new host information; DefaultProcessingServer returns true without storing it before
     * start.
     */
    boolean updateHostInfo(WebappHostInfo hostInfo);

    /**
     * 获取内部组件实例。
     *
     * @return 内部组件实例 
     */
    ProcessingService getProcessingService();

    /**
     * 设置内部组件，替换掉旧值。
     *
     * @param processingService 组件实例
     */
    void setProcessingService(ProcessingService processingService);

    /**
     * 解析服务启动，根据是否启用分布式解析服务来启动内部组件
     */
    void start();

    /**
     * Releases the internal components, after which isStarted reports false.
     */
    @Override
    void dispose();

    /**
     * @return true表示已启动并提供服务
     */
    public boolean isStarted();

}
