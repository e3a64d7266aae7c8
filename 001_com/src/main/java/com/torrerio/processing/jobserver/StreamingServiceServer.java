/*
 * Declares the operations for managing streaming services on a Spark server: adding, updating,
 * starting, stopping, removing, listing and looking up services, plus initialising and destroying
 * the application and its resources.
 */
package com.torrerio.processing.jobserver;

import com.torrerio.processing.jobserver.commontypes.StreamingServiceInfo;
import com.torrerio.processing.jobserver.commontypes.StreamingServiceSetting;
import com.torrerio.server.config.SparkServerSetting;
import com.torrerio.services.cluster.api.SparkSettingListener;
import com.torrerio.services.components.commontypes.SparkJobInfo;

import java.util.List;

public interface StreamingServiceServer extends SparkSettingListener {


    // 更新
    boolean updateSparkServerSetting(SparkServerSetting sparkServerSetting);

    /**
     * Returns a SparkJobInfo for the added service, not the setting itself.
     */
    SparkJobInfo addService(StreamingServiceSetting streamingServiceSetting);

    void updateService(String serviceName, StreamingServiceSetting streamingServiceSetting);

    /**
     * Keyed by application id, while startService and updateService take a service name.
     */
    void stopService(String appId);

    void startService(String serviceName);

    void removeService(String appId);

    List<StreamingServiceInfo> listService();

    // 销毁资源和应用
    void destroy();

    // 初始化应用
    void init();

    /**
     * 获取单个流服务信息
     */
    StreamingServiceInfo getStreamingServiceInfo(String streamingServiceName);
}
