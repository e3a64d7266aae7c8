/*
 * Creates one StreamingJobRunner per job from a fixed Spark home, master address and optional YARN
 * config directory. It then hands the runner the application's jar list, looked up by appName
 * through the JarManager. The runner's constructor does the YARN setup, so each new runner with a
 * YARN directory rereads the site files and uploads the Spark jars again.
 */
package com.torrerio.processing.jobserver.impl;

import com.torrerio.processing.jobserver.JobRunnerFactory;
import com.torrerio.services.cluster.api.JarManager;
import com.torrerio.services.cluster.api.JobRunner;
import com.torrerio.services.components.commontypes.SparkJobSetting;

public class StreamingJobRunnerFactory implements JobRunnerFactory {

    private String sparkHome;
    private String masterAddress;
    private String configDirOfYarn;
    private JarManager jarManager;

    public StreamingJobRunnerFactory(String sparkHome, String masterAdress, String configDirOfYarn, JarManager jarManager) {
        this.sparkHome = sparkHome;
        this.masterAddress = masterAdress;
        this.configDirOfYarn = configDirOfYarn;
        this.jarManager = jarManager;
    }

    @Override
    public JobRunner newJobRunner(SparkJobSetting spec) {
        StreamingJobRunner jobRunner = new StreamingJobRunner(sparkHome, masterAddress, configDirOfYarn, spec);
        jobRunner.setJarInfos(jarManager.jarInfos(spec.appName));
        return jobRunner;
    }
}
