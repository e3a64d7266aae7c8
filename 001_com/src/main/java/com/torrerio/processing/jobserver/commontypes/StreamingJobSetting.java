/*
 * Marks a Spark job setting as a streaming job; copy goes through the copy constructor, so copies
 * keep this subclass type.
 */
package com.torrerio.processing.jobserver.commontypes;

import com.torrerio.services.components.commontypes.SparkJobSetting;

/**
 * 流计算任务
 */
public class StreamingJobSetting extends SparkJobSetting {

    public StreamingJobSetting() {
    }

    public StreamingJobSetting(StreamingJobSetting setting) {
        super(setting);
    }

    @Override
    public SparkJobSetting copy() {
        return new StreamingJobSetting(this);
    }


}
