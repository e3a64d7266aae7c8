package com.torrerio.server.config;

import com.torrerio.machinelearning.commontypes.OutputType;

/**
 * Setting of the distributed analysis service: whether it runs, its worker process (port, memory)
 * and where its results go.
 */
public class DistributeAnalysisSetting {
    public boolean enabled;
    public int workerPort;
    public String xmx;
    /**
     * The only field whose starting value is not null, 0 or false.
     */
    public ReferServicesType referServicesType = ReferServicesType.ISERVER;
    public String referServicesAddress;
    public String referToken;
    public String localServiceAddress;
    public String datacatalogServiceAddress;
    public OutputType defaultOutputType;
    public OutputStoreInfo outputStoreInfo;
    public int rddStorageCount;
    public boolean buildPyramid;
    public boolean publishService;

    public DistributeAnalysisSetting() {
    }

    /**
     * A shallow copy: outputStoreInfo and defaultOutputType are shared with the source. A new
     * field must be added here, or copy() drops it.
     */
    public DistributeAnalysisSetting(DistributeAnalysisSetting setting) {
        this.enabled = setting.enabled;
        this.workerPort = setting.workerPort;
        this.xmx = setting.xmx;
        this.referServicesType = setting.referServicesType;
        this.referServicesAddress = setting.referServicesAddress;
        this.referToken = setting.referToken;
        this.localServiceAddress = setting.localServiceAddress;
        this.datacatalogServiceAddress = setting.datacatalogServiceAddress;
        this.defaultOutputType = setting.defaultOutputType;
        this.outputStoreInfo = setting.outputStoreInfo;
        this.rddStorageCount = setting.rddStorageCount;
        this.buildPyramid = setting.buildPyramid;
        this.publishService = setting.publishService;
    }

    public DistributeAnalysisSetting copy() {
        return new DistributeAnalysisSetting(this);
    }

    /**
     * Disabled, with workerPort 0, ISERVER as refer type, and everything else null, 0 or false.
     */
    public static DistributeAnalysisSetting defaultSetting() {
        return new DistributeAnalysisSetting();
    }
}
