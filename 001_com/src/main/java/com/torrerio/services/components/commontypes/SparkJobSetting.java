package com.torrerio.services.components.commontypes;

import java.io.File;

/**
 * A job submitted to Spark: application name, main class, arguments and the file its launcher
 * output goes to (a dated file under the logs directory when null).
 */
public class SparkJobSetting {

    public String appName;

    public String mainClass;

    public String[] args;

    public File sparkLogFile;

    public SparkJobSetting() {
    }

    /**
     * args is cloned, so changing the copy's array leaves the source's array alone. The log File
     * is shared, which is fine because File is immutable.
     */
    public SparkJobSetting(SparkJobSetting setting) {
        this.appName = setting.appName;
        this.mainClass = setting.mainClass;
        this.args = setting.args == null ? null : setting.args.clone();
        this.sparkLogFile = setting.sparkLogFile;
    }

    public SparkJobSetting copy() {
        return new SparkJobSetting(this);
    }
}
