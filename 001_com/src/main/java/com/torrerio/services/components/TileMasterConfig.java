/*
 * Plain settings holder for a tile master: public fields, some with defaults.
 */
package com.torrerio.services.components;

import java.util.List;

public class TileMasterConfig {
    public String jobInfoPREProcessorImpl;
    public String jobRunnerFactoryImpl;
    public String WorkerClientFactoryImpl;
    public String cloudTaskTable;
    public List<String> workerServiceAddresses;
    public String masterAddress;
    /**
     * Default is 72*72 = 5184 tiles per task.
     */
    public long tileCountPerTask = 72*72;
    public boolean isUseLocalWorker = true;
    /**
     * 配置是否生成空白瓦片
     */
    public boolean analystBlankTile = true;
    public int deployTaskThreadCount = 5;
}
