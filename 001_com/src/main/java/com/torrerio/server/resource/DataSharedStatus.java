package com.torrerio.server.resource;

/**
 * States of data shared from the master to its workers: being deployed, deployed, or paused.
 */
public enum DataSharedStatus {
    DEPLOYING, DEPLOYED, PAUSEDEPLOY
}
