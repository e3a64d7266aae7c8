package com.torrerio.services.cluster;

/**
 * The cluster manager of the Spark cluster the server submits its jobs to: Spark's own standalone
 * master, or YARN (its configuration directory and staging directory in the Spark server setting).
 */
public enum ClusterManagerType {
    Standalone,
    Yarn
}
