package com.torrerio.services.cluster.api;

import com.torrerio.server.config.SparkServerSetting;

/**
 * Holds the Spark server setting of this server, tells its listeners when it changes, and tells
 * whether the Spark master can be reached.
 */
public interface SparkServerManager {

    SparkServerSetting getSparkServerSetting();

    boolean updateSparkServerSetting(SparkServerSetting setting);

    void addSparkSettingUpdateListener(SparkSettingListener listener);

    /**
     * Standalone masters need an address that accepts a connection.
     */
    boolean isSparkMasterAvaliable();

    /**
     * The master address as a client that reached this server at host sees it.
     */
    String getSparkMasterAddress(String host);

    /**
     * The port of the web UI of the Spark application that a job program of this server runs.
     */
    int getWebUiPort();

    void dispose();
}
