package com.torrerio.services.cluster;

import java.util.List;

/**
 * 用户配置
 *
 */
public class Config {
    public MonitorSetting         monitorSetting;
    public String                 balancerImpl;
    // 本地 to 集群
    public List<ReporterSetting>  serverReportSettings;

    // 集群 to 集群
    public List<ReporterSetting>  cluserServiceReportSettings;
}
