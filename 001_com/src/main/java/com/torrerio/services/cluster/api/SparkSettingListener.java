package com.torrerio.services.cluster.api;

import com.torrerio.server.config.SparkServerSetting;

/**
 * Told when the Spark server setting changes.
 */
public interface SparkSettingListener {

    /**
     * Receives the whole new SparkServerSetting each time, not only the fields that changed.
     */
    void onSettingUpdated(SparkServerSetting setting);
}
