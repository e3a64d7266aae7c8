package com.torrerio.services.rest.management;

import com.torrerio.server.commontypes.MonitorExceptionInfo;

import java.util.List;

/**
 * 监控中异常状态设置信息
 */
public class MonitorExceptionStatusSetting {
    /**
     * 需要修改状态信息的异常编号集合
     */
    public List<Integer> ids;

    /**
     * 监控状态
     */
    public MonitorExceptionInfo.MonitorExceptionStatus status;

}
