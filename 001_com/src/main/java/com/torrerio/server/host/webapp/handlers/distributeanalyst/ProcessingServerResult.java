/*
 * Pairs the setting after a change with a flag telling whether the service could be reached.
 */
package com.torrerio.server.host.webapp.handlers.distributeanalyst;

import com.torrerio.server.config.DistributeAnalysisSetting;

/**
 * 分布式解析 服务修改后的结果，包含修改后的状态和检测后的可提供服务的结果。
 *
 */
public class ProcessingServerResult {
    public DistributeAnalysisSetting processingSetting;
    public boolean connectstate;
}
