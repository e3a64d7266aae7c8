/*
 * Node data from a POST request, extending MonitorNodeInfo with a flag, off by default, that
 * requests RabbitMQ deployment.
 */
package com.torrerio.services.rest.management;

import com.torrerio.server.config.MonitorNodeInfo;

/**
 * 监控分控POST类型数据结构
 */
public class MonitorNodePostContent extends MonitorNodeInfo{
    private static final long serialVersionUID = 2015061619L;
    /**
     * 是否需要部署消息队列服务器
     */
    public boolean deployRabbitMQ = false;

}
