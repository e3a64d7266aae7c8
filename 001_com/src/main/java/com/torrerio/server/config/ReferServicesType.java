package com.torrerio.server.config;

/**
 * Kind of the services the distributed analysis hands its results to.
 */
public enum ReferServicesType {
    /**
     * Also the starting value of DistributeAnalysisSetting.referServicesType.
     */
    ISERVER
}
