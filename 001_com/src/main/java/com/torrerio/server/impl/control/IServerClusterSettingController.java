package com.torrerio.server.impl.control;

import com.torrerio.server.config.ClusterSetting;
import com.torrerio.server.config.SparkServerSetting;

/**
 * The cluster and Spark settings a cloud-native deployment gives the server.
 */
public interface IServerClusterSettingController {

    ClusterSetting getClusterSetting();

    SparkServerSetting getSparkServerSetting();
}
