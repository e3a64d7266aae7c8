package com.torrerio.services.rest.management;

import java.util.List;

/**
 * 监控状态设置信息
 */
public class MonitorStatusSetting {
    /**
     * 需要修改状态信息的资源id集合
     */
    public List<String> ids;

    /**
     * 是否启用
     */
    public boolean enabled;

}
