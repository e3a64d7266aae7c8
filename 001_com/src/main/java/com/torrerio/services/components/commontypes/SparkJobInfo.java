package com.torrerio.services.components.commontypes;

/**
 * A submitted Spark job: its id, state and setting.
 */
public class SparkJobInfo {

    public String id;

    public SparkJobState state;

    public SparkJobSetting setting;

    /**
     * Fluent setters: each sets one field and returns this, so calls can be chained.
     */
    public SparkJobInfo id(String id) {
        this.id = id;
        return this;
    }

    public SparkJobInfo state(SparkJobState state) {
        this.state = state;
        return this;
    }

    public SparkJobInfo setting(SparkJobSetting setting) {
        this.setting = setting;
        return this;
    }
}
