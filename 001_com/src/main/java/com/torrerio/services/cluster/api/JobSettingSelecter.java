package com.torrerio.services.cluster.api;

import com.torrerio.services.components.commontypes.SparkJobSetting;

/**
 * Chooses the jobs a listing takes, by their setting.
 */
public interface JobSettingSelecter {

    boolean select(SparkJobSetting setting);
}
